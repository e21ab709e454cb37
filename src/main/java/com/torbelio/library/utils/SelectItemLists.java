/*
 * Keeps the user's recording and headset settings in shared preferences through SpUtils, caches
 * them in static fields, and pushes them to up to two connected headsets through DeviceController.
 * Each headset is a slot, 0 or 1, and per-device values are stored under keys that end with that
 * slot's device name. loadDeviceSettings must run for a slot before its per-device getters and
 * setters, because it is the path that fills deviceNames through loadDeviceName. The setters
 * ending in All pick their target slots from SWRecordService state: while recording is busy, every
 * connected slot; otherwise both slots or the slot that pendingRecordCount holds. The setters
 * ending in At then update the cache, the storage and the device for one slot. Video, audio-format
 * and camera values are stored only and are read back by the getters.
 */
package com.torbelio.library.utils;

import android.os.Build;

import com.mackie.onyxgo.R;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.SpUtils;
import com.solvifen.util.SystemUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.settings.Bitrate;
import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.settings.ButtonEvent;
import com.solvifen.swiss.common.settings.BandGain;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.SampleRate;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.settings.VoiceType;

/**
 * All members are static, so the cached fields are one shared copy for the whole process and the
 * two slots.
 */
public class SelectItemLists {
    public static final String LOG_TAG = "ParamterUtils";
    private static final int MODE_OFF = 0;
    private static final int MODE_ON = 1;
    private static final int DEFAULT_MONITOR_LEVEL = 70;

    /**
     * Settings that apply to the whole app rather than to one headset, refreshed from storage by
     * their getters and overwritten by their setters.
     */
    private static int lightLevel = 1;
    private static boolean beepOn = true;
    private static int resolutionIndex = 2;
    private static int micBitrate = 0;
    private static boolean devocalOn = false;
    private static boolean mixOn = true;
    private static int beautyLevelValue = 1;
    private static boolean autoCheckOn = false;
    private static int upAndDown = 0;
    private static boolean gridsOn = true;
    private static boolean mirrorOn = true;
    private static boolean recordCallOn = false;
    private static boolean fourKEnabled = false;
    private static int doubleClickMode = 1;

    /**
     * Suffixes for per-device storage keys, filled by loadDeviceName; until then an entry is null
     * and Java string concatenation turns a key such as "key_mic_eq" into "key_mic_eqnull".
     */
    private static String[] deviceNames = new String[2];
    /**
     * Per-slot caches, each sized for two slots, so any slot other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] monitorSwitches = {false, false};
    private static int[] monitorLevels = {0, 0};
    private static int[] reverbLevels = {0, 0};
    private static int[] answerTypes = {0, 0};
    private static int[] soundEffects = {0, 0};
    private static int[] micEqs = {0, 0};
    private static int[] headsetEqs = {0, 0};
    private static RecordConfig.AudioType audioType = RecordConfig.AudioType.TYPE_WAV;
    private static VideoBitrate videoBitrate = VideoBitrate.BITRATE_HIGH;
    private static boolean[] micOpens = {false, false};
    private static boolean[] headsetOpens = {false, false};

    /**
     * Labels in the order setLightLevelAt maps levels: 0 twinkle, 1 breathing, 2 close.
     */
    public static final int[] LIGHT_STRING_RES = {
            R.string.str_light_twinkle,
            R.string.str_light_breathing,
            R.string.str_light_close
    };

    public static final int[] RESOLUTION_STRING_RES = {
            R.string.record_video_resolution_540P,
            R.string.record_video_resolution_720P,
            R.string.record_video_resolution_1080P,
            R.string.record_video_resolution_4K
    };

    public static final int[] SWITCH_STRING_RES = {
            R.string.switch_camera,
            R.string.switch_bgm,
            R.string.original_vocal_on
    };

    /**
     * Indexed directly by the stored audio type value in getAudioTypeStringRes.
     */
    public static final int[] AUDIO_TYPE_STRING_RES = {
            R.string.str_audio_type_aac,
            R.string.str_audio_type_wav,
            R.string.str_audio_type_mp3
    };
    /**
     * Six-gain curves for presets 1 to 6, ordered as master gain then bands 1 to 5, matching the
     * order the EQ setters send them; getMicEffects and getHeadsetEffects return these arrays
     * themselves, so writing into a returned preset changes it for every later caller.
     */
    public static final int[] EQ_PRESET_1 = {0, 0, 0, 0, 0, 0};
    public static final int[] EQ_PRESET_2 = {0, 0, 12, 0, 0, 0};
    public static final int[] EQ_PRESET_3 = {0, 0, 0, 0, 0, 12};
    public static final int[] EQ_PRESET_4 = {0, 0, 0, 6, 0, 5};
    public static final int[] EQ_PRESET_5 = {0, 0, 0, 12, 12, 0};
    public static final int[] EQ_PRESET_6 = {0, 0, 0, 6, 0, 0};

