/*
 * A session handler whose start applies the mode's configuration and then requests data for the
 * id, and whose close calls sendBlock with the same bitrate and id.
 */
package com.solvifen.swiss.sdk.internal.handler;

import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.command.DeviceCallback;
import com.solvifen.swiss.settings.Bitrate;

/**
 * Streams the device's audio without arming a recording stop.
 */
public class WriteHandler extends HandlerBase {

    public WriteHandler(DeviceCallback sdk, DeviceMode mode) {
        super(sdk, mode);
    }

    @Override
    public void handle(Bitrate bitrate, int id) {
        // The mode is applied before the data request for this id.
        sdk.applyConfig(mode, id);
        sdk.requestData(bitrate, id);
    }

    @Override
    public void close(Bitrate bitrate, int id) {
        sdk.sendBlock(bitrate, id);
    }
}
