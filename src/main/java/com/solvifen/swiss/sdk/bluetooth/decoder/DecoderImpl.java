package com.solvifen.swiss.sdk.bluetooth.decoder;

import com.solvifen.swiss.sdk.engine.DeviceEngine;

import java.util.Arrays;

/**
 * Splits a device frame (9-byte frame header, 8-byte command header, payload, checksum) into its
 * code and payload for the engine.
 */
public class DecoderImpl implements Decoder {
    private static final int HEADER_LENGTH = 17;

    @Override
    public byte[] decode(byte[] frame, DeviceEngine engine) {
        if (frame == null || frame.length <= HEADER_LENGTH) {
            return null;
        }
        int code = frame[HEADER_LENGTH - 1] & 0xFF;
        return engine.process(code, Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length - 1));
    }
}
