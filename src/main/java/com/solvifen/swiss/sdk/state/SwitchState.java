package com.solvifen.swiss.sdk.state;

/**
 * A two-bit switch value; settings pack several of them into one command value.
 */
public enum SwitchState {
    CLOSE(0),
    OPEN(1),
    THIRD(2),
    FOURTH(3);

    private final int value;

    SwitchState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
