package com.solvifen.swiss.core.data;

/**
 * A setting the device reports on its own: the command code and its value.
 */
public class PacketInfo {
    private final int code;
    private final int value;

    public PacketInfo(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
