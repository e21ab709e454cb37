package com.solvifen.swiss.sdk.module.scan;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {
    /**
     * A headset connected (changed true) or disconnected (changed false); null when Bluetooth went
     * off.
     */
    void onScanResult(boolean changed, BluetoothDevice device);
}
