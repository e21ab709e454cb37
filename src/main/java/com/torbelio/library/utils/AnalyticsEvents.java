/*
 * Turns app and device actions into named analytics events and sends them through MobclickAgent.
 * Most public report methods pass one fixed event key to one of three private senders: key only,
 * key plus one string label, or key plus a string map of attributes. The recording reports first
 * read the current mixer, effect, camera and device state from SelectItemLists and other
 * singletons, and turn indexes into readable strings. They then hand everything to a builder that
 * fills the map, adding second-channel fields only when TWS mode is reported. The session-timing
 * methods and initUmeng call the SDK directly instead of sending events.
 */
package com.torbelio.library.utils;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.torbelio.cameraview.FocusLockState;
import com.torbelio.voice.mobile.base.AbsRecordActivity;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.SystemUtils;
import com.solvifen.swiss.device.DeviceController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static and the class keeps no state of its own, so every report reads the
 * settings fresh at the moment it is called.
 */
public class AnalyticsEvents {

    /**
     * 手机横屏方式
     *
     * @param mode 横屏模式
     */
    public static void reportVideoLandscapeMode(Context context, String mode) {
        // The mode string is sent unchanged as the event label, so the wording is whatever the
        // caller passes.
        sendEvent(context, "event_video_landscape_mode", mode);
    }

    /**
     * 视频切换前后镜头
     *
     * @param lens 维度1 lens(String) : 镜头("back","front")
     */
    public static void reportRecordSwitchLens(Context context, String lens) {
        // The label is passed through unchanged; reportRecordVideoMike reports the lens with the
        // words "back" and "front", so using the same words keeps the two events comparable.
        sendEvent(context, "event_record_switch_lens", lens);
    }

    /**
     * 锁定视频对焦
     */
    public static void reportRecordLockFocus(Context context) {
        // Key-only event: it carries no label and no attributes.
        sendSimpleEvent(context, "event_record_lock_focus");
    }

    /**
     * Sends the key with the whole map as event attributes; every builder in this class creates a
     * fresh map per call, so no attribute carries over from one event to the next.
     */
    private static void sendEventWithMap(Context context, String key, HashMap<String, String> value) {
        MobclickAgent.onEvent(context, key, value);
    }

    /**
     * 切换麦克风音效
     */
    public static void reportRecordSwitchMikeEq(Context context, int eq_0_index) {
        // The raw index is converted by the EQ naming switch before sending, for example 2 is sent
        // as "Bass", and an index without a case is sent as "Custom".
        sendEvent(context, "event_record_switch_mike_eq", describeEqPreset(eq_0_index));
    }

    // 音效序号转为上报字符串
    private static String describeEqPreset(int index) {
        // Only indexes 2 to 6 have names; 0, 1, negatives and anything above 6 all fall to
        // "Custom". Example: 5 gives "Clear", 7 gives "Custom". The recording reports use this
        // same switch for both mic EQ and earphone EQ.
        switch (index){
            case 4:  // 美化
                return "Beautify";
            case 6:  // 加柔
                return "Soft";
            case 2:  // 低音
                return "Bass";
            case 5:  // 清晰
                return "Clear";
            case 3:  // 高音
                return "Treble";
            default:
                return "Custom";
        }
    }

    /**
     * 切换音源
     *
     * @param source 音源
     */
    public static void reportRecordSwitchMusicMix(Context context, String source) {
        sendEvent(context, "event_record_switch_music_mix", source);
    }

    /**
     * 音源混音设置页面调整音量
     *
     * @param values 音量值
     */
    public static void reportRecordAdjustMusicMixValue(Context context, String values) {
        // The volume arrives already formatted as a string and is sent as-is; no range check or
        // conversion happens here.
        sendEvent(context, "event_record_adjust_music_mix_value", values);
    }

    /**
     * 耳机返听调整音量
     *
     * @param values 返听音量值
     */
    public static void reportRecordAdjustMonitorValue(Context context, String values) {
        sendEvent(context, "event_record_adjust_monitor_value", values);
    }

    /**
     * 统计时长
     */
    public static void reportPause(Context context) {
        // MobclickAgent measures durations between onResume and onPause, so each call here should
        // follow a matching reportResume for the same context.
        MobclickAgent.onPause(context);
    }

    /**
     * 统计时长
     */
    public static void reportResume(Context context) {
        // Starts the timed span that the next reportPause for the same context closes.
        MobclickAgent.onResume(context);
    }

    /**
     * 选择手动升级Ota
     */
    public static void reportOtaUpgradeManualCheck(Context context) {
        sendSimpleEvent(context, "event_ota_upgrade_manual_check");
    }

    /**
     * 设备ota升级弹窗
     *
     * @param upgrade_type 升级方式
     */
    public static void reportOtaUpgradeWindow(Context context, String upgrade_type) {
        // The upgrade type is sent as the label; reportAppUpgradeWindow uses the same pattern for
        // app upgrades under its own key.
        sendEvent(context, "event_ota_upgrade_window", upgrade_type);
    }

