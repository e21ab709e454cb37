/*
 * Maps four LED states to codes 0x12 to 0x15 and back. fromValue returns INVALID for any unmatched
 * code, which is the same constant as code 0x12, so callers cannot tell the two apart.
 */
package com.solvifen.swiss.settings;

public enum LedState {
    INVALID(0x12),
    CLOSE(0x13),
    TWINKLE(0x14),
    BREATHING(0x15);

    private LedState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static LedState fromValue(int value) {
        switch (value) {
            case 0x12:
                return INVALID;
            case 0x13:
                return CLOSE;
            case 0x14:
                return TWINKLE;
            case 0x15:
                return BREATHING;
            default:
                return INVALID;
        }
    }
}
