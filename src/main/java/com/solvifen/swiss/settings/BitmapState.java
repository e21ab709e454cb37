/*
 * Enumerates four combinations of two on/off flags, each holding an int built by
 * BluetoothLog.packTwo from two SwitchState values. fromValue maps raw codes 1 to 4 back to a
 * constant and returns null for anything else, so callers must handle null. The value can be
 * replaced at run time through setValue.
 */
package com.solvifen.swiss.settings;

import com.solvifen.swiss.sdk.state.SwitchState;
import com.solvifen.swiss.sdk.log.BluetoothLog;

/**
 * 设备耳机麦克风状态类
 */
public enum BitmapState {
    /**
     * 麦克风激活 耳机非激活
     */
    BITMAP_MIKE_ACTIVE(BluetoothLog.packTwo(SwitchState.OPEN, SwitchState.CLOSE)),
    /**
     * 耳机激活 麦克风非激活
     */
    BITMAP_HEADSET_ACTIVE(BluetoothLog.packTwo(SwitchState.CLOSE, SwitchState.THIRD)),
    /**
     * 耳机激活 麦克风激活
     */
    BITMAP_BOTH_ACTIVE(BluetoothLog.packTwo(SwitchState.OPEN, SwitchState.THIRD)),
    /**
     * 耳机 麦克风都不激活
     */
    BITMAP_BOTH_INACTIVE(BluetoothLog.packTwo(SwitchState.CLOSE, SwitchState.CLOSE));

    private BitmapState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are single shared instances, so a setValue call changes this field for every
     * holder of the constant.
     */
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Matches fixed literals rather than each constant's current value, so a later setValue does
     * not change which code returns which constant.
     */
    public static BitmapState fromValue(int value) {
        switch (value) {
            case 0x01:
                return BITMAP_MIKE_ACTIVE;
            case 0x02:
                return BITMAP_HEADSET_ACTIVE;
            case 0x03:
                return BITMAP_BOTH_ACTIVE;
            case 0x04:
                return BITMAP_BOTH_INACTIVE;

            default:
                return null;
        }
    }
}