    public static final int[] DEVOCAL_STRING_RES = {R.string.str_devocal_snp};

    /**
     * Reads the stored voice type for this slot, falling back to VoiceType.DEFAULT's value, and
     * caches it in soundEffects before returning it.
     */
    public static int getSoundEffect(int slot) {
        soundEffects[slot] = SpUtils.getInt("key_sound_effect" + deviceNames[slot], VoiceType.DEFAULT.getValue());
        return soundEffects[slot];
    }

    /**
     * Picks one of four icon states from the two open flags: both open, mic only, headset only, or
     * neither.
     */
    private static void refreshMicIcons(int slot) {
        if (headsetOpens[slot] && micOpens[slot]) {
            DeviceController.getInstance().setBitmapState(BitmapState.BITMAP_BOTH_ACTIVE, slot);
        } else if (micOpens[slot]) {
            DeviceController.getInstance().setBitmapState(BitmapState.BITMAP_MIKE_ACTIVE, slot);
        } else if (headsetOpens[slot]) {
            DeviceController.getInstance().setBitmapState(BitmapState.BITMAP_HEADSET_ACTIVE, slot);
        } else {
            DeviceController.getInstance().setBitmapState(BitmapState.BITMAP_BOTH_INACTIVE, slot);
        }
    }

    /**
     * Falls back to true when nothing has been saved yet.
     */
    public static boolean isMirror() {
        mirrorOn = SpUtils.getBoolean("key_mirror", true);
        return mirrorOn;
    }

    /**
     * Falls back to false when nothing has been saved, although the cached field starts as true.
     */
    public static boolean isGridsOn() {
        gridsOn = SpUtils.getBoolean("key_grids", false);
        return gridsOn;
    }

    public static boolean isRecordCall() {
        recordCallOn = SpUtils.getBoolean("key_record_call", false);
        return recordCallOn;
    }

    public static boolean is4kEnabled() {
        fourKEnabled = SpUtils.getBoolean("key_4k", false);
        return fourKEnabled;
    }

    public static boolean isSpeedPreview() {
        return SpUtils.getBoolean("key_speed_preview", false);
    }

    /**
     * Loads every stored setting for the device slot and pushes it to the hardware. The device name
     * is read first because every per-device storage key ends with deviceNames[slot]. Global settings
     * such as light, beep, mix and double click are shared by both slots, so loading one slot also
     * overwrites the shared static fields.
     */
    public synchronized static void loadDeviceSettings(int slot) {
        // Every later per-device read and write in this method depends on the name loaded here.
        loadDeviceName(slot);
        // The startup switch is sent as closed on each load, whatever was stored.
        DeviceController.getInstance().setStartupSwitch(PowerState.CLOSE, slot);
        lightLevel = getLightLevel();
        beepOn = isBeepOn();
        // getModeValue modes 1, 2 and 3 read the stored monitor level, reverb level and answer
        // type for this slot.
        monitorLevels[slot] = getModeValue(MODE_ON, slot);
        reverbLevels[slot] = getModeValue(2, slot);
        answerTypes[slot] = getModeValue(3, slot);
        soundEffects[slot] = getSoundEffect(slot);
        micEqs[slot] = getMicEq(slot);
        headsetEqs[slot] = getHeadsetEq(slot);
        autoCheckOn = isAutoCheck();
        devocalOn = isDevocal();
        mixOn = isMixOn();
        doubleClickMode = getDoubleClick();
        micOpens[slot] = isMikeOpen(slot);
        headsetOpens[slot] = isHeadsetOpen(slot);
        upAndDown = getUpAndDown();
        monitorSwitches[slot] = isMonitorSwitch(slot);
        // Writes the value just read back to storage and sends the device the inverted switch
        // state.
        setMonitorSwitchAt(monitorSwitches[slot], slot);
        DeviceController.getInstance().setMonitorVolume(monitorLevels[slot], slot);
        // The stored reverb level is a small step number; toReverbValue turns step 2 into 60
        // before it is sent.
        DeviceController.getInstance().setReverb(toReverbValue(reverbLevels[slot]), slot);
        DeviceController.getInstance().setAns(PowerState.fromCode(answerTypes[slot]), slot);
        // The sample rate is always sent as 48 kHz and is not stored.
        DeviceController.getInstance().setSampleRate(SampleRate.SAMPLE_RATE_48K, slot);
        DeviceController.getInstance().setVoiceType(VoiceType.fromValue(soundEffects[slot]), upAndDown, slot);
        // getMicEq is read again here, and setMicEqAt stores the index again and, for index 0,
        // rewrites the custom curve it just read.
        setMicEqAt(getMicEq(slot), getMicEffects(getMicEq(slot), slot), slot);
        setHeadsetEqAt(getHeadsetEq(slot), getHeadsetEffects(getHeadsetEq(slot), slot), slot);
        // setLightLevelAt also saves the level back under the shared light key.
        setLightLevelAt(lightLevel, slot);
        // The beep switch is sent without a slot, unlike the per-slot calls around it.
        DeviceController.getInstance().setBeepSwitch(beepOn ? PowerState.OPEN : PowerState.CLOSE);
        DeviceController.getInstance().setAutoCheck(autoCheckOn ? PowerState.OPEN : PowerState.CLOSE, slot);
        DeviceController.getInstance().setMix(mixOn ? PowerState.OPEN : PowerState.CLOSE, slot);
        DeviceController.getInstance().setDoubleClickEvent(doubleClickMode == 1 ? ButtonEvent.PLAYPAUSE_EVENT : ButtonEvent.PRESS_EVENT, slot);
        // The recorder bitrate is a single setting shared by both slots, so loading either slot
        // resets it.
        setMicBitrate(getMicBitrate());
        setDevocalAt(devocalOn, slot);
        // Runs last, after micOpens and headsetOpens for the slot have been loaded.
        refreshMicIcons(slot);
    }

