/*
 * Lists scene modes with codes 1 to 4, their Pro counterparts at 17 to 20, and MODE_TEMP at 0, and
 * converts a code back to its constant. fromValue falls back to MODE_TEMP for unmatched codes, so
 * 5 or 21 read the same as 0.
 */
package com.solvifen.swiss.settings;

/**
 * MODE_PANORAMA 全景模式
 * MODE_SOLO 独奏模式
 * MODE_BAND 乐队模式
 * MODE_MUSIC 音乐模式
 * MODE_PANORAMA_PRO 全景模式 Pro
 * MODE_SOLO_PRO 独奏模式 Pro
 * MODE_BAND_PRO 乐队模式 Pro
 * MODE_MUSIC_PRO 音乐模式 Pro
 */
public enum SceneMode {

    MODE_TEMP(0),
    MODE_PANORAMA(1),
    MODE_SOLO(2),
    MODE_BAND(3),
    MODE_MUSIC(4),
    /**
     * Each Pro code is its base code plus 16, that is, with bit 0x10 set: MODE_SOLO 2 becomes
     * MODE_SOLO_PRO 18.
     */
    MODE_PANORAMA_PRO(17),
    MODE_SOLO_PRO(18),
    MODE_BAND_PRO(19),
    MODE_MUSIC_PRO(20);

    private SceneMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    /**
     * Changes the value for every holder of this shared constant. fromValue keeps matching its
     * fixed literals and never reads this field.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public static SceneMode fromValue(int value) {
        switch (value) {
            case 0:
                return MODE_TEMP;
            case 1:
                return MODE_PANORAMA;
            case 2:
                return MODE_SOLO;
            case 3:
                return MODE_BAND;
            case 4:
                return MODE_MUSIC;
            case 17:
                return MODE_PANORAMA_PRO;
            case 18:
                return MODE_SOLO_PRO;
            case 19:
                return MODE_BAND_PRO;
            case 20:
                return MODE_MUSIC_PRO;
            default:
                return MODE_TEMP;
        }
    }


}
