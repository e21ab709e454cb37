package com.solvifen.swiss.sdk.bluetooth.protocol;

public interface CommandEncoder {
    /**
     * The frame for a command type and its value, or null when no frame builder takes the type.
     */
    <T> byte[] encode(int type, T value);
}
