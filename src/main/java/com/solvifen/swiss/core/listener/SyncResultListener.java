package com.solvifen.swiss.core.listener;

/**
 * The licence server's answer for a device's serial number and this phone's machine code.
 */
public interface SyncResultListener {
    void onResult(boolean success, String serialNumber, String machineCode);
}
