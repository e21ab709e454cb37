package com.solvifen.swiss.core.listener;

/**
 * The device's buttons, its serial number and its connection.
 */
public interface DeviceEventCallback {
    void onDeviceStateChanged(int index);

    void onDeviceEvent(int index);

    void onDeviceStatus(int index);

    void onDeviceInfo(String serialNumber, int index);

    void onConnectState(String deviceName, boolean connected, int index);
}