    /**
     * 设备升级成功
     */
    public static void reportOtaUpgradeSuccess(Context context) {
        sendSimpleEvent(context, "event_ota_upgrade_success");
    }

    /**
     * 设备提示音
     *
     * @param device_prompt_tone 提示音设置
     */
    public static void reportDevicePromptTone(Context context, String device_prompt_tone) {
        // The tone setting is forwarded as a single label with no validation.
        sendEvent(context, "event_device_prompt_tone", device_prompt_tone);
    }

    /**
     * 给应用评分
     */
    public static void reportRatingApp(Context context) {
        sendSimpleEvent(context, "event_rating_app");
    }

    /**
     * 设置录音灯
     *
     * @param record_light_state 录音灯状态
     */
    public static void reportDeviceRecordLight(Context context, String record_light_state) {
        // The light state string is sent unchanged; its wording is decided by the caller.
        sendEvent(context, "event_device_record_light", record_light_state);
    }

    /**
     * 录音模式上报
     */
    public static void reportRecordModel(Context context) {
        // Both mics' states are read even when only the first will be reported, so SelectItemLists
        // is queried for index 1 in single mode too.
        boolean isTwsMode = DeviceController.getInstance().isConnected(1);
        String mic0_wow_state = SelectItemLists.isMikeOpen(0) ? "open" : "close";
        String mic0_external_channel_state = SelectItemLists.isHeadsetOpen(0) ? "open" : "close";
        String mic1_wow_state = SelectItemLists.isMikeOpen(1) ? "open" : "close";
        String mic1_external_channel_state = SelectItemLists.isHeadsetOpen(1) ? "open" : "close";
        // TWS mode sends four attributes under one key; otherwise only the index-0 pair is sent
        // under a different key, so the two cases show up as separate events.
        if (isTwsMode) {
            //tws模式
            reportRecordModelTws(context, mic0_wow_state, mic0_external_channel_state, mic1_wow_state, mic1_external_channel_state);
        } else {
            //单耳模式，只上报主麦
            reportRecordModelSingle(context, mic0_wow_state, mic0_external_channel_state);
        }
    }

    /**
     * 立体声模式（tws）声道上报
     *  @param mic0_wow_state           主麦 wow麦克风状态 open 打开 close 关闭
     *  @param mic0_external_channel_state  主麦 外接麦克风状态  open 打开 close 关闭
     * @param mic1_wow_state             副麦 wow麦克风状态 open 打开 close 关闭
     * @param mic1_external_channel_state 副麦 外接麦克风状态  open 打开 close 关闭
     */
    private static void reportRecordModelTws(Context context, String mic0_wow_state, String mic0_external_channel_state, String mic1_wow_state, String mic1_external_channel_state) {
        // Keys carry a _0/_1 suffix, while the single-mode event uses the same names without a
        // suffix, so the two events have to be read separately.
        HashMap<String, String> map = new HashMap<>();

        map.put("wow_mic_0", mic0_wow_state);
        map.put("external_mic_0", mic0_external_channel_state);
        map.put("wow_mic_1", mic1_wow_state);
        map.put("external_mic_1", mic1_external_channel_state);
        sendEventWithMap(context, "event_record_model_tws", map);
    }

    /**
     * 单声道模式上报
     *
     * @param mic0_wow_state           wow麦克风状态 open 打开 close 关闭
     * @param mic0_external_channel_state 外接麦克风状态  open 打开 close 关闭
     */
    private static void reportRecordModelSingle(Context context, String mic0_wow_state, String mic0_external_channel_state) {
        HashMap<String, String> map = new HashMap<>();

        // Only the main mic's two states are kept; index-1 values computed by the caller are
        // discarded.
        map.put("wow_mic", mic0_wow_state);
        map.put("external_mic", mic0_external_channel_state);
        sendEventWithMap(context, "event_record_model_single", map);
    }

    /**
     * 重置混音设置
     *
     * @param reset_state(String) 重置状态
     */
    public static void reportRecordResetEq(Context context, String reset_state) {
        // The reset state is forwarded as the label without interpretation.
        sendEvent(context, "event_record_reset_eq", reset_state);
    }

    /**
     * 调整混响/气氛
     *
     * @param reverb(String) : 混响值
     */
    public static void reportRecordAdjustReverbValue(Context context, String reverb) {
        // The reverb value arrives as a string and is sent unchanged.
        sendEvent(context, "event_record_adjust_reverb_value", reverb);
    }

    /**
     * 音频分享
     */
    public static void reportClipsAudioShare(Context context) {
        sendSimpleEvent(context, "event_clips_audio_share");
    }

    /**
     * 视频分享
     */
    public static void reportClipsVideoShare(Context context) {
        sendSimpleEvent(context, "event_clips_video_share");
    }

    /**
     * 快照消除原声
     *
     * @param state 快照消除原声状态
     */
    public static void reportDeviceEliminateOriginal(Context context, String state) {
        // The event key carries a "_by_snap" suffix that the method name lacks, so searches for
        // this event must use the key string.
        sendEvent(context, "event_device_eliminate_original_by_snap", state);
    }

