/*
 * Lists karaoke mode settings, each holding an int that BluetoothLog.packFour builds from four
 * SwitchState values, except REVERT, which holds the literal 0x6b. Unlike the other settings enums
 * in this package, it has no fromValue, so there is no lookup from a raw value back to a constant
 * in this type.
 */
package com.solvifen.swiss.settings;

import com.solvifen.swiss.sdk.state.SwitchState;
import com.solvifen.swiss.sdk.log.BluetoothLog;

/**
 * 卡拉OK模式
 */
public enum KaraokeMode {
    /**
     * Each mode comes as a _CLOSE and _OPEN pair that differ only in the fourth argument;
     * THIRD_MODE and DEVOCAL_OPEN have no pair.
     */
    NORMAL_CLOSE(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.FOURTH, SwitchState.CLOSE)),
    NORMAL_OPEN(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.FOURTH, SwitchState.OPEN)),
    DRY_CLOSE(BluetoothLog.packFour(SwitchState.OPEN, SwitchState.CLOSE, SwitchState.THIRD, SwitchState.CLOSE)),
    DRY_OPEN(BluetoothLog.packFour(SwitchState.OPEN, SwitchState.CLOSE, SwitchState.THIRD, SwitchState.OPEN)),
    SING_ALONG_CLOSE(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.CLOSE)),
    SING_ALONG_OPEN(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.OPEN)),
    CANTATA_CLOSE(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.THIRD, SwitchState.CLOSE)),
    CANTATA_OPEN(BluetoothLog.packFour(SwitchState.CLOSE, SwitchState.CLOSE, SwitchState.THIRD, SwitchState.OPEN)),
    /**
     * This is the only constant whose second argument is OPEN.
     */
    THIRD_MODE(BluetoothLog.packFour(SwitchState.OPEN, SwitchState.OPEN, SwitchState.THIRD, SwitchState.OPEN)),
    DEVOCAL_OPEN(BluetoothLog.packFour(SwitchState.OPEN, SwitchState.CLOSE, SwitchState.OPEN, SwitchState.OPEN)),
    REVERT(0x6b);

    private KaraokeMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The initializer 0 runs before the constructor body, which always overwrites it.
     */
    private int value = 0;
}