    /**
     * While recording is busy, each connected slot gets the answer type; otherwise
     * pendingRecordCount is used directly as the slot, so it must be 0 or 1.
     */
    public static void applyAnswer(PowerState type) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    applyAnswerAt(type, slot);
                }
            }
        } else {
            applyAnswerAt(type, SWRecordService.pendingRecordCount);
        }
    }

    /**
     * A null type is ignored, so the cache, device and storage are left unchanged;
     * PowerState.fromCode can feed this from applyModeSetting.
     */
    public static void applyAnswerAt(PowerState type, int slot) {
        if (type == null) {
            return;
        }
        answerTypes[slot] = type.getValue();
        DeviceController.getInstance().setAns(type, slot);
        SpUtils.putInt("key_ans" + deviceNames[slot], answerTypes[slot]);
    }

    /**
     * Value 1 selects medium, 2 selects low, and any other value, 0 included, selects high; the
     * raw value is stored, so getMicBitrate returns it unchanged.
     */
    public static void setMicBitrate(int value) {
        micBitrate = value;
        if (value == 1) {
            RecordManager.getInstance().setCodeRate(Bitrate.MEDIUM_BITRATE);
        } else if (value == 2) {
            RecordManager.getInstance().setCodeRate(Bitrate.LOW_BITRATE);
        } else {
            RecordManager.getInstance().setCodeRate(Bitrate.HIGH_BITRATE);
        }
        SpUtils.putInt("key_mic_bitrate", value);
    }

    /**
     * Only the cache and storage change; the recorder is not told here.
     */
    public static void setAudioType(RecordConfig.AudioType type) {
        audioType = type;
        SpUtils.putInt("key_audio_format", type.getValue());
    }

    /**
     * While recording is busy, only connected slots are changed; otherwise both slots are sent the
     * setting whether or not a device is connected.
     */
    public static void setAutoCheckAll(boolean enabled) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setAutoCheckAt(enabled, slot);
                }
            }
        } else {
            setAutoCheckAt(enabled, 0);
            setAutoCheckAt(enabled, 1);
        }
    }

    /**
     * The auto-check key is shared, so setting one slot changes the stored value that
     * loadDeviceSettings applies to both.
     */
    public static void setAutoCheckAt(boolean enabled, int slot) {
        autoCheckOn = enabled;
        SpUtils.putBoolean("key_auto_check", enabled);
        DeviceController.getInstance().setAutoCheck(enabled ? PowerState.OPEN : PowerState.CLOSE, slot);
    }

    public static void setBeautyLevel(int level) {
        beautyLevelValue = level;
        SpUtils.putInt("key_beauty_level", level);
    }

    /**
     * Sent to both slots unconditionally, without checking connection or recording state.
     */
    public static void setBeepState(boolean enabled) {
        beepOn = enabled;
        SpUtils.putBoolean("key_beep_state", enabled);
        DeviceController.getInstance().setBeepState(enabled ? PowerState.OPEN : PowerState.CLOSE, 0);
        DeviceController.getInstance().setBeepState(enabled ? PowerState.OPEN : PowerState.CLOSE, 1);
    }

    public static void setDevocalAll(boolean enabled) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setDevocalAt(enabled, slot);
                }
            }
        } else {
            setDevocalAt(enabled, 0);
            setDevocalAt(enabled, 1);
        }
    }

    /**
     * The mode sent is the opposite of the flag: enabled sends NORMAL_CLOSE and disabled sends
     * NORMAL_OPEN; the stored key is shared by both slots.
     */
    public static void setDevocalAt(boolean enabled, int slot) {
        devocalOn = enabled;
        KaraokeMode karaokeMode;
        if (enabled) {
            karaokeMode = KaraokeMode.NORMAL_CLOSE;
        } else {
            karaokeMode = KaraokeMode.NORMAL_OPEN;
        }
        DeviceController.getInstance().setKaraokeMode(karaokeMode, slot);
        SpUtils.putBoolean("key_devocal", enabled);
    }

    public static void setDoubleClickAll(int mode) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setDoubleClickAt(mode, slot);
                }
            }
        } else {
            setDoubleClickAt(mode, 0);
            setDoubleClickAt(mode, 1);
        }
    }

    /**
     * Mode 1 maps the double click to play/pause; every other value maps it to a press event.
     */
    public static void setDoubleClickAt(int mode, int slot) {
        doubleClickMode = mode;
        DeviceController.getInstance().setDoubleClickEvent(mode == 1 ? ButtonEvent.PLAYPAUSE_EVENT : ButtonEvent.PRESS_EVENT, slot);
        SpUtils.putInt("key_double_click", mode);
    }

    public static void setMirror(boolean enabled) {
        mirrorOn = enabled;
        SpUtils.putBoolean("key_mirror", enabled);
    }

    public static void setGridsOn(boolean enabled) {
        gridsOn = enabled;
        SpUtils.putBoolean("key_grids", enabled);
    }

    /**
     * While recording is busy, each connected slot gets the curve; otherwise only the slot held in
     * pendingRecordCount does.
     */
    public static void setHeadsetEqAll(int index, int[] gains) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setHeadsetEqAt(index, gains, slot);
                }
            }
        } else {
            setHeadsetEqAt(index, gains, SWRecordService.pendingRecordCount);
        }
    }

    /**
     * The index is stored before the length check, so an array shorter than six still changes the
     * saved selection but sends nothing to the device; elements past the sixth are ignored.
     */
    public static void setHeadsetEqAt(int index, int[] gains, int slot) {
        headsetEqs[slot] = index;
        SpUtils.putInt("key_headset_eq" + deviceNames[slot], index);
        if (gains.length < 6) {
            return;
        }
        // Index 0 is the user's custom curve
        if (index == 0) {
            SpUtils.putIntArray("key_headset_eq_custom" + deviceNames[slot], gains);
        }
        // gains[0] is the master gain and gains[1] to gains[5] are bands 1 to 5, the same order
        // the presets use.
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND_MASTER_G, gains[0], slot);
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND1_G, gains[1], slot);
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND2_G, gains[2], slot);
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND3_G, gains[3], slot);
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND4_G, gains[4], slot);
        DeviceController.getInstance().setHeadsetEqBand(BandGain.BAND5_G, gains[5], slot);
    }

    public static void setHeadsetOpenAll(boolean enabled) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setHeadsetOpenAt(enabled, slot);
                }
            }
        } else {
            setHeadsetOpenAt(enabled, SWRecordService.pendingRecordCount);
        }
    }

    /**
     * Stores the flag per device, then refreshes the icon from both this flag and the cached mic
     * flag.
     */
    public static void setHeadsetOpenAt(boolean enabled, int slot) {
        headsetOpens[slot] = enabled;
        SpUtils.putBoolean("key_headset_open" + deviceNames[slot], enabled);
        refreshMicIcons(slot);
    }

    /**
     * Same slot choice as setAutoCheckAll: connected slots while busy, otherwise both slots.
     */
    public static void setLightLevelAll(int level) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setLightLevelAt(level, slot);
                }
            }
        } else {
            setLightLevelAt(level, 0);
            setLightLevelAt(level, 1);
        }
    }

    /**
     * The model check is a substring test on one long string, so a model name that is part of a
     * listed entry also matches, for example "SM-G973" inside "SM-G9730". Listed models default to
     * 2 (low) and others to 0 (high); a stored value always wins.
     */
    public static int getMicBitrate() {
        // The listed phone models default to the low bitrate
        if ("SM-G9700, SM-G970N, SM-G9700, SM-G9708, SM-G970U, SM-G970U1, SM-G970W, SM-N9750, SM-N975C, SM-N975U, SM-N975U1, SM-N975W, SM-N975F, SM-N976B, SM-N976N, SM-N9760, SM-N976Q, SM-N976V, SM-N976U, SC-02K, SCV38, SM-G960F, SM-G960N, SM-G9600, SM-G9608, SM-G960W, SM-G960U, SM-G960U1,, SC-03K, SCV39, SM-G965F, SM-G965N, SM-G9650, SM-G965W, SM-G965U, SM-G965U1,, SC-03L, SCV41, SM-G973F, SM-G973N, SM-G9730, SM-G9738, SM-G973C, SM-G973U, SM-G973U1, SM-G973W, SM-G977B, SM-G977N, SM-G977P, SM-G977T, SM-G977U, SC-04L, SCV42, SM-G975F, SM-G975N, SM-G9750, SM-G9758, G975U, G975U1, G975W, SC-05L".contains(Build.MODEL)) {
            micBitrate = SpUtils.getInt("key_mic_bitrate", 2);
        } else {
            micBitrate = SpUtils.getInt("key_mic_bitrate", 0);
        }
        return micBitrate;
    }

    /**
     * Level 0 and any value other than 1 or 2 give twinkle, 1 gives breathing, 2 gives close; the
     * level is stored under one shared key for both slots.
     */
    public static void setLightLevelAt(int level, int slot) {
        lightLevel = level;
        LedState ledState = LedState.TWINKLE;
        if (level != 0) {
            if (level == 1) {
                ledState = LedState.BREATHING;
            } else if (level == 2) {
                ledState = LedState.CLOSE;
            }
        }
        DeviceController.getInstance().setLedState(ledState, slot);
        SpUtils.putInt("key_light_state", level);
    }

    /**
     * Falls back to stored value 1 when no format has been saved.
     */
    public static RecordConfig.AudioType getAudioType() {
        audioType = RecordConfig.AudioType.fromValue(SpUtils.getInt("key_audio_format", 1));
        return audioType;
    }

    public static void setMicEqAll(int index, int[] gains) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setMicEqAt(index, gains, slot);
                }
            }
        } else {
            setMicEqAt(index, gains, SWRecordService.pendingRecordCount);
        }
    }

    /**
     * A stored value outside 0 to 2 falls outside the label array and throws.
     */
    public static int getAudioTypeStringRes() {
        return AUDIO_TYPE_STRING_RES[getAudioType().getValue()];
    }

    /**
     * Works like setHeadsetEqAt on the mic side: the index is stored first, a short array stops
     * before any gain is sent, and only index 0 saves the array as the custom curve.
     */
    public static void setMicEqAt(int index, int[] gains, int slot) {
        micEqs[slot] = index;
        SpUtils.putInt("key_mic_eq" + deviceNames[slot], index);
        if (gains.length < 6) {
            return;
        }
        // Index 0 is the user's custom curve
        if (index == 0) {
            SpUtils.putIntArray("key_mic_eq_custom" + deviceNames[slot], gains);
        }
        DeviceController.getInstance().setMicEqBand(BandGain.BAND_MASTER_G, gains[0], slot);
        DeviceController.getInstance().setMicEqBand(BandGain.BAND1_G, gains[1], slot);
        DeviceController.getInstance().setMicEqBand(BandGain.BAND2_G, gains[2], slot);
        DeviceController.getInstance().setMicEqBand(BandGain.BAND3_G, gains[3], slot);
        DeviceController.getInstance().setMicEqBand(BandGain.BAND4_G, gains[4], slot);
        DeviceController.getInstance().setMicEqBand(BandGain.BAND5_G, gains[5], slot);
    }

    public static boolean isAutoCheck() {
        autoCheckOn = SpUtils.getBoolean("key_auto_check", false);
        return autoCheckOn;
    }

    /**
     * While busy, each connected slot is changed; otherwise only the slot in pendingRecordCount,
     * which must be 0 or 1.
     */
    public static void setMikeOpenAll(boolean enabled) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setMikeOpenAt(enabled, slot);
                }
            }
        } else {
            setMikeOpenAt(enabled, SWRecordService.pendingRecordCount);
        }
    }

    public static int getBeautyLevel() {
        beautyLevelValue = SpUtils.getInt("key_beauty_level", 1);
        return beautyLevelValue;
    }

    /**
     * Saving the flag is followed by an icon refresh that combines it with the cached headset
     * flag.
     */
    public static void setMikeOpenAt(boolean enabled, int slot) {
        micOpens[slot] = enabled;
        SpUtils.putBoolean("key_mike_open" + deviceNames[slot], micOpens[slot]);
        refreshMicIcons(slot);
    }

    /**
     * Falls back to false, while the cached field starts as true.
     */
    public static boolean isBeepOn() {
        beepOn = SpUtils.getBoolean("key_beep_state", false);
        return beepOn;
    }

    public static void setMixAll(boolean enabled) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setMixAt(enabled, slot);
                }
            }
        } else {
            setMixAt(enabled, 0);
            setMixAt(enabled, 1);
        }
    }

    public static boolean isDevocal() {
        devocalOn = SpUtils.getBoolean("key_devocal", false);
        return devocalOn;
    }

    /**
     * The mix key is shared by both slots; only the device call is per slot.
     */
    public static void setMixAt(boolean enabled, int slot) {
        mixOn = enabled;
        SpUtils.putBoolean("key_mix", enabled);
        DeviceController.getInstance().setMix(enabled ? PowerState.OPEN : PowerState.CLOSE, slot);
    }

    /**
     * Falls back to 1, which setDoubleClickAt maps to play/pause.
     */
    public static int getDoubleClick() {
        doubleClickMode = SpUtils.getInt("key_double_click", MODE_ON);
        return doubleClickMode;
    }

    /**
     * Mode 0 sets the phone's media volume, 1 the monitor level, 2 the reverb level, 3 the answer
     * type via PowerState.fromCode; any other mode does nothing. getModeValue reads the same modes
     * back.
     */
    public static void applyModeSetting(int mode, int value) {
        if (mode == 0) {
            SystemUtils.setVolume(value);
        } else if (mode == MODE_ON) {
            setMonitorAll(value);
        } else if (mode == 2) {
            setReverbAll(value);
        } else if (mode == 3) {
            applyAnswer(PowerState.fromCode(value));
        }
    }

    /**
     * Falls back to index 1, the flat preset.
     */
    public static int getHeadsetEq(int slot) {
        headsetEqs[slot] = SpUtils.getInt("key_headset_eq" + deviceNames[slot], MODE_ON);
        return headsetEqs[slot];
    }

    /**
     * Busy recording reaches each connected slot; otherwise only the pendingRecordCount slot.
     */
    public static void setMonitorAll(int level) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setMonitorAt(level, slot);
                }
            }
        } else {
            setMonitorAt(level, SWRecordService.pendingRecordCount);
        }
    }

    public static boolean isHeadsetOpen(int slot) {
        headsetOpens[slot] = SpUtils.getBoolean("key_headset_open" + deviceNames[slot], false);
        return headsetOpens[slot];
    }

    /**
     * The level is clamped before it is cached, sent and stored, so 130 becomes 100 and -5 becomes
     * 0.
     */
    public static void setMonitorAt(int level, int slot) {
        monitorLevels[slot] = clamp(level);
        DeviceController.getInstance().setMonitorVolume(monitorLevels[slot], slot);
        SpUtils.putInt("key_monitor" + deviceNames[slot], monitorLevels[slot]);
    }

    /**
     * The fallback is the current cached value, so with nothing stored the result is whatever was
     * last cached, 1 at start.
     */
    public static int getLightLevel() {
        lightLevel = SpUtils.getInt("key_light_state", lightLevel);
        return lightLevel;
    }

    /**
     * Storage keeps the flag as given, while the device receives the inverted state.
     */
    public static void setMonitorSwitchAt(boolean enabled, int slot) {
        monitorSwitches[slot] = enabled;
        SpUtils.putBoolean("key_monitor_switch" + deviceNames[slot], enabled);
        // The device takes the inverted switch state
        DeviceController.getInstance().setMonitorSwitch(enabled ? PowerState.CLOSE : PowerState.OPEN, slot);
    }

    /**
     * Index 0 reads the saved custom curve for this slot, indexes 1 to 6 return the matching
     * preset, and any other index falls back to the flat preset 1.
     */
    public static int[] getMicEffects(int index, int slot) {
        switch (index) {
            case 0:
                return SpUtils.getIntArray("key_mic_eq_custom" + deviceNames[slot], 6);
            case 1:
                return EQ_PRESET_1;
            case 2:
                return EQ_PRESET_2;
            case 3:
                return EQ_PRESET_3;
            case 4:
                return EQ_PRESET_4;
            case 5:
                return EQ_PRESET_5;
            case 6:
                return EQ_PRESET_6;
            default:
                return EQ_PRESET_1;
        }
    }

    public static void setPreviewFrameRate(int frameRate) {
        SpUtils.putInt("key_camera_preview_frame_rate", frameRate);
    }

    /**
     * Falls back to index 1, the flat preset, when nothing is stored for this device.
     */
    public static int getMicEq(int slot) {
        micEqs[slot] = SpUtils.getInt("key_mic_eq" + deviceNames[slot], MODE_ON);
        return micEqs[slot];
    }

    public static void setRecordCall(boolean enabled) {
        recordCallOn = enabled;
        SpUtils.putBoolean("key_record_call", enabled);
    }

    /**
     * Falls back to true, unlike the headset flag, which falls back to false.
     */
    public static boolean isMikeOpen(int slot) {
        micOpens[slot] = SpUtils.getBoolean("key_mike_open" + deviceNames[slot], true);
        return micOpens[slot];
    }

    public static void setResolution(int index) {
        resolutionIndex = index;
        SpUtils.putInt("key_resolution", index);
    }

    /**
     * Mode 0 reads the phone's current volume; mode 1 the monitor level, default 70; mode 2 the
     * reverb step, default 0; mode 3 the answer type, default 1; any other mode returns 0.
     */
    public static int getModeValue(int mode, int slot) {
        if (mode == 0) {
            return SystemUtils.getCurrentVolume();
        } else if (mode == MODE_ON) {
            return SpUtils.getInt("key_monitor" + deviceNames[slot], 70);
        } else if (mode == 2) {
            return SpUtils.getInt("key_reverber" + deviceNames[slot], 0);
        } else if (mode != 3) {
            return 0;
        } else {
            return SpUtils.getInt("key_ans" + deviceNames[slot], MODE_ON);
        }
    }

    /**
     * While busy, connected slots get the level; otherwise only the pendingRecordCount slot.
     */
    public static void setReverbAll(int level) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setReverbAt(level, slot);
                }
            }
        } else {
            setReverbAt(level, SWRecordService.pendingRecordCount);
        }
    }

    public static boolean isMonitorSwitch(int slot) {
        monitorSwitches[slot] = SpUtils.getBoolean("key_monitor_switch" + deviceNames[slot], false);
        return monitorSwitches[slot];
    }

    /**
     * The device receives the converted value while storage keeps the raw step, so level 5 sends
     * 100 and stores 5; clamping does not change toReverbValue output, which is already 0 to 100.
     */
    public static void setReverbAt(int level, int slot) {
        int reverbValue = toReverbValue(level);
        DeviceController.getInstance().setReverb(clamp(reverbValue), slot);
        reverbLevels[slot] = level;
        SpUtils.putInt("key_reverber" + deviceNames[slot], reverbLevels[slot]);
    }

    public static boolean isMixOn() {
        mixOn = SpUtils.getBoolean("key_mix", true);
        return mixOn;
    }

    /**
     * Must run before any per-device key is built for this slot.
     */
    public static void loadDeviceName(int slot) {
        deviceNames[slot] = DeviceController.getInstance().getDeviceName(slot);
    }

    public static int getPreviewFrameRate() {
        return SpUtils.getInt("key_camera_preview_frame_rate", 30);
    }

    public static void setSpeedPreview(boolean enabled) {
        SpUtils.putBoolean("key_speed_preview", enabled);
    }

    public static int getResolution() {
        resolutionIndex = SpUtils.getInt("key_resolution", RecordConfig.Resolution.RESOLUTION_1080P.getValue());
        return resolutionIndex;
    }

    /**
     * Ignores recording state and skips any slot that is not connected or whose name has not been
     * loaded yet.
     */
    public static void setUpAndDownAll(int value) {
        for (int slot = 0; slot < 2; slot++) {
            if (DeviceController.getInstance().isConnected(slot) && deviceNames[slot] != null) {
                setUpAndDownAt(value, slot);
            }
        }
    }

    /**
     * A stored value outside 0 to 3 makes the index fall outside the label array and throws.
     */
    public static int getResolutionStringRes() {
        // The labels run 540P to 4K, while the Resolution values run from 4K (0) to 540P (3).
        return RESOLUTION_STRING_RES[3 - getResolution()];
    }

    /**
     * The value is saved before setVoiceTypeAt runs, because that method reads it back from
     * storage; the slot's stored sound effect is re-sent with the new value.
     */
    public static void setUpAndDownAt(int value, int slot) {
        upAndDown = value;
        SpUtils.putInt("key_up_and_down", value);
        setVoiceTypeAt(getSoundEffect(slot), slot);
    }

    public static void setVideoBitrate(VideoBitrate bitrate) {
        videoBitrate = bitrate;
        SpUtils.putInt("key_video_bitrate", bitrate.value);
    }

    public static int[] getHeadsetEffects(int index, int slot) {
        switch (index) {
            case 0:
                return SpUtils.getIntArray("key_headset_eq_custom" + deviceNames[slot], 6);
            case 1:
                return EQ_PRESET_1;
            case 2:
                return EQ_PRESET_2;
            case 3:
                return EQ_PRESET_3;
            case 4:
                return EQ_PRESET_4;
            case 5:
                return EQ_PRESET_5;
            case 6:
                return EQ_PRESET_6;
            default:
                return EQ_PRESET_1;
        }
    }

    /**
     * Busy recording reaches every connected slot; otherwise only the pendingRecordCount slot.
     */
    public static void setVoiceTypeAll(int value) {
        if (SWRecordService.isRecordingBusy) {
            for (int slot = 0; slot < 2; slot++) {
                if (DeviceController.getInstance().isConnected(slot)) {
                    setVoiceTypeAt(value, slot);
                }
            }
        } else {
            setVoiceTypeAt(value, SWRecordService.pendingRecordCount);
        }
    }

    public static int getUpAndDown() {
        upAndDown = SpUtils.getInt("key_up_and_down", 0);
        return upAndDown;
    }

    /**
     * The up/down value is read from storage at this point, not from the cached field.
     */
    public static void setVoiceTypeAt(int value, int slot) {
        soundEffects[slot] = value;
        DeviceController.getInstance().setVoiceType(VoiceType.fromValue(value), getUpAndDown(), slot);
        SpUtils.putInt("key_sound_effect" + deviceNames[slot], value);
    }

    /**
     * The high setting reads a stored per-resolution override with its own default; medium and low
     * are fixed values. For example, 4K at medium returns 38000000. Storage is read up to twice
     * per call. Any other resolution returns 100000000, and a null resolution throws
     * NullPointerException at the switch.
     */
    public static int getVideoBitrate(RecordConfig.Resolution resolution) {
        switch (resolution) {
            case RESOLUTION_1080P:
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_HIGH) {
                    return SpUtils.getInt("key_video_bitrate_1080p", 100000000);
                }
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_MEDIUM) {
                    return 15000000;
                }
                return 10000000;
            case RESOLUTION_4K:
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_HIGH) {
                    return SpUtils.getInt("key_video_bitrate_4k", 120000000);
                }
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_MEDIUM) {
                    return 38000000;
                }
                return 13000000;
            case RESOLUTION_540P:
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_HIGH) {
                    return SpUtils.getInt("key_video_bitrate_540p", 25000000);
                }
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_MEDIUM) {
                    return 3750000;
                }
                return 1250000;
            case RESOLUTION_720P:
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_HIGH) {
                    return SpUtils.getInt("key_video_bitrate_720p", 100000000);
                }
                if (getVideoBitrateSetting() == VideoBitrate.BITRATE_MEDIUM) {
                    return 9000000;
                }
                return 3000000;
            default:
                return 100000000;
        }
    }

    /**
     * Falls back to stored value 1, which fromValue maps to medium.
     */
    public static VideoBitrate getVideoBitrateSetting() {
        videoBitrate = VideoBitrate.fromValue(SpUtils.getInt("key_video_bitrate", 1));
        return videoBitrate;
    }

    /**
     * Keeps a level within 0 to 100.
     */
    private static int clamp(int level) {
        if (level > 100) {
            return 100;
        }
        if (level < 0) {
            return 0;
        }
        return level;
    }

    /**
     * Step 0 gives 0, 1 gives 30, 2 gives 60, and any other step, negative ones included, gives
     * 100.
     */
    public static int toReverbValue(int level) {
        if (level == 0) {
            return 0;
        }
        if (level == MODE_ON) {
            return 30;
        }
        if (level == 2) {
            return 60;
        }
        return 100;
    }

    /**
     * The value field is what setVideoBitrate stores and fromValue reads back.
     */
    public enum VideoBitrate {
        BITRATE_HIGH(0),
        BITRATE_MEDIUM(1),
        BITRATE_LOW(2);

        private int value;

        private VideoBitrate(int value) {
            this.value = value;
        }

        /**
         * 0 gives high, 1 medium, 2 low, and any other stored value gives high.
         */
        public static VideoBitrate fromValue(int value) {
            if (value != 0) {
                if (value == MODE_ON) {
                    return BITRATE_MEDIUM;
                }
                return value == 2 ? BITRATE_LOW : BITRATE_HIGH;
            }
            return BITRATE_HIGH;
        }
    }



    /**
     * The record settings in use, as one line: frame size, resolution, video bitrate, audio type.
     */
    public static String getCurrentConfig() {
        // The video bitrate part prints the enum constant name, such as BITRATE_MEDIUM, because
        // the enum does not override toString; the audio format falls back to TYPE_WAV's value
        // here.
        return RecordConfig.getFrameSize().getValue() + "," + getResolution() + "," + getVideoBitrateSetting()
                + "," + SpUtils.getInt("key_audio_format", RecordConfig.AudioType.TYPE_WAV.getValue());
    }

    /**
     * Kept so that the last record settings survive the app being killed during a take.
     */
    public static void saveConfig(String config) {
        // Written under its own key; no method here reads it back.
        SpUtils.putString("key_record_config", config);
    }

    /**
     * Whether the camera takes 4K, which is4kEnabled reads.
     */
    public static void set4KSupported(boolean supported) {
        // Writes the same key that is4kEnabled reads and caches.
        SpUtils.putBoolean("key_4k", supported);
    }
}
