/*
 * Declares the index-based operations a caller uses to drive up to two device channels: connection
 * state, volume and gain, names and flags, commands, and reading frames. MultiDeviceManager
 * implements it here. init must run first, because it supplies the connection callback and
 * handlers and creates the channels that every other call addresses by index.
 */
package com.solvifen.swiss.sdk.bluetooth;

import android.os.Handler;

import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.swiss.device.DeviceChannel;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.engine.DeviceEngine;
import com.solvifen.swiss.sdk.status.DeviceStatus;

public interface BluetoothController {

    void setVolume(int i, int n);

    void stopStream(long n);

    void setTimeBase(long n1, long n2);

    void setAllActive(boolean b);

    void configureActive(int n);

    boolean isAnyConnected();

    boolean isDeviceConnected(int n);

    void disconnectActive();

    void init(ConnectionCallback callback, Handler statusHndler, Handler dataHandler);

    void setActiveVolume(int i);

    boolean isAnyActive();

    void releaseActive();

    boolean isDeviceActive(int n);

    void disconnectDevice(int n);

    void applyToAll(int n);

    void writeDevice(byte[] bytes, int n);

    <T> void sendCommand(int n, T t, int n2);

    void setDeviceMode(DeviceMode m, int n);

    String getDeviceVersion(int n);

    void setDeviceName(String s, int n);

    void setDeviceFlag(boolean b, int n);

    /**
     * Takes a level in decibels, which MultiDeviceManager turns into a linear factor; for example,
     * 20 dB becomes 10.
     */
    void setGainDb(double d, int n);

    void setAllTimestamps(long n);

    DeviceStatus getDeviceStatus(int n);

    byte[] readData(int n);

    byte[] readRaw(int n);

    DeviceInfo getDeviceInfo(int n);

    DeviceChannel getDevice(int n);

    <T> void dispatchEvent(DeviceChannel d, int i, T t);

    byte[] readActiveData();

    String getDeviceName(int n);

    DeviceInfo getDeviceData(int n);
    void updateInfo(String serialNumber, int n);
    void setSynced(boolean synced, int n);
    DeviceEngine getCacheData(int n);
}
