package com.solvifen.swiss.sdk.internal.handler;

import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.command.DeviceCallback;
import com.solvifen.swiss.settings.Bitrate;

/**
 * Records the device's audio: the start arms the stop, so the stream ends only once.
 */
public class ReadHandler extends HandlerBase {

    public ReadHandler(DeviceCallback sdk, DeviceMode mode) {
        super(sdk, mode);
    }

    @Override
    public void handle(Bitrate bitrate, int id) {
        sdk.applyConfig(mode, id);
        sdk.sendCommand(bitrate, id);
    }

    @Override
    public void close(Bitrate bitrate, int id) {
        sdk.writeData(bitrate, id);
    }
}
