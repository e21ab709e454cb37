/*
 * Wraps one DeviceCallback, built as DeviceCommandImpl in the constructor, and turns typed
 * settings and listener registrations into calls on it. Nearly every method first checks isReady.
 * When that check fails, the method does nothing or returns a fixed default: "" for strings, null
 * for objects and arrays, false for booleans. Most settings go out as a numeric code and value
 * through onCode, or as a code, value and device slot id through onEvent. Read and write handlers
 * sit in a two-slot array indexed by id: startSession fills a slot and closeHandler empties it.
 * start builds a Session that is given this controller.
 */
package com.solvifen.swiss.device;

import android.app.Activity;

import com.solvifen.swiss.common.exception.SdkException;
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
import com.solvifen.swiss.device.DeviceInfo;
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
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.command.DeviceCallback;
import com.solvifen.swiss.sdk.command.DeviceCommandImpl;
import com.solvifen.swiss.sdk.internal.handler.HandlerBase;
import com.solvifen.swiss.sdk.internal.handler.ReadHandler;
import com.solvifen.swiss.sdk.internal.handler.WriteHandler;
import com.solvifen.swiss.sdk.common.protocol.PacketEnums;
import com.solvifen.swiss.sdk.common.util.NullGuard;

public class DeviceController implements DeviceApi {

	/**
	 * Overwritten by each call to start with the newest Session, so only the latest one is held
	 * here.
	 */
	private Session session;
	/**
	 * One slot per device id, so only ids 0 and 1 are valid. Any other id throws
	 * ArrayIndexOutOfBoundsException in closeHandler and startSession.
	 */
	private HandlerBase[] handlers = new HandlerBase[2];
	/**
	 * Assigned once in the constructor, after the context check, and never reassigned in this
	 * class.
	 */
	private DeviceCallback sdk;
	/**
	 * Set lazily by getInstance under the class lock. The public constructor can still make other
	 * instances, and those are not stored here.
	 */
	private static DeviceController instance;

	/**
	 * The one facade of the app, made on first use; SwissSdk.init must have run before.
	 */
	public static synchronized DeviceController getInstance() {
		// If the constructor throws because SDKHelper has no context, instance stays null and the
		// next call tries again.
		if (instance == null) {
			instance = new DeviceController();
		}
		return instance;
	}

	/**
	 * The serial number the connected device reported, "" for a slot with no device.
	 */
	public String getSerialNumber(int id) {
		// isSupported(id) decides whether the slot holds a device before its channel parameters
		// are read, so an empty slot never reaches getChannelParams.
		if (isReady() && sdk.isSupported(id)) {
			return sdk.getChannelParams(id).getDeviceId();
		}
		return "";
	}

	/**
	 * Throws SdkException with code 10000 when SDKHelper has no context, so no controller is ever
	 * built without one.
	 */
	public DeviceController() {
		if (SDKHelper.getContext() == null) {
			throw new SdkException(10000, "error code:10000 not initialize");
		}
		sdk = new DeviceCommandImpl();
	}

	/**
	 * Needs both a non-null sdk and SDKHelper's initialized flag. A context alone, which is all
	 * the constructor checks, does not make the controller ready.
	 */
	private boolean isReady() {
		return NullGuard.isNonNull(sdk) && SDKHelper.isInitialized();
	}

	@Override
	public void setGain(int gain) {
		if (isReady()) {
			// The two-argument onCode form carries no slot id. setDeviceValue sends the same code
			// 16 with an id through onEvent.
			sdk.onCode(16, gain);
		}
	}

	@Override
	public void start(Activity activity, SessionListener call) {
		if (isReady()) {
			// The Bluetooth name is read from getStatus at the moment start is called. initialize
			// is called before run on the new session.
			this.session = new Session(activity, sdk.getStatus().getBluetoothName(), this, call);
			session.initialize();
			session.run();
		}
	}

	@Override
	public void syncLocalTime(long startTime, long endTime) {
		if (isReady()) {
			sdk.updateProgress(startTime, endTime);
		}
	}

	@Override
	public void startUpgrade(String localPath, TransferCallback listener, int id) {
		if (isReady()) {
			sdk.startFileTransfer(localPath, listener, id);
		}
	}

	@Override
	public void setMode(TwinkleMode mode, int id) {
		if (isReady()) {
			sdk.onEvent(28, mode.getValue(), id);
		}
	}

	@Override
	public void setCallback(OffsetListener call) {
		if (isReady()) {
			sdk.setCallback(call);
		}
	}

