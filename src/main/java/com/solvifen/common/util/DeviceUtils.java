package com.solvifen.common.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether this phone can work with the device: it needs Bluetooth.
 */
public class DeviceUtils {

    public static boolean isSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}
