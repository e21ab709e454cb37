/*
 * Maps four media key actions to 16-bit codes and back. fromValue falls back to PLAYPAUSE for any
 * code it does not match, such as 0x4047, so it never returns null.
 */
package com.solvifen.swiss.settings;

public enum MediaKey {
    PLAYPAUSE(0x4045),
    STOP(0x4046),
    PLAY(0x4054),
    PAUSE(0x4055);

    private MediaKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    public static MediaKey fromValue(int value) {
        switch (value) {
            case 0x4045:
                return PLAYPAUSE;
            case 0x4046:
                return STOP;
            case 0x4054:
                return PLAY;
            case 0x4055:
                return PAUSE;
            default:
                return PLAYPAUSE;
        }
    }
}