	@Override
	public void stopRecord(Bitrate bitrate, int id) {
		if (isReady()) {
			sdk.writeData(bitrate, id);
		}
	}

	@Override
	public void setPower(PowerState on) {
		if (isReady()) {
			// Sent as a level: CLOSE becomes 0 and every other state becomes 100. Because the test
			// is written CLOSE == on, a null state gives 100 instead of throwing.
			sdk.onCode(17, PowerState.CLOSE == on ? 0 : 100);
		}
	}

	@Override
	public void setBass(int bass) {
		if (isReady()) {
			sdk.onCode(11, bass);
		}
	}

	@Override
	public void setState(PowerState option, int id) {
		if (isReady()) {
			sdk.onResult(option, id);
		}
	}

	@Override
	public void setOnErrorListener(ErrorListener call) {
		if (isReady()) {
			sdk.setConfig(call);
		}
	}

	@Override
	public void setSampleRate(SampleRate rate) {
		if (isReady()) {
			// Any rate other than SAMPLE_RATE_48K, including null, is sent as 44100.
			if (rate == SampleRate.SAMPLE_RATE_48K) {
				sdk.setVolume(48000);
			} else {
				sdk.setVolume(44100);
			}
		}
	}

	@Override
	public void setEqualizer(int soundBandGain, int extensionToNextSong) {
		if (isReady()) {
			// Here the third onEvent argument carries extensionToNextSong, not a slot id.
			sdk.onEvent(6, soundBandGain, extensionToNextSong);
		}
	}

	@Override
	public void setStartupSwitch(PowerState state, int id) {
		if (isReady()) {
			sdk.onEvent(100, state.getValue(), id);
		}
	}

	@Override
	public void setDeviceIndex(int id) {
		if (isReady()) {
			sdk.onStateChanged(id, false);
		}
	}

	@Override
	public void setTreble(int treble) {
		if (isReady()) {
			sdk.onCode(5, treble);
		}
	}

	@Override
	public void setDeviceType(NoiseSuppressionMode mode) {
		if (isReady()) {
			sdk.selectChannel(mode.getValue());
		}
	}

	@Override
	public void setOutputMode(PowerListener listener) {
		if (isReady()) {
			sdk.onPlayState(listener);
		}
	}

	@Override
	public void setInput(LightMode mode, int id) {
		if (isReady()) {
			// The LightMode value is used as the event code itself, and the value sent is always
			// OPEN.
			sdk.onEvent(mode.getValue(), PowerState.OPEN.getValue(), id);
		}
	}

	@Override
	public void setDeviceEventCallback(DeviceEventCallback callback) {
		if (isReady()) {
			sdk.onCallback(callback);
		}
	}

	@Override
	public void setDeviceValue(int value, int id) {
		if (isReady()) {
			sdk.onEvent(16, value, id);
		}
	}

	@Override
	public void setDoubleClickEvent(ButtonEvent event, int id) {
		if (isReady()) {
			sdk.onEvent(31, event.getValue(), id);
		}
	}

	@Override
	public void setHandler(Bitrate handler) {
		if (isReady()) {
			sdk.onBlock(handler);
		}
	}

	@Override
	public void setDataListener(DataListener call) {
		if (isReady()) {
			sdk.onAlert(call);
		}
	}

	@Override
	public void setSignalCallback(SignalListener call) {
		if (isReady()) {
			sdk.setSignalListener(call);
		}
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		if (isReady()) {
			// Returns the same status object that start reads the Bluetooth name from. The result
			// is null when not ready.
			return sdk.getStatus();
		}
		return null;
	}

	@Override
	public void removeHandler(Bitrate handler) {
		if (isReady()) {
			sdk.sendPacket(handler);
		}
	}

	@Override
	public void setRecordStartTime(long position) {
		if (isReady()) {
			sdk.setPosition(position);
		}
	}

	@Override
	public void setMicMode(KaraokeMode mode) {
		if (isReady()) {
			sdk.onCode(101, mode.getValue());
		}
	}

	@Override
	public void setBuffer(int gain) {
		if (isReady()) {
			sdk.setGain(gain);
		}
	}

	@Override
	public void setLockCallback(LockListener listener) {
		if (isReady()) {
			sdk.onCommand(listener);
		}
	}

	@Override
	public void setGainMode(SwissFrame mode) {
		if (isReady()) {
			sdk.onCode(50, mode.getValue());
		}
	}

	@Override
	public void setPowerOn(PowerState power) {
		if (isReady()) {
			sdk.onCode(100, power.getValue());
		}
	}

	@Override
	public void addHandler(Bitrate handler, int id) {
		if (isReady()) {
			sdk.requestData(handler, id);
		}
	}

