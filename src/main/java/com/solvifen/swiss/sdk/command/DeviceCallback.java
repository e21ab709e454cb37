package com.solvifen.swiss.sdk.command;

import com.solvifen.swiss.core.callback.DataListener;
import com.solvifen.swiss.core.callback.DeviceEventCallback;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.callback.FrameListener;
import com.solvifen.swiss.core.callback.GainListener;
import com.solvifen.swiss.core.callback.LockListener;
import com.solvifen.swiss.core.callback.ModeListener;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.callback.OffsetListener;
import com.solvifen.swiss.core.callback.PacketListener;
import com.solvifen.swiss.core.callback.PowerListener;
import com.solvifen.swiss.core.callback.ProgressListener;
import com.solvifen.swiss.core.callback.RateListener;
import com.solvifen.swiss.core.callback.SignalListener;
import com.solvifen.swiss.core.callback.StateListener;
import com.solvifen.swiss.core.callback.TimeListener;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.core.device.DeviceProfile;
import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.settings.Bitrate;
import com.solvifen.swiss.core.settings.ErrorItem;

/**
 * Combines listener registration, incoming event entry points (the on* methods) and control or
 * query calls behind one contract.
 */
public interface DeviceCallback {

    /**
     * Overload that adds a role argument to startFileTransfer(String, TransferCallback).
     */
    void startFileTransfer(String filePath, TransferCallback progressListener,
                           int role);

    void setErrorItem(ErrorItem errorItem);

    void setPacketListener(PacketListener listener);

    void setPowerListener(PowerListener listener);

    void setProgressListener(ProgressListener listener);

    void setGainListener(GainListener listener);

    void setFrameListener(FrameListener listener);

    void setModeListener(ModeListener listener);

    void onEvent(int device, int event, int status);

    void setLockListener(LockListener listener);

    void onStateChanged(int link, boolean ready);

    void setRateListener(RateListener listener);

    boolean isBusy();

    void setDataListener(DataListener listener);

    /**
     * Overloads with an int index act on one device slot. The forms without an index leave the
     * choice of device to the implementation.
     */
    void setErrorItem(ErrorItem errorItem, int index);

    void setNtpListener(NtpListener listener);

    void onCode(int deviceType, int version);

    void setSignalListener(SignalListener listener);

    void setDeviceEventCallback(DeviceEventCallback callback);

    void onPacket(BitmapState controlData, int packetType);

    void onFrame(BitmapState controlData);

    void onBlock(Bitrate rawData);

    void setParameter(int first, int second);

    /**
     * Has the same shape as NotifyListener.onNotify(long), which FileUploader implements.
     */
    void onNotify(long value);

    void onProgress(long progress, long total);

    void setActive(boolean active);

    byte[] getData();

    void start();

    void selectChannel(int device);

    long getTime();

    void reset(int index);

    void stop();

    void pause();

    DeviceProfile getDeviceProfile(int index);

    void resume();

    void update(int value);

    void setGain(double gain, int index);

    boolean isConnected();

    boolean isConnected(int index);

    DeviceProfile getDeviceProfile();

    void setBitrate(Bitrate bitrate, int index);

    String getName(int index);

    void onResult(DeviceMode config, int device);

    String getVersion(int index);

    long getDuration(int index);

    void applyBitrate(Bitrate bitrate, int index);

    byte[] getData(int index);

    void disconnect(int index);

    void setOffsetListener(OffsetListener listener);

    void setTimeListener(TimeListener listener);

    void sendBitrate(Bitrate bitrate, int index);

    void startFileTransfer(String filePath, TransferCallback progressListener);

    void setBitrate(Bitrate bitrate);

    void setMuted(boolean muted);

    void setStateListener(StateListener listener);

    void updateBitrate(Bitrate bitrate, int index);

}
