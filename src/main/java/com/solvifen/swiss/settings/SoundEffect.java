/*
 * Maps four sound effect presets to codes 0 to 3 and back. fromValue returns NORMAL for any other
 * code, the same result as code 0, so it never yields null.
 */
package com.solvifen.swiss.settings;

public enum SoundEffect {
    //普通
    NORMAL(0),
    //人声
    VOCAL(1),
    //流行
    POPULAR(2),
    //超重低音
    SUBWOOFER(3);

    private SoundEffect(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    private int value;

    public static SoundEffect fromValue(int value) {
        switch (value) {
            case 0:
                return NORMAL;
            case 1:
                return VOCAL;
            case 2:
                return POPULAR;
            case 3:
                return SUBWOOFER;
            default:
                return NORMAL;
        }
    }


}
