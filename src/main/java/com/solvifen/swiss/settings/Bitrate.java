/*
 * Lists three bitrate levels by their numeric value and converts a raw value back to a constant.
 * Any unmatched value, such as 0 or 160, falls back to HIGH_BITRATE, so fromValue never returns
 * null.
 */
package com.solvifen.swiss.settings;

/**
 * 码率
 */
public enum Bitrate {
    HIGH_BITRATE(190),
    MEDIUM_BITRATE(170),
    LOW_BITRATE(140);

    private Bitrate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static Bitrate fromValue(int value) {
        switch (value) {
            case 190:
                return HIGH_BITRATE;
            case 170:
                return MEDIUM_BITRATE;
            case 140:
                return LOW_BITRATE;
            default:
                return HIGH_BITRATE;
        }
    }
}
