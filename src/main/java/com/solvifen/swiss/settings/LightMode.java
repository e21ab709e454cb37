/*
 * Maps five light modes to codes 0x23 to 0x27 and back. fromValue returns CLOSE for any unmatched
 * code, so an unrecognized value such as 0x28 reads the same as an explicit 0x23, and the result
 * is never null.
 */
package com.solvifen.swiss.settings;

public enum LightMode {
    CLOSE(0x23),
    WHOLE_WHITE(0x24),
    DYNAMIC_WHITE(0x25),
    WHOLE_COLORED(0x26),
    DYNAMIC_COLORED(0x27);

    private LightMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static LightMode fromValue(int value) {
        switch (value) {
            case 0x23:
                return CLOSE;
            case 0x24:
                return WHOLE_WHITE;
            case 0x25:
                return DYNAMIC_WHITE;
            case 0x26:
                return WHOLE_COLORED;
            case 0x27:
                return DYNAMIC_COLORED;
            default:
                return CLOSE;
        }
    }
}
