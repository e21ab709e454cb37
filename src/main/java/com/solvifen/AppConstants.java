/*
 * Shared constants for the app: the audio format for created files, string keys for stored
 * settings and intent extras, the broadcast action names that ABSActivity's receiver filters and
 * matches, and bitrate values.
 */
package com.solvifen;

public class AppConstants {
    // 创建文件格式
    public static final int SAMPLE_RATE = 48000;
    /**
     * 48000 frames per second on 2 channels, which gives 96000 samples for each second of audio.
     */
    public static final int CHANNEL_COUNT = 2;

    // 用到的key
    public static class PrefKeys {

        /**
         * Each value here is the literal string stored or looked up. Changing a value leaves
         * anything saved under the old string out of reach.
         */
        public static final String KEY_HEADSET_EQ = "key_headset_eq";
        public static final String KEY_HEADSET_EQ_CUSTOM = "key_headset_eq_custom";

        public static final String KEY_MONITOR = "key_monitor";
        public static final String KEY_REVERBER = "key_reverber";
        public static final String KEY_ANS = "key_ans";
        public static final String KEY_VIDEO_BITRATE = "key_video_bitrate";
        public static final String KEY_VIDEO_BITRATE_4K = "key_video_bitrate_4k";
        public static final String KEY_VIDEO_BITRATE_1080P = "key_video_bitrate_1080p";
        public static final String KEY_VIDEO_BITRATE_720P = "key_video_bitrate_720p";
        public static final String KEY_VIDEO_BITRATE_540P = "key_video_bitrate_540p";

        public static final String KEY_BEAUTY_LEVEL = "key_beauty_level";

        public static final String SP_UMIC_DEFAULT = "sp_umic_default";

        /**
         * DEVICE_NAME, CONNECT_STATE and KEY_CONNECT_POS are the extra names ABSActivity reads
         * from device broadcasts, so the sender must use the same strings.
         */
        public static final String DEVICE_NAME = "device_name";
        public static final String CONNECT_STATE = "connect_state";

        public static final String KEY_CONNECT_POS = "key_connect_pos";
        public static final String KEY_BASIC = "key_basic";
        public static final String KEY_URL = "key_url";
        public static final String KEY_OBJ = "key_obj";

        public static final String KEY_MIC_BITRATE = "key_mic_bitrate";

        public static final String KEY_LIGHT_STATE = "key_light_state";
        public static final String KEY_BEEP_STATE = "key_beep_state";
        public static final String KEY_RESOLUTION = "key_resolution";
        public static final String KEY_AUTO_CHECK = "key_auto_check";

        public static final String KEY_DEVOCAL = "key_devocal";
        public static final String KEY_MIX = "key_mix";
        public static final String KEY_MIRROR = "key_mirror";
        public static final String KEY_4K = "key_4k";
        public static final String KEY_SPEED_PREVIEW = "key_speed_preview";
        public static final String KEY_GRIDS = "key_grids";
        public static final String KEY_RECORD_CALL = "key_record_call";
        public static final String KEY_DOUBLE_CLICK = "key_double_click";
        public static final String KEY_UP_AND_DOWN = "key_up_and_down";
        public static final String KEY_CAMERA_PREVIEW_FRAME_RATE = "key_camera_preview_frame_rate";

        //音频录制格式
        public static final String KEY_AUDIO_FORMAT = "key_audio_format";

        // 音效
        public static final String KEY_SOUND_EFFECT = "key_sound_effect";

        public static final String KEY_MIC_EQ = "key_mic_eq";
        public static final String KEY_MIC_EQ_CUSTOM = "key_mic_eq_custom";

    }

    //广播action
    public static class ActionKeys {
        /**
         * The receiver builds its IntentFilter from these strings and compares them with equals,
         * so a sender must use exactly the same text.
         */
        public static final String ACTION_COMMAND_BULLET = "action_command_bulet_audiowow";//记录仪开始录音
        public static final String ACTION_COMMAND_BULLET_BACKGROUND = "action_command_bulet_background_audiowow";//记录仪开始录音,没有动作
        public static final String ACTION_MODIFY_DEVICE = "action_modify_device_audiowow";//设备连接状态变化
        public static final String ACTION_PRESS_HOME = "action_press_home_audiowow";//点击home键
        /**
         * ABSActivity's filter does not include this action, so its receiver gets no volume
         * broadcasts.
         */
        public static final String ACTION_VOLUME_MODIFY = "action_volume_modify_audiowow";//音量变化
        public static final String ACTION_BATTERY_MODIFY = "action_battery_modify_audiowow";//电量变化
        public static final String ACTION_USABLE_SPACE = "action_usable_space_audiowow";//存储空间变化
        public static final String ACTION_SOCKET_CANNOT_CONNECT = "action_socket_can_not_connect_audiowow";//socket 连接失败
    }
    /**
     * 比特率
     */
    public static final int BITRATE_25M = 25 * 1000 * 1000;
    /**
     * Values are plain counts as ints, so 3750000 is 3.75 million and 1250000 is 1.25 million. The
     * largest, 120 × 1000 × 1000, stays well under the int limit of 2147483647.
     */
    public static final int BITRATE_3_75M = 3750000;
    public static final int BITRATE_1_25M = 1250000;
    /**
     * BITRATE_100M and BITRATE_100M_LIMIT hold the same value, 100000000.
     */
    public static final int BITRATE_100M = 100000000;
    public static final int BITRATE_9M = 9 * 1000 * 1000;
    public static final int BITRATE_3M = 3 * 1000 * 1000;
    public static final int BITRATE_100M_LIMIT = 100 * 1000 * 1000;
    public static final int BITRATE_15M = 15 * 1000 * 1000;
    public static final int BITRATE_10M = 10 * 1000 * 1000;
    public static final int BITRATE_120M = 120 * 1000 * 1000;
    public static final int BITRATE_38M = 38 * 1000 * 1000;
    public static final int BITRATE_13M = 13 * 1000 * 1000;
}
