package com.solvifen.swiss.sdk.module.scan;

/**
 * Contract for starting and stopping a scanner and for setting its result callback.
 */
public interface BluetoothScanner {
    void start();

    void stop();

    void setCallback(ScanCallback callback);
}
