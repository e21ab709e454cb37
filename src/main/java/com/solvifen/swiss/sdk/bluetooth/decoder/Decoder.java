package com.solvifen.swiss.sdk.bluetooth.decoder;

import com.solvifen.swiss.sdk.engine.DeviceEngine;

public interface Decoder {
    /**
     * A frame from the device: its audio payload, or null once the engine has taken a control
     * frame.
     */
    byte[] decode(byte[] frame, DeviceEngine engine);
}