    /**
     * 蓝牙发送失败
     */
    public static void reportBluetoothSocketError(Context context) {
        sendSimpleEvent(context, "event_blue_tooth_socket_error");
    }

    /**
     * Key plus one string label, used by every report that has exactly one value.
     */
    private static void sendEvent(Context context, String key, String value) {
        MobclickAgent.onEvent(context, key, value);
    }

    /**
     * 同意协议
     */
    public static void reportAgreement(Context context) {
        sendSimpleEvent(context, "event_agreement");
    }

    /**
     * 提交意见反馈
     */
    public static void reportSubmitFeedback(Context context) {
        sendSimpleEvent(context, "event_submit_feedback");
    }

    /**
     * 调整降噪值
     *
     * @param value:降噪值
     */
    public static void reportRecordAdjustDenoiseValue(Context context, String value) {
        // The denoise value is forwarded as a preformatted string.
        sendEvent(context, "event_record_adjust_denoise_value", value);
    }

    /**
     * 设备音调
     *
     * @param value:音调值
     */
    public static void reportDeviceToneValue(Context context, String value) {
        sendEvent(context, "event_device_tone_value", value);
    }

    /**
     * 选择APP 手动升级
     */
    public static void reportAppUpgradeManualCheck(Context context) {
        sendSimpleEvent(context, "event_app_upgrade_manual_check");
    }

    /**
     * 视频库进入编辑页面,选择删除菜单
     */
    public static void reportVideoDelete(Context context) {
        sendSimpleEvent(context, "event_video_delete");
    }

    /**
     * App升级弹窗
     *
     * @param upgrade_type 升级方式
     */
    public static void reportAppUpgradeWindow(Context context, String upgrade_type) {
        // Same shape as reportOtaUpgradeWindow, but counted under the app-upgrade key.
        sendEvent(context, "event_app_upgrade_window", upgrade_type);
    }

    /**
     * 视频进入编辑页,选择导出菜单
     */
    public static void reportVideoExportToAlbum(Context context) {
        sendSimpleEvent(context, "event_video_export_to_album");
    }

    /**
     * 音频库进入编辑页面,选择删除菜单
     */
    public static void reportAudioDelete(Context context) {
        sendSimpleEvent(context, "event_audio_delete");
    }

