package com.solvifen.swiss.sdk.internal.handler;

import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.command.DeviceCallback;
import com.solvifen.swiss.settings.Bitrate;

/**
 * One device's audio session for DeviceController.startSession: handle starts the device's audio
 * into the mode, close stops it.
 */
public abstract class HandlerBase {
    protected final DeviceCallback sdk;
    protected final DeviceMode mode;

    protected HandlerBase(DeviceCallback sdk, DeviceMode mode) {
        this.sdk = sdk;
        this.mode = mode;
    }

    public abstract void handle(Bitrate bitrate, int id);

    public abstract void close(Bitrate bitrate, int id);
}
