/*
 * Declares the device calls as bare signatures and nothing else: setting commands that mostly take
 * an enum or an int plus an int id, listener registrations, connection, session and upgrade
 * control, and getters for names, bytes and device info. Several calls come in two forms, with and
 * without an id: disconnect, isConnected, getDeviceInfo and setSampleRate. Callers see only this
 * interface, so an implementation has to supply every method it declares.
 */
package com.solvifen.swiss.device;

import android.app.Activity;
import com.solvifen.swiss.core.listener.ErrorListener;
import com.solvifen.swiss.core.listener.DataListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.listener.FrameListener;
import com.solvifen.swiss.core.listener.GainListener;
import com.solvifen.swiss.core.listener.LockListener;
import com.solvifen.swiss.core.listener.ModeListener;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.listener.OffsetListener;
import com.solvifen.swiss.core.listener.PacketListener;
import com.solvifen.swiss.core.listener.PowerListener;
import com.solvifen.swiss.core.listener.ProgressListener;
import com.solvifen.swiss.core.listener.RateListener;
import com.solvifen.swiss.core.listener.SessionListener;
import com.solvifen.swiss.core.listener.SignalListener;
import com.solvifen.swiss.core.listener.TimeListener;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.common.settings.BandGain;
import com.solvifen.swiss.settings.Bitrate;
import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.settings.ButtonEvent;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.LightMode;
import com.solvifen.swiss.settings.MediaKey;
import com.solvifen.swiss.common.settings.MuteMode;
import com.solvifen.swiss.settings.NoiseSuppressionMode;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.settings.SampleRate;
import com.solvifen.swiss.settings.SceneMode;
import com.solvifen.swiss.settings.SoundEffect;
import com.solvifen.swiss.settings.SwissFrame;
import com.solvifen.swiss.settings.TwinkleMode;
import com.solvifen.swiss.settings.VoiceType;

/**
 * The device SDK's public calls, as DeviceController makes them.
 */
public interface DeviceApi {
    void setGain(int gain);

    /**
     * The SessionListener passed here declares no methods, so nothing can be reported back through
     * it.
     */
    void start(Activity activity, SessionListener call);

    void syncLocalTime(long startTime, long endTime);

    /**
     * The upload reports its progress through the TransferCallback as bytes sent against the
     * total, then gives its result as a StatusCode.
     */
    void startUpgrade(String localPath, TransferCallback listener, int id);

    void setMode(TwinkleMode mode, int id);

    void setCallback(OffsetListener call);

    void stopRecord(Bitrate bitrate, int id);

    /**
     * Each PowerState here carries 0, 1 or 2, and PowerState.fromCode maps any unknown code to
     * OFF.
     */
    void setPower(PowerState on);

    void setBass(int bass);

    void setState(PowerState option, int id);

    /**
     * The ErrorListener receives an int code together with a message string.
     */
    void setOnErrorListener(ErrorListener call);

    void setSampleRate(SampleRate rate);

    void setEqualizer(int soundBandGain, int extensionToNextSong);

    void setStartupSwitch(PowerState state, int id);

    void setDeviceIndex(int id);

    void setTreble(int treble);

    void setDeviceType(NoiseSuppressionMode mode);

    /**
     * Takes a PowerListener, which receives an on/off flag and an index.
     */
    void setOutputMode(PowerListener listener);

    void setInput(LightMode mode, int id);

    void setDeviceEventCallback(DeviceEventCallback callback);

    void setDeviceValue(int value, int id);

    void setDoubleClickEvent(ButtonEvent event, int id);

    void setHandler(Bitrate handler);

    void setDataListener(DataListener call);

    void setSignalCallback(SignalListener call);

    DeviceInfo getDeviceInfo();

    void removeHandler(Bitrate handler);

    void setRecordStartTime(long position);

    void setMicMode(KaraokeMode mode);

    void setBuffer(int gain);

    void setLockCallback(LockListener listener);

    void setGainMode(SwissFrame mode);

    void setPowerOn(PowerState power);

    void addHandler(Bitrate handler, int id);

    void setBeepState(PowerState state, int id);

    void setCallbackConfig(BitmapState state);

    void setMonitorVolume(int range, int id);

    void setMuteMode(MuteMode mode, int id);

    void setMute(PowerState state);

    /**
     * Takes no id, unlike startUpgrade, so it names no device.
     */
    void cancelUpgrade();

    void setAutoCheck(PowerState state, int id);

    void setCallbackFor(Bitrate handler, int id);

    void flush();

    void setMix(PowerState state, int id);

    void setDataCallback(DeviceMode mode, int id);

    /**
     * The form that takes an index; the parameterless disconnect is declared further down.
     */
    void disconnect(int id);

    void setRatio(double db, int id);

    void connect();

    void setLevel(SceneMode key, int id);

    String getDeviceName(int id);

    void disconnect();

    void setPriority(SoundEffect effect);

    void setBitmapState(BitmapState option, int id);

    void setGainLevel(SwissFrame gain, int id);

    /**
     * Takes a FrameListener, which receives raw frames with their codes.
     */
    void setDeviceOption(FrameListener listener);

    void setRateCallback(RateListener listener);

    byte[] getBytes(int id);

    void setBeepSwitch(PowerState state);

    void setFilterEnabled(LedState led);

    void setAns(PowerState state, int id);

    void setKaraokeMode(KaraokeMode mode, int id);

    boolean isConnected();

    void startRecord(Bitrate bitrate, int id);

    void setFlag(SoundEffect flag, int id);

    void setEnabled(boolean active);

    void setBand(VoiceType band);

    /**
     * Takes a PacketListener, which receives both PacketInfo reports and PacketResult
     * acknowledgements.
     */
    void setMode2(PacketListener listener);

    long getTime();

    boolean isRunning();

    void closeHandler(Bitrate handler, int id);

    void setChannelPaused(boolean enter, int id);

    /**
     * Takes a GainListener, which receives a boolean gain flag and an index.
     */
    void setDevice(GainListener listener);

    void setModeListener(ModeListener listener);

    void setPowerState(PowerState result);

    void setHeadsetEqBand(BandGain band, int gain, int id);

    void setAlgorithm(ProgressListener listener);

    void startSession(DeviceMode config, boolean read, boolean receiveHandler, Bitrate handler, int id);

    DeviceInfo getDeviceInfo(int id);

    void setVolumeRange(int min, int max);

    void setLedState(LedState led, int id);

    void setVoiceType(VoiceType band, int gain, int id);

    void setMonitorSwitch(PowerState state, int id);

    byte[] getData();

    void setMicEqBand(BandGain band, int gain, int id);

    void release();

    void setMuteMode2(MuteMode mode);

    void setReverb(int step, int id);

    boolean isConnected(int id);

    String getParam(int id);

    void setSampleRate(SampleRate rate, int id);

    /**
     * Takes the same path and TransferCallback as startUpgrade but no id.
     */
    void setProperty(String localPath, TransferCallback call);

    void sendMediaKey(MediaKey key, int id);

    /**
     * The NtpListener learns, per index, whether a clock sync finished or failed.
     */
    void setNtpListener(NtpListener listener);

    void setLevel2(SceneMode key, int id);

    long getLong(int code);

    /**
     * Takes a TimeListener, which receives an integer time and an index.
     */
    void setAlert(TimeListener listener);

    void setBandLevel(VoiceType band, int id);
}