    /**
     * 录制视频上报
     */
    public static void reportRecordVideoMike(Context context) {
        // Every field is read at the time of this call, so the snapshot matches the recording only
        // if the call is made when recording starts.
        boolean isTwsMode = DeviceController.getInstance().isConnected(1);//true 双耳模式 false 单耳
        // Country and language both come from the default locale, for example "CN" and "zh" for a
        // Chinese locale in China.
        String region = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed to GMT+08 rather than the device zone, so an instant at 00:30 UTC is
        // always reported as 08:30 on the same date, wherever the phone is.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String startTime = format.format(new Date());

        // The lens comes from a static flag on the record activity, so it reflects whatever camera
        // that activity last recorded there.
        boolean lensCamera = AbsRecordActivity.isBackCamera;  // true 为后置摄像头
        String lens = lensCamera ? "back" : "front";
        // Unlike the open/close flags, focus lock is reported as "是" or "否".
        String lock_focus = FocusLockState.get(context).isFocusLocked() ? "是" : "否";

        //16:9(FRAME_16_9)或4:3(FRAME_4_3)或 1:1(FRAME_1_1)
        final RecordConfig.FrameSize frameSize = RecordConfig.getFrameSize();
        // Anything other than 1:1 and 4:3, a null frame size included, is reported as "16:9".
        String aspect_ratio = frameSize == RecordConfig.FrameSize.FRAME_1_1 ? "1:1" : frameSize == RecordConfig.FrameSize.FRAME_4_3 ? "4:3" : "16:9";
        final int resolution = SelectItemLists.getResolution();
        // Any resolution that is none of 540P, 720P and 1080P is reported as "4k".
        String resolutionStr = resolution == RecordConfig.Resolution.RESOLUTION_540P.getValue() ? "540P" : resolution == RecordConfig.Resolution.RESOLUTION_720P.getValue() ? "720P" : resolution == RecordConfig.Resolution.RESOLUTION_1080P.getValue() ? "1080P" : "4k";
        // The frame rate is sent as a decimal string, for example 30 becomes "30".
        String frame_rate = String.valueOf(SelectItemLists.getPreviewFrameRate());
        // getVideoBitrateSetting is called up to twice. Any value other than LOW or MEDIUM is reported as
        // "high".
        String video_rate = SelectItemLists.getVideoBitrateSetting() == SelectItemLists.VideoBitrate.BITRATE_LOW ? "low" : SelectItemLists.getVideoBitrateSetting() == SelectItemLists.VideoBitrate.BITRATE_MEDIUM ? "medium" : "high";
        String music_mix = SelectItemLists.isMixOn() ? "open" : "close";  //音源开关

        // Integer arithmetic truncates: a current volume of 7 with a maximum of 15 gives 700 / 15
        // = 46. Multiplying before dividing keeps the percentage from collapsing to 0, and a
        // maximum of 0 throws ArithmeticException.
        String music_mix_value = "" + SystemUtils.getCurrentVolume() * 100 / SystemUtils.getMaxVolume(); // 外音音量 0-100%
        String eliminate_original = SelectItemLists.isDevocal() ? "open" : "close";  //快照消除原声开关
        //0 主麦  1副麦 单耳模式使用0  双耳使用0和1
        final int monitor_value_0 = SelectItemLists.getModeValue(1, 0);//"ch1" monitor_type   "0" index
        final int denoise_value_0 = SelectItemLists.getModeValue(3, 0);//"ch3" monitor_type    "0" index
        final int reverb_value_0 = SelectItemLists.getModeValue(2, 0);//"ch2" monitor_type值       "0" index
        int voice_changer_0 = SelectItemLists.getSoundEffect(0); // 变声效果  "0" index
        int mike_eq_0 = SelectItemLists.getMicEq(0);   // 主麦eq算法  "0" index
        int ear_phone_eq_0 = SelectItemLists.getHeadsetEq(0);  // 耳机eq算法 "0" index
        //副麦
        final int monitor_value_1 = SelectItemLists.getModeValue(1, 1);//"ch1"    "1" index
        final int denoise_value_1 = SelectItemLists.getModeValue(3, 1);// "ch3"    "1" index
        final int reverb_value_1 = SelectItemLists.getModeValue(2, 1);// "ch2"    "1" index
        int voice_changer_1 = SelectItemLists.getSoundEffect(1); // 变声效果  "1"index
        int mike_eq_1 = SelectItemLists.getMicEq(1);   // 麦克风eq算法  "1"index
        int ear_phone_eq_1 = SelectItemLists.getHeadsetEq(1);  // 耳机eq算法     "1"index

        String video_file_format = "mp4";  //固定为mp4
        // The app context comes from com.torbelio.record.RecordConfig, a different class from the
        // imported RecordConfig used above for frame size and resolution.
        AudioManager audioManager = (AudioManager) com.torbelio.record.RecordConfig.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // isMusicActive reports music playing on the device stream at this moment, not only audio
        // from this app's mixer.
        String bgm_play = audioManager.isMusicActive() ? "open" : "close";

        // Integers become strings here and effect and EQ indexes become names, so the builder only
        // copies strings into the map. Every argument is a String, so swapping two of them would
        // still compile; the order must match the builder's parameter list exactly.
        sendRecordVideoMikeEvent(context, isTwsMode, region, language, startTime, lens, lock_focus, aspect_ratio, resolutionStr, frame_rate, video_rate, music_mix, music_mix_value, eliminate_original,
                "" + monitor_value_0,
                "" + denoise_value_0,
                "" + reverb_value_0,
                describeVoiceChanger(voice_changer_0),
                describeEqPreset(mike_eq_0),
                describeEqPreset(ear_phone_eq_0),

                "" + monitor_value_1,
                "" + denoise_value_1,
                "" + reverb_value_1,
                describeVoiceChanger(voice_changer_1),
                describeEqPreset(mike_eq_1),
                describeEqPreset(ear_phone_eq_1),


                video_file_format, bgm_play);
    }

    /**
     * 音频录制上报 （包含单双声道）
     */
    public static void reportRecordAudio(Context context) {
        // Collects the same mixer and per-channel settings as the video report, but no camera,
        // frame or bitrate fields.
        boolean isTwsMode = DeviceController.getInstance().isConnected(1);//true 双耳模式 false 单耳

        String region = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // Date and time are joined by "_" here but by a space in the video report, so the
        // startTime strings of the two events differ in format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String startTime = format.format(new Date()); //开始录音时间

        String music_mix = SelectItemLists.isMixOn() ? "open" : "close";  //音源开关
        String music_mix_value = "" + SystemUtils.getCurrentVolume() * 100 / SystemUtils.getMaxVolume(); // 外音音量 0-100%
        String eliminate_original = SelectItemLists.isDevocal() ? "open" : "close";  //快照消除原声开关

        //0 主麦  1副麦 单耳模式使用0  双耳使用0和1  ch3降噪 ch2混响 ch1耳返
        final int monitor_value_0 = SelectItemLists.getModeValue(1, 0);//"ch1" monitor_type   "0" index
        final int denoise_value_0 = SelectItemLists.getModeValue(3, 0);//"ch3" monitor_type    "0" index
        final int reverb_value_0 = SelectItemLists.getModeValue(2, 0);//"ch2" monitor_type值       "0" index
        int voice_changer_0 = SelectItemLists.getSoundEffect(0); // 变声效果  "0" index
        int mike_eq_0 = SelectItemLists.getMicEq(0);   // 主麦eq算法 "0" index
        int ear_phone_eq_0 = SelectItemLists.getHeadsetEq(0);  // 耳机eq算法"0" index

        //副麦
        final int monitor_value_1 = SelectItemLists.getModeValue(1, 1);//"ch1"    "1" index
        final int denoise_value_1 = SelectItemLists.getModeValue(3, 1);// "ch3"    "1" index
        final int reverb_value_1 = SelectItemLists.getModeValue(2, 1);// "ch2"    "1" index
        int voice_changer_1 = SelectItemLists.getSoundEffect(1); // 变声效果  "1"index
        int mike_eq_1 = SelectItemLists.getMicEq(1);   // 麦克风eq算法  "1"index
        int ear_phone_eq_1 = SelectItemLists.getHeadsetEq(1);  // 耳机eq算法     "1"index

        // AAC gives "aac", WAV gives "wav", and any other audio type, null included, gives "mp3";
        // getAudioType may be called twice.
        String audio_file_format = SelectItemLists.getAudioType() == RecordConfig.AudioType.TYPE_AAC ? "aac" : SelectItemLists.getAudioType() == RecordConfig.AudioType.TYPE_WAV ? "wav" : "mp3";

        // Same app-context lookup as the video report, used only for the music-active check.
        AudioManager audioManager = (AudioManager) com.torbelio.record.RecordConfig.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        String bgm_play = audioManager.isMusicActive() ? "open" : "close";

        // Uses the same per-channel conversions as the video report; the builder decides whether
        // channel 1 is kept.
        sendRecordAudioEvent(context, isTwsMode, region, language, startTime, music_mix, music_mix_value, eliminate_original,
                "" + monitor_value_0,
                "" + denoise_value_0,
                "" + reverb_value_0,
                describeVoiceChanger(voice_changer_0),
                describeEqPreset(mike_eq_0),
                describeEqPreset(ear_phone_eq_0),

                "" + monitor_value_1,
                "" + denoise_value_1,
                "" + reverb_value_1,
                describeVoiceChanger(voice_changer_1),
                describeEqPreset(mike_eq_1),
                describeEqPreset(ear_phone_eq_1),

                audio_file_format, bgm_play);
    }

