/*
 * Maps the two twinkle modes to codes 0 and 1 and back. Every other code falls back to TWINKLE_0,
 * so fromValue never returns null.
 */
package com.solvifen.swiss.settings;

public enum TwinkleMode {
    TWINKLE_0(0),
    TWINKLE_1(1);
    private TwinkleMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static TwinkleMode fromValue(int value) {
        switch (value) {
            case 0:
                return TWINKLE_0;
            case 1:
                return TWINKLE_1;
            default:
                return TWINKLE_0;
        }
    }
}
