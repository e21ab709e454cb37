package com.solvifen.swiss.core.data;

/**
 * The device's acknowledgement of a command: the command code and the value it applied.
 */
public class PacketResult {
    private final int code;
    private final int value;

    public PacketResult(int code, int value) {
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