    /**
     * Builds one flat attribute map: shared fields, channel-0 fields, channel-1 fields only in TWS
     * mode, then file format and bgm state. A TWS event therefore carries 26 attributes and a
     * single-mode event 20.
     */
    private static void sendRecordVideoMikeEvent(Context context, boolean isTwsMode, String region, String language, String startTime, String lens, String lock_focus,
                                                 String aspect_ratio, String resolution, String frame_rate, String video_rate, String music_mix, String music_mix_value, String eliminate_original,
                                                 String monitor_value_0,
                                                 String denoise_value_0,
                                                 String reverb_value_0,
                                                 String voice_changer_0,
                                                 String mike_eq_0,
                                                 String ear_phone_eq_0,

                                                 String monitor_value_1,
                                                 String denoise_value_1,
                                                 String reverb_value_1,
                                                 String voice_changer_1,
                                                 String mike_eq_1,
                                                 String ear_phone_eq_1,
                                                 String video_file_format, String bgm_play) {

        HashMap<String, String> map = new HashMap<>();

        map.put("region", region);
        map.put("language", language);
        map.put("startTime", startTime);
        map.put("lens", lens);
        map.put("lock_focus", lock_focus);
        map.put("aspect_ratio", aspect_ratio);
        map.put("resolution", resolution);
        map.put("frame_rate", frame_rate);
        map.put("video_rate", video_rate);

        map.put("music_mix", music_mix);
        map.put("music_mix_value", music_mix_value);
        map.put("eliminate_original", eliminate_original);

        map.put("monitor_value_0", monitor_value_0);
        map.put("denoise_value_0", denoise_value_0);
        map.put("reverb_value_0", reverb_value_0);
        map.put("voice_changer_0", voice_changer_0);
        map.put("mike_eq_0", mike_eq_0);
        // The map key is "earphone_eq_0", while the parameter is spelled ear_phone_eq_0.
        map.put("earphone_eq_0", ear_phone_eq_0);
        // This is the only place where single mode discards the channel-1 values the caller
        // already computed.
        if (isTwsMode) {
            map.put("monitor_value_1", monitor_value_1);
            map.put("denoise_value_1", denoise_value_1);
            map.put("reverb_value_1", reverb_value_1);
            map.put("voice_changer_1", voice_changer_1);
            map.put("mike_eq_1", mike_eq_1);
            map.put("earphone_eq_1", ear_phone_eq_1);
        }
        map.put("video_file_format", video_file_format);
        map.put("bgm_play", bgm_play);

        sendEventWithMap(context, "event_record_video_mike", map);
    }

