/*
 * Maps index-based controller calls onto two device channels, slots 0 and 1. init creates both
 * channels and a Bluetooth scanner, whose results decide which slot connects to, keeps, or
 * disconnects from a reported device. The channels report connection changes back through the
 * listener given to init. Most calls act only when the index names an available channel, and
 * several fall back to slot 0 otherwise. The static time base set here is read by BluetoothLink to
 * stamp each incoming frame.
 */
package com.solvifen.swiss.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.swiss.device.DeviceChannel;
import com.solvifen.swiss.device.DeviceChannelImpl;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.engine.DeviceEngine;
import com.solvifen.swiss.sdk.status.DeviceStatus;
import com.solvifen.swiss.sdk.module.scan.BluetoothScanner;
import com.solvifen.swiss.sdk.module.scan.BluetoothScannerImpl;
import com.solvifen.swiss.sdk.module.scan.ScanCallback;

import java.util.ArrayList;
import java.util.List;

public final class MultiDeviceManager implements  BluetoothController {

    private ConnectionCallback listener;
    private BluetoothScanner scanner;

    /**
     * Wall-clock value copied into every packet that is read; set by setTimeBase, together with
     * the elapsed-realtime nanoseconds below that BluetoothLink subtracts to get each packet's
     * microsecond offset.
     */
    public static long baseTimestamp;

    public static long baseElapsedNanos;

    /**
     * Filled with both slots by init; positions in the list are the device indexes used by every
     * call.
     */
    private List<DeviceChannel> devices = new ArrayList<>();

    /**
     * Picks slot 1 only when slot 0 is unavailable and slot 1 is available. Otherwise it picks 0,
     * including for an empty list. For example, slot 0 down and slot 1 up give 1, while both down
     * give 0.
     */
    private int findActiveIndex(List<DeviceChannel> list) {
        if (list == null || list.size() == 0)
            return 0;
        if (!list.get(0).isAvailable() && list.size() >= 2 && list.get(1).isAvailable())
            return 1;
        return 0;
    }

    /**
     * An index counts only when it is within the list and that channel is available. The index
     * must not be negative, because get rejects negative positions.
     */
    private boolean isValidIndex(int index, List<DeviceChannel> list) {
        return list != null && index < list.size() && list.get(index).isAvailable();
    }

    private ConnectionCallback deviceCallback = new ConnectionCallback() {
        @Override
        public void onConnectionChanged(boolean connectState, int deviceIndex) {
            // A channel keeps its slot when its device goes, so the other device's index stays.
            listener.onConnectionChanged(connectState, deviceIndex);
        }
    };

    /**
     * Routes the value to setGain, not setVolume; configureActive reaches this path.
     */
    public void setVolumeOf(int volume, int targetIndex) {
        if (isValidIndex(targetIndex, devices)) {
            devices.get(targetIndex).setGain(volume);
        }
    }

    public void releaseDevice(int targetIndex) {
        if (isValidIndex(targetIndex, devices))
            devices.get(targetIndex).release();
    }

    @Override
    public void disconnectActive() {
        // Targets slot 1 only when slot 0 is down and slot 1 is up; otherwise slot 0.
        int activeIndex = findActiveIndex(devices);
        disconnectDevice(activeIndex);
    }

    @Override
    public void setVolume(int value, int targetIndex) {
        if (isValidIndex(targetIndex, devices))
            devices.get(targetIndex).setVolume(value);
    }

    @Override
    public void stopStream(long delay) {
        // A restart reports the headsets connected now, which connects them again.
        if (scanner != null) {
            scanner.stop();
            scanner.start();
        }
    }

    @Override
    public void setTimeBase(long wallClock, long elapsed) {
        // BluetoothLink reads both fields on every frame. For example, with elapsed taken from
        // SystemClock.elapsedRealtimeNanos at sync time, later packet offsets count from that
        // moment.
        baseTimestamp = wallClock;
        baseElapsedNanos = elapsed;
    }

    @Override
    public void setAllActive(boolean flag) {
        // Applies to every slot without checking availability, unlike the index-based setters.
        for (DeviceChannel device : devices) {
            device.setReady(flag);
        }
    }

    @Override
    public boolean isDeviceConnected(int index) {
        if (isValidIndex(index, devices)) {
            return devices.get(index).isConnected();
        }
        return false;
    }

