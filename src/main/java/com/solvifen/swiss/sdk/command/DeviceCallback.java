/*
 * An interface with no implementation here, listing the calls the command layer offers as one
 * contract. Listener setters each take a single listener type; settings, commands and queries
 * mostly take an int devId or position that picks the device; two upload calls take a file name or
 * path plus a TransferCallback. Everything a caller needs goes through these signatures, so
 * implementations decide threading and how devId values map to devices.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.core.listener.DataListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.core.listener.ErrorListener;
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
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.device.DeviceChannel;
import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.settings.Bitrate;

/**
 * The device command layer's calls, as the facade makes them: listeners, settings by code,
 * audio begin and end, clock sync, firmware upload and the device queries.
 */
public interface DeviceCallback {
    /**
     * Starts a file transfer for the device picked by devId and reports to fileListener; compare
     * startUpload, which takes no devId.
     */
    void startFileTransfer(String fileName, TransferCallback fileListener, int devId);

    /**
     * Takes a PowerState even though the name suggests an error callback; go by the parameter type
     * when wiring it.
     */
    void onError(PowerState err);

    void onDeviceInfo(PacketListener listener);

    void onPlayState(PowerListener listener);

    void onVersionInfo(ProgressListener listener);

    void onSettingChanged(GainListener listener);

    void onFileInfo(ModeListener listener);

    void onProgress(RateListener listener);

    /**
     * Raw event with a packet code and one int parameter, aimed at devId; onCode below carries the
     * same pair with no device id.
     */
    void onEvent(int packetCode, int param, int devId);

    void onDataReady(FrameListener listener);

    /**
     * Lets a caller check before issuing commands; how busy is judged is left to the
     * implementation.
     */
    boolean isBusy();

    void onCommand(LockListener listener);

    /**
     * Pairs a PowerState with a target device, unlike onError, which takes no devId.
     */
    void onResult(PowerState params, int devId);

    void onCallback(DeviceEventCallback callback);

    void onCode(int packetCode, int param);

    void setSignalListener(SignalListener listener);

    void onAlert(DataListener listener);

    /**
     * Same BitmapState argument as onFrame, plus the device index.
     */
    void onPacket(BitmapState status, int devId);

    void onFrame(BitmapState status);

    void onBlock(Bitrate value);

    void setPosition(long ns);

    /**
     * Takes a device time and a system time in milliseconds together, so both clocks are given in
     * one call.
     */
    void updateProgress(long deviceTime, long systemTimeMs);

    void setEnabled(boolean enabled);

    byte[] readBuffer();

    void setMode(int mode);

    void reset();

    void flush();

    /**
     * Looks up by index, while getStatus below takes no argument.
     */
    DeviceInfo getDeviceInfo(int index);

    void close();

    boolean isReady();

    void setRate(double value, int devId);

    boolean isSupported(int devId);

    DeviceInfo getStatus();

    /**
     * One of several Bitrate-plus-devId calls (sendCommand, requestData, writeData, sendBlock)
     * that share a signature and differ only by name.
     */
    void sendCommand(Bitrate value, int devId);

    void applyConfig(DeviceMode value, int devId);

    String getVersion(int devId);

    void requestData(Bitrate value, int devId);

    void selectChannel(int channel);

    void setOptions(TimeListener timeListener);

    void setCallback(OffsetListener offsetListener);

    void writeData(Bitrate value, int devId);

    /**
     * Path-based upload with no device id, beside startFileTransfer.
     */
    void startUpload(String path, TransferCallback listener);

    void sendPacket(Bitrate value);

    void setActive(boolean active);

    void setConfig(ErrorListener config);

    void sendBlock(Bitrate value, int devId);

    void onStateChanged(int pos, boolean auto);

    void onResponse(NtpListener listener);

    /**
     * Order of arguments is range first, then position.
     */
    void setRange(int range, int pos);

    void clear();

    long getDuration();

    void setVolume(int level);

    void setGain(int level);

    String getDeviceName(int pos);

    long getCounter(int pos);

    byte[] readData(int index);

    /**
     * Returns the DeviceChannel for devId, the type FileUploader.configure takes to address its
     * writes.
     */
    DeviceChannel getChannelParams(int devId);
}