    /**
     * Same layout as the video builder minus the camera and video fields: 20 attributes in TWS
     * mode, 14 otherwise.
     */
    private static void sendRecordAudioEvent(Context context, boolean isTwsMode, String region, String language, String startTime,
                                             String music_mix, String music_mix_value, String eliminate_original,
                                             String monitor_value_0,
                                             String denoise_value_0,
                                             String reverb_value_0,
                                             String voice_changer_0,
                                             String mike_eq_0,
                                             String ear_phone_eq_0,

                                             String monitor_value_1,
                                             String denoise_value_1,
                                             String reverb_value_1,
                                             String voice_changer_1,
                                             String mike_eq_1,
                                             String ear_phone_eq_1,
                                             String audio_file_format, String bgm_play) {
        HashMap<String, String> map = new HashMap<>();
        map.put("region", region);
        map.put("language", language);
        map.put("startTime", startTime);

        map.put("music_mix", music_mix);
        map.put("music_mix_value", music_mix_value);
        map.put("eliminate_original", eliminate_original);

        map.put("monitor_value_0", monitor_value_0);
        map.put("denoise_value_0", denoise_value_0);
        map.put("reverb_value_0", reverb_value_0);
        map.put("voice_changer_0", voice_changer_0);
        map.put("mike_eq_0", mike_eq_0);
        map.put("earphone_eq_0", ear_phone_eq_0);
        // Channel-1 attributes are added only in TWS mode, as in every recording event.
        if (isTwsMode) {
            map.put("monitor_value_1", monitor_value_1);
            map.put("denoise_value_1", denoise_value_1);
            map.put("reverb_value_1", reverb_value_1);
            map.put("voice_changer_1", voice_changer_1);
            map.put("mike_eq_1", mike_eq_1);
            map.put("earphone_eq_1", ear_phone_eq_1);
        }
        map.put("audio_file_format", audio_file_format);
        map.put("bgm_play", bgm_play);

        sendEventWithMap(context, "event_record_audio", map);
    }

    /**
     * 上报 录制视频结束
     *
     * @param context
     * @param duration_String 录制时长
     */
    public static void reportRecordVideoMikeEnd(Context context, String duration_String) {
        // Takes the same mixer and channel snapshot as the start report, at the end of recording,
        // plus the caller's duration string; it has no locale, time or camera fields.
        boolean isTwsMode = DeviceController.getInstance().isConnected(1);//true 双耳模式 false 单耳
        String music_mix = SelectItemLists.isMixOn() ? "open" : "close";  //音源开关
        // Same truncating percentage as the start report, with the same division by the maximum
        // volume.
        String music_mix_value = "" + SystemUtils.getCurrentVolume() * 100 / SystemUtils.getMaxVolume(); // 外音音量 0-100%
        String eliminate_original = SelectItemLists.isDevocal() ? "open" : "close";  //快照消除原声开关

        //0 主麦  1副麦 单耳模式使用0  双耳使用0和1     ch3降噪 ch2混响 ch1耳返
        final int monitor_value_0 = SelectItemLists.getModeValue(1, 0);//"ch1" monitor_type  "0"index
        final int denoise_value_0 = SelectItemLists.getModeValue(3, 0);//"ch3" monitor_type   "0"index
        final int reverb_value_0 = SelectItemLists.getModeValue(2, 0);//"ch2" monitor_type值   "0"index
        int voice_changer_0 = SelectItemLists.getSoundEffect(0); // 变声效果  "0"index
        int mike_eq_0 = SelectItemLists.getMicEq(0);   // 麦克风eq算法  "0"index
        int ear_phone_eq_0 = SelectItemLists.getHeadsetEq(0);  // 耳机eq算法"0"index

        //副麦
        final int monitor_value_1 = SelectItemLists.getModeValue(1, 1);//"ch1"    "1"index
        final int denoise_value_1 = SelectItemLists.getModeValue(3, 1);// "ch3"   "1"index
        final int reverb_value_1 = SelectItemLists.getModeValue(2, 1);// "ch2"     "1"index
        int voice_changer_1 = SelectItemLists.getSoundEffect(1); // 变声效果  "1"index
        int mike_eq_1 = SelectItemLists.getMicEq(1);   //麦克风 eq算法   "1"index
        int ear_phone_eq_1 = SelectItemLists.getHeadsetEq(1);  // 耳机eq算法   "1"index

        // The conversions match the start report, so start and end events can be compared field by
        // field.
        sendRecordVideoMikeEndEvent(context, isTwsMode, duration_String, music_mix, music_mix_value, eliminate_original,
                "" + monitor_value_0,
                "" + denoise_value_0,
                "" + reverb_value_0,
                describeVoiceChanger(voice_changer_0),
                describeEqPreset(mike_eq_0),
                describeEqPreset(ear_phone_eq_0),

                "" + monitor_value_1,
                "" + denoise_value_1,
                "" + reverb_value_1,
                describeVoiceChanger(voice_changer_1),
                describeEqPreset(mike_eq_1),
                describeEqPreset(ear_phone_eq_1));
    }

    // 变声序号转为上报字符串
    private static String describeVoiceChanger(int index) {
        // Indexes 0 to 5 have names; any other index, for example 6 or -1, returns "ori", which is
        // a different string from the "original" returned for 0.
        switch (index) {
            case 0:
                return "original";
            case 1:
                return "man";
            case 2:
                return "woman";
            case 3:
                return "baby";
            case 4:
                return "electronic";
            case 5:
                return "robot";
            default:
                return "ori";
        }
    }

