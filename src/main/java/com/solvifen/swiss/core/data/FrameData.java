package com.solvifen.swiss.core.data;

/**
 * A raw frame the device reported, with its code.
 */
public class FrameData {
    private final int code;
    private final byte[] data;

    public FrameData(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
