/*
 * Frame modes, each carrying the code getValue returns: 0 for normal, 1 for low latency.
 */
package com.solvifen.swiss.settings;

/**
 * The device's audio frame mode.
 */
public enum SwissFrame {
    FRAME_NORMAL(0),
    FRAME_LOW_LATENCY(1);

    private final int value;

    SwissFrame(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