	@Override
	public void setBeepState(PowerState state, int id) {
		if (isReady()) {
			sdk.onEvent(33, state.getValue(), id);
		}
	}

	@Override
	public void setCallbackConfig(BitmapState state) {
		if (isReady()) {
			sdk.onFrame(state);
		}
	}

	@Override
	public void setMonitorVolume(int range, int id) {
		if (isReady()) {
			sdk.onEvent(7, range, id);
		}
	}

	@Override
	public void setMuteMode(MuteMode mode, int id) {
		if (isReady()) {
			// OFF sends only code 15 with CLOSE. Any other mode first opens code 15 and then sends
			// the mode under code 34, in that order.
			if (mode == MuteMode.OFF) {
				sdk.onEvent(15, PowerState.CLOSE.getValue(), id);
			} else {
				sdk.onEvent(15, PowerState.OPEN.getValue(), id);
				sdk.onEvent(34, mode.getValue(), id);
			}
		}
	}

	@Override
	public void setMute(PowerState state) {
		if (isReady()) {
			sdk.onCode(14, state.getValue());
		}
	}

	@Override
	public void cancelUpgrade() {
		if (isReady()) {
			sdk.close();
		}
	}

	@Override
	public void setAutoCheck(PowerState state, int id) {
		if (isReady()) {
			sdk.onEvent(131, state.getValue(), id);
		}
	}

	@Override
	public void setCallbackFor(Bitrate handler, int id) {
		if (isReady()) {
			sdk.sendBlock(handler, id);
		}
	}

	@Override
	public void flush() {
		if (isReady()) {
			sdk.clear();
		}
	}

	@Override
	public void setMix(PowerState state, int id) {
		if (isReady()) {
			sdk.onEvent(132, state.getValue(), id);
		}
	}

	@Override
	public void setDataCallback(DeviceMode mode, int id) {
		if (isReady()) {
			sdk.applyConfig(mode, id);
		}
	}

	@Override
	public void disconnect(int id) {
		// Checks only that sdk is non-null, not SDKHelper's initialized flag, so it still forwards
		// after initialization is lost.
		if (NullGuard.isNonNull(sdk)) {
			sdk.setMode(id);
		}
	}

	@Override
	public void setRatio(double db, int id) {
		if (isReady()) {
			sdk.setRate(db, id);
		}
	}

	@Override
	public void connect() {
		if (isReady()) {
			sdk.reset();
		}
	}

	@Override
	public void setLevel(SceneMode key, int id) {
		if (isReady()) {
			sdk.onEvent(40, key.getValue(), id);
		}
	}

	@Override
	public String getDeviceName(int id) {
		if (isReady()) {
			return sdk.getDeviceName(id);
		}
		return "";
	}

	@Override
	public void disconnect() {
		if (NullGuard.isNonNull(sdk)) {
			sdk.flush();
		}
	}

	@Override
	public void setPriority(SoundEffect effect) {
		if (isReady()) {
			sdk.onCode(51, effect.getValue());
		}
	}

	@Override
	public void setBitmapState(BitmapState option, int id) {
		if (isReady()) {
			sdk.onPacket(option, id);
		}
	}

	@Override
	public void setGainLevel(SwissFrame gain, int id) {
		if (isReady()) {
			sdk.onEvent(50, gain.getValue(), id);
		}
	}

	@Override
	public void setDeviceOption(FrameListener listener) {
		if (isReady()) {
			sdk.onDataReady(listener);
		}
	}

	@Override
	public void setRateCallback(RateListener listener) {
		if (isReady()) {
			sdk.onProgress(listener);
		}
	}

	@Override
	public byte[] getBytes(int id) {
		if (isReady()) {
			// Returns null, not an empty array, when not ready, so callers must check before
			// reading the bytes.
			return sdk.readData(id);
		}
		return null;
	}

	@Override
	public void setBeepSwitch(PowerState state) {
		if (isReady()) {
			sdk.onCode(33, state.getValue());
		}
	}

	@Override
	public void setFilterEnabled(LedState led) {
		if (isReady()) {
			// As in setInput, the LED value is the code and the value is always OPEN, here without
			// a slot id.
			sdk.onCode(led.getValue(), PowerState.OPEN.getValue());
		}
	}

	@Override
	public void setAns(PowerState state, int id) {
		if (isReady()) {
			sdk.onEvent(14, state.getValue(), id);
		}
	}

	@Override
	public void setKaraokeMode(KaraokeMode mode, int id) {
		if (isReady()) {
			sdk.onEvent(101, mode.getValue(), id);
		}
	}

