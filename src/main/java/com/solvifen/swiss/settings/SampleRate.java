/*
 * Maps the two sample rate options to codes 0 and 1 and back. fromValue treats every other code as
 * SAMPLE_RATE_44K, so it never returns null.
 */
package com.solvifen.swiss.settings;

public enum SampleRate {
    SAMPLE_RATE_44K(0x00),
    SAMPLE_RATE_48K(0x01);

    private SampleRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static SampleRate fromValue(int value) {
        switch (value) {
            case 0x00:
                return SAMPLE_RATE_44K;
            case 0x01:
                return SAMPLE_RATE_48K;
            default:
                return SAMPLE_RATE_44K;
        }
    }


}