    /**
     * Audio counterpart of reportRecordVideoMikeEnd: the same snapshot and duration string, sent
     * under its own key.
     */
    public static void reportRecordAudioEnd(Context context, String duration_String) {

        boolean isTwsMode = DeviceController.getInstance().isConnected(1);//true 双耳模式 false 单耳
        String music_mix = SelectItemLists.isMixOn() ? "open" : "close";  //音源开关
        String music_mix_value = "" + SystemUtils.getCurrentVolume() * 100 / SystemUtils.getMaxVolume(); // 外音音量 0-100%
        String eliminate_original = SelectItemLists.isDevocal() ? "open" : "close";  //快照消除原声开关

        //0 主麦  1副麦 单耳模式使用0  双耳使用0和1
        //ch3降噪 ch2混响 ch1耳返
        final int monitor_value_0 = SelectItemLists.getModeValue(1, 0);//"ch1" monitor_type  "0"index
        final int denoise_value_0 = SelectItemLists.getModeValue(3, 0);//"ch3" monitor_type   "0"index
        final int reverb_value_0 = SelectItemLists.getModeValue(2, 0);//"ch2" monitor_type值   "0"index
        int voice_changer_0 = SelectItemLists.getSoundEffect(0); // 变声效果  "0"index
        int mic_eq_0 = SelectItemLists.getMicEq(0);   // 麦克风eq算法  "0"index
        int ear_phone_eq_0 = SelectItemLists.getHeadsetEq(0);  // 耳机eq算法"0"index

        //副麦
        final int monitor_value_1 = SelectItemLists.getModeValue(1, 1);//"ch1"    "1"index
        final int denoise_value_1 = SelectItemLists.getModeValue(3, 1);//"ch3"   "1"index
        final int reverb_value_1 = SelectItemLists.getModeValue(2, 1);//"ch2"     "1"index
        int voice_changer_1 = SelectItemLists.getSoundEffect(1); // 变声效果  "1"index
        int mike_eq_1 = SelectItemLists.getMicEq(1);   //麦克风 eq算法   "1"index
        int ear_phone_eq_1 = SelectItemLists.getHeadsetEq(1);  // 耳机eq算法   "1"index

        // The arguments follow the same order as the video-end call; all are Strings, so the order
        // is not checked by the compiler.
        sendRecordAudioEndEvent(context, isTwsMode, duration_String, music_mix, music_mix_value, eliminate_original,
                "" + monitor_value_0,
                "" + denoise_value_0,
                "" + reverb_value_0,
                describeVoiceChanger(voice_changer_0),
                describeEqPreset(mic_eq_0),
                describeEqPreset(ear_phone_eq_0),

                "" + monitor_value_1,
                "" + denoise_value_1,
                "" + reverb_value_1,
                describeVoiceChanger(voice_changer_1),
                describeEqPreset(mike_eq_1),
                describeEqPreset(ear_phone_eq_1));

    }

    /**
     * The map holds the duration, three mix fields, six channel-0 fields and, in TWS mode only,
     * six channel-1 fields, so 16 attributes in TWS mode and 10 otherwise.
     */
    private static void sendRecordVideoMikeEndEvent(Context context, boolean isTwsMode, String duration_String,
                                                    String music_mix, String music_mix_value, String eliminate_original,
                                                    String monitor_value_0,
                                                    String denoise_value_0,
                                                    String reverb_value_0,
                                                    String voice_changer_0,
                                                    String mike_eq_0,
                                                    String ear_phone_eq_0,

                                                    String monitor_value_1,
                                                    String denoise_value_1,
                                                    String reverb_value_1,
                                                    String voice_changer_1,
                                                    String mike_eq_1,
                                                    String ear_phone_eq_1) {

        HashMap<String, String> map = new HashMap<>();

        // The duration is stored exactly as the caller formatted it.
        map.put("duration", duration_String);

        map.put("music_mix", music_mix);
        map.put("music_mix_value", music_mix_value);
        map.put("eliminate_original", eliminate_original);

        map.put("monitor_value_0", monitor_value_0);
        map.put("denoise_value_0", denoise_value_0);
        map.put("reverb_value_0", reverb_value_0);
        map.put("voice_changer_0", voice_changer_0);
        map.put("mike_eq_0", mike_eq_0);
        map.put("earphone_eq_0", ear_phone_eq_0);

        if (isTwsMode) {
            map.put("monitor_value_1", monitor_value_1);
            map.put("denoise_value_1", denoise_value_1);
            map.put("reverb_value_1", reverb_value_1);
            map.put("voice_changer_1", voice_changer_1);
            map.put("mike_eq_1", mike_eq_1);
            map.put("earphone_eq_1", ear_phone_eq_1);
        }

        sendEventWithMap(context, "event_record_video_mike_end", map);
    }

