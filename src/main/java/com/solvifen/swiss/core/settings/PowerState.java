package com.solvifen.swiss.core.settings;

/**
 * An on/off setting value; OFF is the codec's silent state.
 */
public enum PowerState {
    CLOSE(0),
    OPEN(1),
    OFF(2);

    private final int value;

    PowerState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes give OFF.
     */
    public static PowerState fromCode(int code) {
        for (PowerState state : values()) {
            if (state.value == code) {
                return state;
            }
        }
        return OFF;
    }
}