	@Override
	public boolean isConnected() {
		if (isReady()) {
			// Returns false when this controller is not ready. Otherwise it returns the sdk's own
			// isReady answer.
			return sdk.isReady();
		}
		return false;
	}

	@Override
	public void startRecord(Bitrate bitrate, int id) {
		if (isReady()) {
			sdk.sendCommand(bitrate, id);
		}
	}

	@Override
	public void setFlag(SoundEffect flag, int id) {
		if (isReady()) {
			sdk.onEvent(51, flag.getValue(), id);
		}
	}

	@Override
	public void setEnabled(boolean active) {
		if (isReady()) {
			sdk.setActive(active);
		}
	}

	@Override
	public void setBand(VoiceType band) {
		if (isReady()) {
			sdk.onCode(26, band.getValue());
		}
	}

	@Override
	public void setMode2(PacketListener listener) {
		if (isReady()) {
			sdk.onDeviceInfo(listener);
		}
	}

	@Override
	public long getTime() {
		// Calls sdk with no readiness check, so the duration is returned even when isReady is
		// false.
		return sdk.getDuration();
	}

	@Override
	public boolean isRunning() {
		if (isReady()) {
			return sdk.isBusy();
		}
		return false;
	}

	@Override
	public void closeHandler(Bitrate handler, int id) {
		// No readiness check. Clearing the slot after close makes a second call with the same id
		// do nothing.
		if (handlers[id] != null) {
			handlers[id].close(handler, id);
			handlers[id] = null;
		}
	}

	@Override
	public void setChannelPaused(boolean enter, int id) {
		if (isReady()) {
			// enter true sends BACKGROUND and false sends FOREGROUND, both under code 29.
			sdk.onEvent(29, (enter ? PacketEnums.BackgroundMode.BACKGROUND : PacketEnums.BackgroundMode.FOREGROUND).getValue(),
					id);
		}
	}

	@Override
	public void setDevice(GainListener listener) {
		if (isReady()) {
			sdk.onSettingChanged(listener);
		}
	}

	@Override
	public void setModeListener(ModeListener listener) {
		if (isReady()) {
			sdk.onFileInfo(listener);
		}
	}

	@Override
	public void setPowerState(PowerState result) {
		if (isReady()) {
			sdk.onError(result);
		}
	}

	@Override
	public void setHeadsetEqBand(BandGain band, int gain, int id) {
		if (isReady()) {
			// BandGain constants not listed here send nothing. A null band throws
			// NullPointerException from the switch.
			switch (band) {
				case BAND_MASTER_G:
					sdk.onEvent(1000, gain, id);
					break;
				case BAND1_G:
					sdk.onEvent(1001, gain, id);
					break;
				case BAND2_G:
					sdk.onEvent(1002, gain, id);
					break;
				case BAND3_G:
					sdk.onEvent(1003, gain, id);
					break;
				case BAND4_G:
					sdk.onEvent(1004, gain, id);
					break;
				case BAND5_G:
					sdk.onEvent(1005, gain, id);
					break;
			}
		}
	}

	@Override
	public void setAlgorithm(ProgressListener listener) {
		if (isReady()) {
			sdk.onVersionInfo(listener);
		}
	}

	@Override
	public void startSession(DeviceMode config, boolean read, boolean receiveHandler, Bitrate handler, int id) {
		if (isReady()) {
			// receiveHandler first sends power-on CLOSE (code 100) and KaraokeMode.THIRD_MODE
			// (code 101) through the public setters, before the slot is touched.
			if (receiveHandler) {
				setPowerOn(PowerState.CLOSE);
				setMicMode(KaraokeMode.THIRD_MODE);
			}
			// Closes and clears whatever handler holds slot id before the direction is changed.
			closeHandler(handler, id);
			// The sdk is told the direction (read or write) before the handler for that direction
			// is built.
			sdk.setEnabled(read);
			if (read) {
				// Any handler already in slot id has been closed above before it is replaced.
				handlers[id] = new ReadHandler(sdk, config);
			} else {
				handlers[id] = new WriteHandler(sdk, config);
			}
			if (handlers[id] != null) {
				// The new handler is started on the same Bitrate and id that closeHandler just
				// used.
				handlers[id].handle(handler, id);
			}
		}
	}

	@Override
	public DeviceInfo getDeviceInfo(int id) {
		if (isReady()) {
			return sdk.getDeviceInfo(id);
		}
		return null;
	}

	@Override
	public void setVolumeRange(int min, int max) {
		if (isReady()) {
			// min and max fill the value and id positions of onEvent, so no device slot is named.
			sdk.onEvent(5, min, max);
		}
	}