    @Override
    public byte[] readActiveData() {
        int activeIndex = findActiveIndex(devices);
        return readData(activeIndex);
    }

    @Override
    public void configureActive(int value) {
        int activeIndex = findActiveIndex(devices);
        setVolumeOf(value, activeIndex);
    }

    @Override
    public boolean isAnyConnected() {
        // A slot that is missing or unavailable counts as not connected.
        return isDeviceConnected(0) || isDeviceConnected(1);
    }

    @Override
    public boolean isAnyActive() {
        return isDeviceActive(0) || isDeviceActive(1);
    }

    @Override
    public void releaseActive() {
        releaseDevice(findActiveIndex(devices));
    }

    @Override
    public boolean isDeviceActive(int index) {
        if (isValidIndex(index, devices))
            return devices.get(index).isAvailable();
        return false;
    }

    @Override
    public void disconnectDevice(int index) {
        // An invalid or unavailable index falls back to slot 0. For example, disconnectDevice(5)
        // still disconnects slot 0 whenever any channel exists.
        if (isValidIndex(index, devices)) {
            devices.get(index).disconnect();
        } else if (!devices.isEmpty()) {
            devices.get(0).disconnect();
        }
    }

    @Override
    public void setGainDb(double db, int deviceIndex) {
        // Converts decibels to a linear amplitude factor: 6 dB gives about 1.995, 0 dB gives 1,
        // and -20 dB gives 0.1.
        double gain = Math.pow(10.0, db / 20.0);
        if (isValidIndex(deviceIndex, devices)) {
            devices.get(deviceIndex).setGain(gain);
        } else if (!devices.isEmpty()) {
            devices.get(0).setGain(gain);
        }
    }

    @Override
    public DeviceStatus getDeviceStatus(int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getStatistics();
        return null;
    }

    @Override
    public void setDeviceName(String name, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            devices.get(deviceIndex).setDeviceId(name);
    }

    @Override
    public void setDeviceFlag(boolean flag, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            devices.get(deviceIndex).setDumpEnabled(flag);
    }

    @Override
    public byte[] readData(int deviceIndex) {
        // Delegates to readRaw, which repeats the same index check.
        if (isValidIndex(deviceIndex, devices))
            return readRaw(deviceIndex);
        return null;
    }

