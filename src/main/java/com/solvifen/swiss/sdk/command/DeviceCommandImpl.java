/*
 * Implements the device command layer on top of NtpSyncManager: most calls either store a listener
 * in an inherited field, forward a setting to the inherited dataSource, or turn an enum value into
 * an integer packet code and parameter for sendCommand on one device index. A blocked flag, driven
 * by the current FileUploader's busy callback, makes uploads, reads, resets and the Bitrate send
 * methods return early while a transfer runs. Bitrate sends carry their value only to devices
 * whose firmware compares at or above 0.4.9, and carry 0 otherwise. sendCommand(Bitrate) arms a
 * per-device flag that writeData consumes once.
 */
package com.solvifen.swiss.sdk.command;

import android.os.SystemClock;

import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.settings.Bitrate;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.swiss.settings.StatusCode;
import com.solvifen.swiss.core.listener.DataListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.listener.ErrorListener;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.core.listener.FrameListener;
import com.solvifen.swiss.core.listener.GainListener;
import com.solvifen.swiss.core.listener.LockListener;
import com.solvifen.swiss.core.listener.ModeListener;
import com.solvifen.swiss.core.listener.OffsetListener;
import com.solvifen.swiss.core.listener.PacketListener;
import com.solvifen.swiss.core.listener.PowerListener;
import com.solvifen.swiss.core.listener.ProgressListener;
import com.solvifen.swiss.core.listener.RateListener;
import com.solvifen.swiss.core.listener.SignalListener;
import com.solvifen.swiss.core.listener.TimeListener;
import com.solvifen.swiss.device.DeviceChannel;
import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.util.LogUtils;
import com.solvifen.swiss.core.util.VersionComparator;
import com.solvifen.swiss.config.SwissConfig;
import com.solvifen.swiss.sdk.common.util.ErrorReporter;

public class DeviceCommandImpl extends NtpSyncManager {

    /**
     * Set and cleared only by the busy callback of the uploader started in startFileTransfer.
     */
    private boolean blocked = false;
    private FileUploader fileUploader;

    @Override
    public void startFileTransfer(String fileName, TransferCallback fileListener, int devId) {
        // With an upload running and no listener there is nobody to tell, so it returns silently
        // before the next branch would call the listener.
        if (blocked && null == fileListener) return;
        // 检查文件下载
        if (blocked || syncRunning[devId]) {
            // Refused while an upload runs or while the inherited syncRunning flag is set for this
            // device index.
            fileListener.onStatus(StatusCode.STATE_ERROR);
            return;
        }
        // 检查是否支持文件下载
        if (DeviceSupport.getInstance().rejectIfDfuUnsupported(devId)) {
            fileListener.onStatus(StatusCode.NO_SUPPORT);
            return;
        }
        fileUploader = new FileUploader();
        fileUploader.configure(
                this,
                dataSource.getCacheData(devId),
                fileName,
                fileListener,
                getChannelParams(devId)
        );
        // Attached before startTransfer, so any busy change reported from the start onward reaches
        // blocked.
        fileUploader.setBusyListener(new FileUploader.BusyListener() {
            @Override public void onBusyChanged(boolean b) {
                blocked = b;
            }
        });
        fileUploader.startTransfer();
    }

    @Override
    public void onError(PowerState err) {
        // Sent as packet code 98 to device 0 through onCode; onResult sends the same code to a
        // chosen device.
        onCode(98, err.getValue());
    }

    @Override
    public void onDeviceInfo(PacketListener listener) {
        // This and the other listener setters only store the listener in an inherited field; go by
        // the field and listener type, not the method name.
        this.packetListener = listener;
    }

    @Override
    public void onPlayState(PowerListener listener) {
        this.powerListener = listener;
    }

