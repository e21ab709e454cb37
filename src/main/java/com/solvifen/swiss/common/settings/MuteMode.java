package com.solvifen.swiss.common.settings;

/**
 * How the device mutes: OFF unmutes, the others pick what is muted.
 */
public enum MuteMode {
    OFF(0),
    MIC(1),
    MUSIC(2),
    ALL(3);

    private final int value;

    MuteMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
