package com.solvifen.swiss.sdk.log;

import android.util.Log;

import com.solvifen.swiss.sdk.state.SwitchState;

/**
 * Connection log lines, and the packing of switch values into one setting value: two switches
 * share a bitmap (OPEN is bit 0, THIRD bit 1), four take two bits each, the first the lowest.
 */
public class BluetoothLog {
    private static final String TAG = "BluetoothLog";

    public static void logStart() {
        Log.i(TAG, "connecting");
    }

    public static int packTwo(SwitchState first, SwitchState second) {
        return first.getValue() | second.getValue();
    }

    public static int packFour(SwitchState first, SwitchState second, SwitchState third, SwitchState fourth) {
        return first.getValue() | second.getValue() << 2 | third.getValue() << 4 | fourth.getValue() << 6;
    }
}