    @Override
    public void onVersionInfo(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onSettingChanged(GainListener listener) {
        this.gainListener = listener;
    }

    @Override
    public void onFileInfo(ModeListener listener) {
        this.modeListener = listener;
    }

    @Override
    public void onProgress(RateListener listener) {
        this.rateListener = listener;
    }

    @Override
    public void onEvent(int packetCode, int param, int devId) {
        // check 功能不支持，不需要往设备发送
        if (DeviceSupport.getInstance().rejectIfUnsupported(packetCode, devId))
            return;
        // Code 100 moves the low four bits of param into the high nibble, since the shift binds
        // tighter than the mask: 3 becomes 48, and 17 becomes 272 & 0xff = 16.
        if (100 == packetCode) {
            param = param << 4 & 0xff;
        } else if (101 == packetCode) {
            // For code 101, param 107 is replaced by the remembered selection when it is above
            // zero; any other value except DEVOCAL_OPEN's is remembered. Example: sending 5 stores
            // 5, and a later 107 sends 5.
            if (107 == param) {
                if (selectedPos > 0) {
                    param = selectedPos;
                }
            } else if (param != KaraokeMode.DEVOCAL_OPEN.getValue()) {
                selectedPos = param;
            }
        }
        sendCommand(packetCode, param, devId);
    }

    @Override
    public void onDataReady(FrameListener listener) {
        this.frameListener = listener;
    }

    @Override public boolean isBusy() {
        return true;
    }

   @Override
    public void onCommand(LockListener listener) {
        this.lockListener = listener;
    }

    @Override
    public void onResult(PowerState params, int devId) {
        onEvent(98, params.getValue(), devId);
    }

    @Override
    public void onCallback(DeviceEventCallback callback) {
        this.statusListener = callback;
        LogUtils.info(TAG, "设置监听器 oswl ：" + statusListener + ", time === " + SystemClock.elapsedRealtime());
    }

    @Override
    public void onCode(int packetCode, int param) {
        // Always targets device index 0.
        this.onEvent(packetCode, param, 0);
    }

    @Override
    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    @Override
    public void onAlert(DataListener listener) {
        this.dataListener = listener;
    }

    @Override
    public void onPacket(BitmapState status, int devId) {
        // Sent as packet code 99; onFrame sends the same code to device 0.
        this.onEvent(99, status.getValue(), devId);
    }

    @Override
    public void onFrame(BitmapState status) {
        this.onCode(99, status.getValue());
    }

    @Override
    public void onBlock(Bitrate value) {
        if (blocked) return;
        // Sends to device indexes 0 and 1 in turn, each under sendBlock's firmware rule.
        sendBlock(value, 0);
        sendBlock(value, 1);
    }

    @Override
    public void setPosition(long ns) {
        if (dataSource != null)
            dataSource.setAllTimestamps(ns);
    }

    @Override
    public void updateProgress(long deviceTime, long systemTimeMs) {
        if (dataSource != null)
            dataSource.setTimeBase(deviceTime, systemTimeMs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Changes the process-wide SwissConfig singleton, not a single device.
        SwissConfig.getInstance().setEnabled(enabled);
    }

    @Override
    public byte[] readBuffer() {
        // just return null for reading
        if (blocked) return null;
        return super.readBuffer();
    }

    @Override
    public void setMode(int mode) {
        if (dataSource != null)
            dataSource.disconnectDevice(mode);
    }

    @Override
    public void reset() {
        // Skipped during an upload; otherwise asks dataSource to stop streaming, passing 500L.
        if (blocked) return;
        if (dataSource != null)
            dataSource.stopStream(500L);
    }

    @Override
    public void flush() {
        if (dataSource != null)
            dataSource.disconnectActive();
    }

    @Override
    public DeviceInfo getDeviceInfo(int index) {
        // Requires dataSource to be non-null, as do isReady and isSupported.
        return dataSource.getDeviceInfo(index);
    }

    @Override
    public void close() {
        // Stops only the uploader from the latest startFileTransfer; does nothing if none was
        // started.
        if (fileUploader != null)
            fileUploader.stopTransfer();
    }

    @Override
    public boolean isReady() {
        // 返回状态
        return dataSource.isAnyConnected();
    }

    @Override
    public void setRate(double value, int devId) {
        if (dataSource != null)
            dataSource.setGainDb(value, devId);
    }

    @Override
    public boolean isSupported(int devId) {
        return dataSource.isDeviceConnected(devId);
    }

    @Override
    public DeviceInfo getStatus() {
        return getDeviceInfo(0);
    }

    @Override
    public void sendCommand(Bitrate value, int devId) {
        if (blocked) return;
        // Arms the one-shot flag that writeData checks, even when the send below carries 0.
        syncArmed[devId] = true;
        // Sends code 3 with the Bitrate value only if the device is connected, has info and its
        // firmware compares at or above 0.4.9; otherwise the parameter is 0.
        sendCommand(3, dataSource.isDeviceConnected(devId) && dataSource.getDeviceInfo(devId) != null && VersionComparator.compare(dataSource.getDeviceInfo(devId).getFirmwareVersion(), "0.4.9") >= 0 ? value.getValue() : 0, devId);
    }

    public <T> void notifyParam(DeviceChannel key, int devId, T value) {
        if (dataSource != null)
            dataSource.dispatchEvent(key, devId, value);
    }

    @Override
    public void applyConfig(DeviceMode value, int devId) {
        if (dataSource != null)
            dataSource.setDeviceMode(value, devId);
    }

    @Override
    public String getVersion(int devId) {
        if (dataSource != null)
            return dataSource.getDeviceVersion(devId);
        // Empty string, not null, when there is no dataSource.
        return "";
    }

    public DeviceChannel getChannelParams(int devId) {
        if (dataSource != null)
            return dataSource.getDevice(devId);
        return null;
    }

    @Override
    public void requestData(Bitrate value, int devId) {
        if (blocked) return;
        // Same packet as sendCommand(Bitrate) but leaves syncArmed untouched, so it never enables
        // writeData.
        sendCommand(3, dataSource.isDeviceConnected(devId) && dataSource.getDeviceInfo(devId) != null && VersionComparator.compare(dataSource.getDeviceInfo(devId).getFirmwareVersion(), "0.4.9") >= 0 ? value.getValue() : 0, devId);
    }

    @Override
    public void selectChannel(int channel) {
       if (dataSource != null)
            dataSource.applyToAll(channel);
    }

    @Override
    public void setOptions(TimeListener timeListener) {
        this.timeListener = timeListener;
    }


    @Override
    public void setCallback(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    @Override
    public void writeData(Bitrate value, int devId) {
        if (blocked) return;
        // Proceeds only after sendCommand(Bitrate) armed this device and disarms it before
        // sending, so a second call without re-arming is dropped.
        if (!syncArmed[devId]) return;
        syncArmed[devId] = false;
        sendCommand(4, dataSource.isDeviceConnected(devId) && dataSource.getDeviceInfo(devId) != null && VersionComparator.compare(dataSource.getDeviceInfo(devId).getFirmwareVersion(), "0.4.9") >= 0 ? value.getValue() : 0, devId);
    }

    @Override
    public void startUpload(String path, TransferCallback listener) {
        // Uploads started here always target device 0.
        startFileTransfer(path, listener, 0);
    }

    @Override
    public void sendPacket(Bitrate value) {
        if (blocked)
            return;
        // Code 3 to devices 0 and 1 through requestData, so neither is armed for writeData.
        requestData(value, 0);
        requestData(value, 1);
    }

    @Override
    public void setActive(boolean active) {
        if (dataSource != null)
            dataSource.setAllActive(active);
    }

    @Override
    public void setConfig(ErrorListener config) {
        // Registers with the static ErrorReporter, so it applies process-wide rather than to this
        // instance.
        ErrorReporter.setListener(config);
    }

    @Override
    public void sendBlock(Bitrate value, int devId) {
        if (blocked)
            return;
        // Same send as writeData but with no syncArmed check or change.
        sendCommand(4, dataSource.isDeviceConnected(devId) && dataSource.getDeviceInfo(devId) != null && VersionComparator.compare(dataSource.getDeviceInfo(devId).getFirmwareVersion(), "0.4.9") >= 0 ? value.getValue() : 0, devId);
    }
}