	@Override
	public void setLedState(LedState led, int id) {
		if (isReady()) {
			sdk.onEvent(led.getValue(), PowerState.OPEN.getValue(), id);
		}
	}

	@Override
	public void setVoiceType(VoiceType band, int gain, int id) {
		if (isReady()) {
			// band value in the low byte, gain shifted above it
			int bandGain = (gain << 8) | band.getValue();
			// For example, gain 3 and band value 2 give (3 << 8) | 2 = 770. A band value above 255
			// would overlap the gain bits.
			sdk.onEvent(26, bandGain, id);
		}
	}

	@Override
	public void setMonitorSwitch(PowerState state, int id) {
		if (isReady()) {
			// Per-slot form of setPower: CLOSE becomes 0 and any other state, including null,
			// becomes 100.
			sdk.onEvent(17, PowerState.CLOSE == state ? 0 : 100, id);
		}
	}

	@Override
	public byte[] getData() {
		if (isReady()) {
			return sdk.readBuffer();
		}
		return null;
	}

	@Override
	public void setMicEqBand(BandGain band, int gain, int id) {
		if (isReady()) {
			// Same mapping as setHeadsetEqBand, but in the 2000 series: master is 2000 and bands 1 to 5
			// are 2001 to 2005.
			switch (band) {
				case BAND_MASTER_G:
					sdk.onEvent(2000, gain, id);
					break;
				case BAND1_G:
					sdk.onEvent(2001, gain, id);
					break;
				case BAND2_G:
					sdk.onEvent(2002, gain, id);
					break;
				case BAND3_G:
					sdk.onEvent(2003, gain, id);
					break;
				case BAND4_G:
					sdk.onEvent(2004, gain, id);
					break;
				case BAND5_G:
					sdk.onEvent(2005, gain, id);
					break;
			}
		}
	}

	@Override
	public void release() {
	}

	@Override
	public void setMuteMode2(MuteMode mode) {
		if (isReady()) {
			// Same order as the per-slot setMuteMode, sent through onCode without an id: code 15
			// first, then code 34 only when mode is not OFF.
			if (mode == MuteMode.OFF) {
				sdk.onCode(15, PowerState.CLOSE.getValue());
			} else {
				sdk.onCode(15, PowerState.OPEN.getValue());
				sdk.onCode(34, mode.getValue());
			}
		}
	}

	@Override
	public void setReverb(int step, int id) {
		if (isReady()) {
			sdk.onEvent(11, step, id);
		}
	}

	@Override
	public boolean isConnected(int id) {
		if (isReady()) {
			// The same isSupported check that getSerialNumber uses to decide whether a slot has a
			// device.
			return sdk.isSupported(id);
		}
		return false;
	}

	@Override
	public String getParam(int id) {
		if (isReady()) {
			return sdk.getVersion(id);
		}
		return "";
	}

	@Override
	public void setSampleRate(SampleRate rate, int id) {
		if (isReady()) {
			if (rate == SampleRate.SAMPLE_RATE_48K) {
				// Per-slot form of setSampleRate: the same 48000 or 44100 choice is sent with id
				// through setRange.
				sdk.setRange(48000, id);
			} else {
				sdk.setRange(44100, id);
			}
		}
	}

	@Override
	public void setProperty(String localPath, TransferCallback call) {
		if (isReady()) {
			sdk.startUpload(localPath, call);
		}
	}

	@Override
	public void sendMediaKey(MediaKey key, int id) {
		if (isReady()) {
			sdk.onEvent(32, key.getValue(), id);
		}
	}

	@Override
	public void setNtpListener(NtpListener listener) {
		if (isReady()) {
			sdk.onResponse(listener);
		}
	}

	@Override
	public void setLevel2(SceneMode key, int id) {
		if (isReady()) {
			sdk.onEvent(41, key.getValue(), id);
		}
	}

	@Override
	public long getLong(int code) {
		// No readiness check, so the counter is read from sdk even when isReady is false.
		return sdk.getCounter(code);
	}

	@Override
	public void setAlert(TimeListener listener) {
		if (isReady()) {
			sdk.setOptions(listener);
		}
	}

	@Override
	public void setBandLevel(VoiceType band, int id) {
		if (isReady()) {
			// Uses the same code 26 as setVoiceType, so it sends exactly what setVoiceType sends
			// with gain 0. For example, band value 2 gives 2, where setVoiceType with gain 3 would
			// give 770.
			sdk.onEvent(26, band.getValue(), id);
		}
	}
}
