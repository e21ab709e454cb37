/*
 * Answers two questions about Bluetooth from the default adapter, and keeps one static timestamp
 * for a call throttle. Any exception thrown along the way, such as a device with no adapter, is
 * logged and reported as false.
 */
package com.solvifen.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public class BluetoothUtils {
    private static final String TAG = "BlueToothUtils";
    private static long lastCallTime = 0;

    public static boolean isHeadsetConnected() {
        boolean flag = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            flag = adapter.isEnabled();
            if (flag) {
                // Reached only with the adapter on; only STATE_CONNECTED counts, so a headset that
                // is still connecting gives false.
                int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                flag = (state == BluetoothProfile.STATE_CONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isBluetoothEnabled() {
        boolean flag = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            flag = adapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isWithinInterval(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTime;
        // The first call measures from 0, so it is accepted for any times up to the current epoch
        // millisecond count; an accepted call restarts the window.
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTime = nowTime;
        return false;
    }
}