    @Override
    public void setDeviceMode(DeviceMode mode, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices)) {
            // Falls back to slot 0 in the same way as disconnectDevice.
            devices.get(deviceIndex).setListener(mode);
        } else if (!devices.isEmpty()) {
            devices.get(0).setListener(mode);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo(int deviceIndex) {
        DeviceChannel target = null;
        // Uses the same slot-0 fallback before reading the device info.
        if (isValidIndex(deviceIndex, devices)) {
            target = devices.get(deviceIndex);
        } else if (!devices.isEmpty()) {
            target = devices.get(0);
        }
        if (target != null)
            return target.getDeviceInfo();
        return null;
    }

    @Override
    public byte[] readRaw(int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getFrame();
        return null;
    }

    @Override
    public void writeDevice(byte[] data, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            devices.get(deviceIndex).write(data);
    }

    @Override
    public void setActiveVolume(int value) {
        setVolume(value, findActiveIndex(devices));
    }

    @Override
    public String getDeviceName(int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getDeviceInfo().getDeviceName();
        // Returns an empty string rather than null for an unusable slot, as getDeviceVersion does.
        return "";
    }

    @Override
    public void setAllTimestamps(long timestamp) {
        // Skips null entries, unlike setAllActive and applyToAll.
        for (DeviceChannel device : devices) {
            if (device != null)
                device.setMinInterval(timestamp);
        }
    }

    @Override
    public DeviceInfo getDeviceData(int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getDeviceInfo();
        return null;
    }

    @Override
    public <T> void dispatchEvent(DeviceChannel device, int eventCode, T eventData) {
        // Finds the slot by comparing the channel with slots 0 and 1 using equals, and ignores any
        // other channel. Both slots must exist, as they do after init. The index then passes
        // through sendCommand's own checks.
        int targetIndex = 0;
        if (device.equals(devices.get(0))) {
            targetIndex = 0;
        } else if (device.equals(devices.get(1))) {
            targetIndex = 1;
        } else {
            return;
        }

        sendCommand(eventCode, eventData, targetIndex);
    }

    @Override
    public void updateInfo(String serialNumber, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            devices.get(deviceIndex).setDeviceId(serialNumber);
    }

    @Override
    public void setSynced(boolean synced, int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            devices.get(deviceIndex).setReady(synced);
    }

    @Override
    public DeviceEngine getCacheData(int deviceIndex) {
        // Passes the slot index on to getEngine.
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getEngine(deviceIndex);
        return null;
    }

    @Override
    public DeviceChannel getDevice(int index) {
        if (isValidIndex(index, devices)) {
            return devices.get(index);
        } else if (!devices.isEmpty()) {
            return devices.get(0);
        }
        return null;
    }

    @Override
    public String getDeviceVersion(int deviceIndex) {
        if (isValidIndex(deviceIndex, devices))
            return devices.get(deviceIndex).getDeviceInfo().getFirmwareVersion();
        return "";
    }

    @Override
    public void init(ConnectionCallback callback, final Handler statusHndler, final Handler dataHandler) {
        // Stored first, because deviceCallback forwards every channel report to it.
        this.listener = callback;
        scanner = new BluetoothScannerImpl();

        // Slots are created only on the first call; a repeated init keeps the existing channels
        // but builds a new scanner.
        if (devices.isEmpty()) {
            devices.add(new DeviceChannelImpl(statusHndler, dataHandler, 0));
            devices.add(new DeviceChannelImpl(statusHndler, dataHandler, 1));
        }

        scanner.start();
        scanner.setCallback(new ScanCallback() {
            @Override
            public void onScanResult(boolean changed, final BluetoothDevice btDevice) {
                // A null device disconnects both slots. Through disconnectDevice's fallback, an
                // unavailable slot 1 turns into slot 0.
                if (btDevice == null) {
                    disconnectDevice(0);
                    disconnectDevice(1);
                    return;
                }
                if (devices != null) {
                    DeviceChannel deviceChannel;
                    // Walks slot 0 and then slot 1, and returns after the first slot it acts on,
                    // so one result changes at most one slot. Missing slots are appended. A null
                    // entry gets a new channel that is used for this pass but not stored.
                    for (int i = 0; i < 2; i++) {
                        if (i >= devices.size()) {
                            devices.add(new DeviceChannelImpl(statusHndler, dataHandler, i));
                        }
                        deviceChannel = devices.get(i);
                        if (deviceChannel == null) {
                            deviceChannel = new DeviceChannelImpl(statusHndler, dataHandler, i);
                        }
                        deviceChannel.setStateListener(deviceCallback);

                        // When changed is false, a slot already holding this address is
                        // disconnected; if no slot matches, nothing happens.
                        if (!changed) {
                            if (deviceChannel.getBluetoothDevice() != null) {
                                if (btDevice.getAddress().equals(deviceChannel.getBluetoothDevice().getAddress())) {
                                    disconnectDevice(i);
                                    return;
                                }
                            }
                            continue;
                        }

                        // A slot that already holds this address is left as it is.
                        if (deviceChannel.getBluetoothDevice() != null
                                && btDevice.getAddress().equals(deviceChannel.getBluetoothDevice().getAddress())) {
                            return;
                        }

                        // Connects the first slot that is neither available nor recording, after
                        // 1500 ms. For example, if slot 0 is busy and slot 1 is idle, slot 1
                        // connects.
                        if (!deviceChannel.isAvailable() && !deviceChannel.isRecording()) {
                            deviceChannel.connect(btDevice, 1500);
                            return;
                        }
                    }
                }
            }
        });

        // Attached here as well, so both slots report before any scan result arrives.
        devices.get(0).setStateListener(deviceCallback);
        devices.get(1).setStateListener(deviceCallback);
    }

    @Override
    public <T> void sendCommand(int commandId, T commandData, int deviceIndex) {
        DeviceChannel target = null;
        // An invalid index falls back to slot 0, except for command ids 4, 3 and 11, which are
        // dropped instead.
        if (isValidIndex(deviceIndex, devices)) {
            target = devices.get(deviceIndex);
        } else if (!devices.isEmpty() && commandId != 4 && commandId != 3 && commandId != 11) {
            target = devices.get(0);
        }
        if (target != null)
            target.setParameter(commandId, commandData);
    }

    @Override
    public void applyToAll(int value) {
        // Applies to every slot, with no index or availability check.
        for (DeviceChannel device : devices) {
            device.setEncoderMode(value);
        }
    }
}
