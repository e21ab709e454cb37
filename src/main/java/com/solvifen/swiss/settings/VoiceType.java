/*
 * Lists voice effect types by codes 0 to 11, where each constant's code equals its declaration
 * position, and converts a code back to its constant. Any code outside 0 to 11 returns DEFAULT, so
 * an unknown value reads the same as code 0.
 */
package com.solvifen.swiss.settings;

public enum VoiceType {
    DEFAULT(0),
    MAN(1),
    WOMAN(2),
    CHILDREN(3),
    ELECTRIC(4),
    MACHINE(5),
    HOST(6),
    KTV(7),
    VALLEY(8),
    MONSTER(9),
    MINIONS(10),
    WOMAN_2(11);
    private VoiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    /**
     * A new type needs both a constant and a case here; without the case, its code falls back to
     * DEFAULT.
     */
    public static VoiceType fromValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return MAN;
            case 2:
                return WOMAN;
            case 3:
                return CHILDREN;
            case 4:
                return ELECTRIC;
            case 5:
                return MACHINE;
            case 6:
                return HOST;
            case 7:
                return KTV;
            case 8:
                return VALLEY;
            case 9:
                return MONSTER;
            case 10:
                return MINIONS;
            case 11:
                return WOMAN_2;
            default:
                return DEFAULT;
        }
    }

}