    /**
     * Same layout as the video-end builder, with 16 or 10 attributes.
     */
    private static void sendRecordAudioEndEvent(Context context, boolean isTwsMode, String duration_String,
                                                String music_mix, String music_mix_value, String eliminate_original,
                                                String monitor_value_0,
                                                String denoise_value_0,
                                                String reverb_value_0,
                                                String voice_changer_0,
                                                String mic_eq_0,
                                                String ear_phone_eq_0,

                                                String monitor_value_1,
                                                String denoise_value_1,
                                                String reverb_value_1,
                                                String voice_changer_1,
                                                String mike_eq_1,
                                                String ear_phone_eq_1) {

        HashMap<String, String> map = new HashMap<>();

        map.put("duration", duration_String);

        map.put("music_mix", music_mix);
        map.put("music_mix_value", music_mix_value);
        map.put("eliminate_original", eliminate_original);

        map.put("monitor_value_0", monitor_value_0);
        map.put("denoise_value_0", denoise_value_0);
        map.put("reverb_value_0", reverb_value_0);
        map.put("voice_changer_0", voice_changer_0);
        // The channel-0 mic EQ goes under "mic_eq_0" here, while channel 1 and the other recording
        // events use "mike_eq".
        map.put("mic_eq_0", mic_eq_0);
        map.put("earphone_eq_0", ear_phone_eq_0);

        if (isTwsMode) {
            map.put("monitor_value_1", monitor_value_1);
            map.put("denoise_value_1", denoise_value_1);
            map.put("reverb_value_1", reverb_value_1);
            map.put("voice_changer_1", voice_changer_1);
            map.put("mike_eq_1", mike_eq_1);
            map.put("earphone_eq_1", ear_phone_eq_1);
        }
        sendEventWithMap(context, "event_record_audio_end", map);
    }

    /**
     * 视频库进入编辑页面,选择重新命名菜单
     */
    public static void reportVideoRename(Context context) {
        sendSimpleEvent(context, "event_video_rename");
    }

    /**
     * 音频库进入编辑页面,选择重新命名菜单
     */
    public static void reportAudioRename(Context context) {
        sendSimpleEvent(context, "event_audio_rename");
    }

    /**
     * 视频库进入编辑页面,选择分享菜单
     */
    public static void reportVideoShare(Context context) {
        sendSimpleEvent(context, "event_video_share");
    }

    /**
     * 音频库进入编辑页面,选择分享菜单
     */
    public static void reportAudioShare(Context context) {
        sendSimpleEvent(context, "event_audio_share");
    }

    /**
     * 设备侧通话自动录音
     *
     * @param call_state 通话录音状态
     */
    public static void reportAppAutoRecordVoiceCall(Context context, String call_state) {
        // The call state is forwarded unchanged as the label.
        sendEvent(context, "event_app_auto_record_voice_call", call_state);
    }

    /**
     * 通话录音
     *
     * @param state : 状态
     */
    public static void reportVoiceCall(Context context, String state) {
        sendEvent(context, "event_voice_call", state);
    }

    /**
     * Key-only form, used by every report that has no value to attach.
     */
    private static void sendSimpleEvent(Context context, String key) {
        MobclickAgent.onEvent(context, key);
    }

    /**
     * 片段音频删除
     */
    public static void reportClipsAudioDelete(Context context) {
        sendSimpleEvent(context, "event_clips_audio_delete");
    }

    /**
     * 片段批量删除
     */
    public static void reportClipsBatchDelete(Context context) {
        sendSimpleEvent(context, "event_clips_batch_delete");
    }

    /**
     * 片段视频删除
     */
    public static void reportClipsVideoDelete(Context context) {
        sendSimpleEvent(context, "event_clips_video_delete");
    }

    /**
     * 设备双击设置
     *
     * @param state  状态
     */
    public static void reportDeviceDoublePress(Context context, String state) {
        sendEvent(context, "event_device_double_presss", state);
    }

    /**
     * 耳返录制时切换Eq
     */
    public static void reportRecordSwitchEarphoneEq(Context context, int index) {
        // Earphone EQ uses the same naming switch as the mic EQ, so for example index 3 is sent as
        // "Treble".
        sendEvent(context, "event_record_switch_earphone_eq",describeEqPreset(index));
    }

    /**
     * 进入片段
     */
    public static void reportEnterClips(Context context) {
        sendSimpleEvent(context, "event_enter_clips");
    }

    /**
     * 进入反馈
     */
    public static void reportEnterFeedback(Context context) {
        sendSimpleEvent(context, "event_enter_feedback");
    }

    /**
     * 提取或更新字幕
     */
    public static void reportExtractSubtitle(Context context, String language, String step) {
        // Language and step are sent as two attributes rather than one label, so they can be
        // filtered separately.
        HashMap<String, String> map = new HashMap<>();
        map.put("language", language);
        map.put("extract_step", step);
        sendEventWithMap(context, "event_extract_subtitle", map);
    }

    /**
     * 播放快进
     */
    public static void reportPlayFastForward(Context context, String fastStep) {
        // The step arrives as a string and is sent as the label.
        sendEvent(context, "event_play_fast_forward", fastStep);
    }

    /**
     * Sets up the analytics SDK once for the whole process; every sender in this class goes
     * through MobclickAgent, which works on this configuration.
     */
    public static void initUmeng(Application application) {
        // Initializes the SDK for the phone device type.
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "");

        // 关闭崩溃统计
        MobclickAgent.setCatchUncaughtExceptions(false);
        // Legacy manual mode means pages are not collected automatically.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
        // Turns off the SDK's log output.
        UMConfigure.setLogEnabled(false);
    }
}
