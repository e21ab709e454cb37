/*
 * Manages a bottom settings panel for audio format, LED mode, the double-press action, the up/down
 * value and three on/off switches. Each value is read from SelectItemLists whenever the panel is
 * built or shown and written back to it on each change. Show reloads the settings, refreshes the
 * record icon and shows only the hardware group. Hide slides the panel out and, at the end of the
 * animation, restores the default groups. Panel events go to a FilterPanel.FilterPanelListener,
 * and the record button assumes the host activity is a RecordActivity.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.voice.effects.ViewAnimations;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.solvifen.core.capture.record.RecordConfig;

/**
 * Bottom settings panel. Each value is stored through SelectItemLists, and every change is also
 * reported through AnalyticsEvents.
 */
public class VideoSettingsPanel implements View.OnClickListener {
    private View panel;
    private View audioButtonsGroup;
    private View audioHardwareGroup;
    private View videoSettingsGroup;

    private Activity activity;
    private FilterPanel.FilterPanelListener listener;

    private TextView aacText;
    private TextView mp3Text;
    private TextView wavText;

    private TextView breathText;
    private TextView blinkText;
    private TextView offText;

    private ImageView recordCallButton;
    private ImageView beepButton;
    private ImageView recordVideoButton;
    private ImageView devocalButton;
    private View doubleSelectAddButton;
    private View doubleSelectLessButton;
    private View upButton;
    private View downButton;

    private TextView doubleSelectText;
    private TextView upDownText;

    // 是否为相机模式
    private boolean openCamera = false;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Kept in 0..3; the less and add buttons are disabled at either end, so a tap can never step
     * outside that range.
     */
    private int doubleSelectValue = 2; // 默认切换前后摄像头
    /**
     * Kept in -8..8; the down and up buttons are disabled at the matching end.
     */
    private int upDownValue = 0; // 默认数值

    private Vibrator vibrator;

    /**
     * Hide animation still running, so show can detach its listeners and stop it.
     */
    private AnimatorSet hideAnimator;

    /**
     * Views must be bound before loadSettings, since loading writes into those views.
     */
    public VideoSettingsPanel(Activity activity, View parent, boolean openCamera) {
        this.activity = activity;
        this.openCamera = openCamera;

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        bindViews(parent);
        loadSettings(); // 加载用户配置
    }

    /**
     * Besides updating the views, loading writes each value back and sends the LED, double-press
     * and up/down analytics events, so every show reports them.
     */
    private void loadSettings() {
        // 声音格式
        switch (SelectItemLists.getAudioType()) {
            case TYPE_MP3:
                // Format codes used here are AAC 0, WAV 1 and MP3 2.
                selectAudioFormat(mp3Text, 2);
                break;

            case TYPE_AAC:
                selectAudioFormat(aacText, 0);
                break;

            case TYPE_WAV:
                selectAudioFormat(wavText, 1);
                break;
        }

        // 灯光闪烁模式
        int ledMode = SelectItemLists.getLightLevel();

        // A stored mode outside 0..2 matches no case and leaves the LED labels as they were.
        switch (ledMode) {
            case 0:
                selectLedMode(blinkText, 0);
                break;
            case 1:
                selectLedMode(breathText, 1);
                break;
            case 2:
                selectLedMode(offText, 2);
                break;
        }

        // 双击模式
        doubleSelectValue = SelectItemLists.getDoubleClick();
        updateDoubleSelectMode();

        // up and down
        upDownValue = SelectItemLists.getUpAndDown();
        updateUpDownMode();

        recordCallButton.setSelected(SelectItemLists.isRecordCall());
        devocalButton.setSelected(SelectItemLists.isDevocal());
        beepButton.setSelected(SelectItemLists.isBeepOn());
    }

    private void bindViews(View parent) {
        panel = ViewUtils.findChildViewById(parent, R.id.video_bottom_settings);
        panel.setOnClickListener(this);
        audioButtonsGroup = ViewUtils.findChildViewById(panel, R.id.audio_buttom_settings);
        audioHardwareGroup = ViewUtils.findChildViewById(panel, R.id.audio_hardware_setting);
        videoSettingsGroup = ViewUtils.findChildViewById(panel, R.id.video_settings);

        aacText = panel.findViewById(R.id.audio_format_aac);
        aacText.setOnClickListener(this);
        mp3Text = panel.findViewById(R.id.audio_format_mp3);
        mp3Text.setOnClickListener(this);
        wavText = panel.findViewById(R.id.audio_format_wav);
        wavText.setOnClickListener(this);

        breathText = panel.findViewById(R.id.led_breath);
        breathText.setOnClickListener(this);
        blinkText = panel.findViewById(R.id.led_blink);
        blinkText.setOnClickListener(this);
        offText = panel.findViewById(R.id.led_off);
        offText.setOnClickListener(this);

        doubleSelectLessButton = panel.findViewById(R.id.double_select_less);
        doubleSelectLessButton.setOnClickListener(this);
        doubleSelectText = panel.findViewById(R.id.double_select);
        doubleSelectAddButton = panel.findViewById(R.id.double_select_add);
        doubleSelectAddButton.setOnClickListener(this);

        // This id comes from a different R class, and onClick matches the up button against that
        // same id.
        upButton = panel.findViewById(com.example.lame.R.id.up);
        upButton.setOnClickListener(this);
        upDownText = panel.findViewById(R.id.up_and_down);
        downButton = panel.findViewById(R.id.down);
        downButton.setOnClickListener(this);

        recordCallButton = panel.findViewById(R.id.btn_record_call);
        recordCallButton.setOnClickListener(this);
        beepButton = panel.findViewById(R.id.btn_beep);
        beepButton.setOnClickListener(this);
        devocalButton = panel.findViewById(R.id.btn_devocal);
        devocalButton.setOnClickListener(this);

        // 视频设置里面的录制键
        panel.findViewById(R.id.video_hide_settingss).setOnClickListener(this);
        recordVideoButton = ViewUtils.findChildViewById(panel, R.id.settings_video_recordss);
        recordVideoButton.setOnClickListener(this);
    }

    /**
     * 录音格式选择
     */
    private void selectAudioFormat(TextView view, int type) {
        // All three labels are reset first, so only the chosen one stays highlighted.
        aacText.setTextColor(Color.parseColor("#ffffff"));
        mp3Text.setTextColor(Color.parseColor("#ffffff"));
        wavText.setTextColor(Color.parseColor("#ffffff"));

        view.setTextColor(Color.parseColor("#9CCC57"));
        // The code is converted through RecordConfig.AudioType.fromValue before saving, so it must
        // follow the same mapping as loadSettings and onClick.
        SelectItemLists.setAudioType(RecordConfig.AudioType.fromValue(type));
    }

    /**
     * Both buttons are re-enabled first and then one is disabled at each end; for example, at 3
     * add is disabled, and one tap on less gives 2 with both buttons enabled.
     */
    private void updateDoubleSelectMode() {
        setViewEnabled(doubleSelectAddButton, false);
        setViewEnabled(doubleSelectLessButton, false);

        String mode = "";

        switch (doubleSelectValue) {
            case 0:
                setViewEnabled(doubleSelectLessButton, true);
                doubleSelectText.setText(activity.getString(R.string.original_vocal_on));
                mode = "ori";
                break;
            case 1:
                doubleSelectText.setText(activity.getString(R.string.switch_bgm));
                mode = "music";
                break;
            case 2:
                doubleSelectText.setText(activity.getString(R.string.switch_camera));
                mode = "switchCamera";
                break;
            case 3:
                setViewEnabled(doubleSelectAddButton, true);
                doubleSelectText.setText(activity.getString(R.string.phone_record));
                mode = "callRecord";
                break;

            default:
                break;
        }
        // Saved and reported on every call, including the calls made while settings load.
        SelectItemLists.setDoubleClickAll(doubleSelectValue);

        AnalyticsEvents.reportDeviceDoublePress(activity, mode);
    }

    // isSet 为 true 时禁用并置灰
    private void setViewEnabled(View v, boolean isSet) {
        if (isSet) {
            v.setEnabled(false);
            v.setAlpha(0.4f);
        } else {
            v.setEnabled(true);
            v.setAlpha(1f);
        }
    }

    private void selectLedMode(TextView view, int mode) {
        breathText.setTextColor(Color.parseColor("#ffffff"));
        blinkText.setTextColor(Color.parseColor("#ffffff"));
        offText.setTextColor(Color.parseColor("#ffffff"));

        view.setTextColor(Color.parseColor("#9CCC57"));
        SelectItemLists.setLightLevelAll(mode);

        // Mode 0 is reported as twinkle, 1 as breath and any other mode as close.
        String result = mode == 0? "twinkle":(mode == 1? "breath" :"close");
        AnalyticsEvents.reportDeviceRecordLight(activity, result);
    }

    /**
     * Outside recording, camera mode shows the video icon and audio mode shows the record-start
     * icon.
     */
    private void updateRecordIcon() {
        boolean recording = ((RecordActivity) activity).isRecording();

        if (recording) {
            recordVideoButton.setImageResource(R.mipmap.btn_record_end);
        } else {
            if (openCamera) {
                recordVideoButton.setImageResource(R.mipmap.btn_video);
            } else {
                recordVideoButton.setImageResource(R.mipmap.btn_record_start);
            }
        }
    }

    private void updateUpDownMode() {
        // At +8 only the up button is disabled, and at -8 only down; any value in between enables
        // both buttons.
        if (upDownValue == 8) {
            setViewEnabled(upButton, true);
        } else if (upDownValue == -8) {
            setViewEnabled(downButton, true);
        } else {
            setViewEnabled(upButton, false);
            setViewEnabled(downButton, false);
        }


        upDownText.setText(String.valueOf(upDownValue));
        SelectItemLists.setUpAndDownAll(upDownValue);

        AnalyticsEvents.reportDeviceToneValue(activity, String.valueOf(upDownValue)); // 音准值
    }

    /**
     * Does nothing while the panel is not visible; the listener is told at once, not when the
     * animation ends.
     */
    public void hide(boolean fromUser) {
        if (!isShowing()) {
            return;
        }

        if (null != panel && panel.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_X, 0, panel.getWidth());
            } else {
                animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, 0, panel.getHeight());
            }

            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setDuration(500);
            set.start();
            hideAnimator = set;
            set.addListener(new ViewAnimations.AnimationEndListener() {
                @Override
                public void onAnimationDone() {
                    // Restores the default group visibility that show changed, so the panel
                    // reopens in a known layout.
                    panel.setVisibility(View.GONE);
                    audioButtonsGroup.setVisibility(View.VISIBLE);
                    audioHardwareGroup.setVisibility(View.GONE);
                }
            });
        }

        if (null != this.listener) {
            this.listener.onPanelHidden(fromUser, panel.getId());
        }
    }

    public boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public void setListener(FilterPanel.FilterPanelListener listener) {
        this.listener = listener;
    }

    public void show(boolean fromUser) {
        // Listeners are removed before cancel, so the stopped hide cannot run its end callback and
        // hide the panel again.
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
        }

        // Reloading keeps the controls in step with any change made to the stored settings while
        // the panel was closed.
        loadSettings();
        updateRecordIcon();

        // While the panel is open, only the hardware group is visible.
        audioButtonsGroup.setVisibility(View.GONE);
        videoSettingsGroup.setVisibility(View.GONE);
        audioHardwareGroup.setVisibility(View.VISIBLE);

        panel.setVisibility(View.VISIBLE);

        ObjectAnimator animator;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_X, panel.getWidth(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, panel.getHeight(), 0);
        }

        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(500);
        set.start();

        if (null != this.listener) {
            this.listener.onPanelShown(fromUser, panel.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_format_aac:
                selectAudioFormat(aacText, 0);
                break;
            case R.id.audio_format_mp3:
                selectAudioFormat(mp3Text, 2);
                break;
            case R.id.audio_format_wav:
                selectAudioFormat(wavText, 1);
                break;

            case R.id.led_breath:
                selectLedMode(breathText, 1);
                break;
            case R.id.led_blink:
                selectLedMode(blinkText, 0);
                break;
            case R.id.led_off:
                selectLedMode(offText, 2);
                break;

            // 蜂鸣器
            case R.id.btn_beep:
                // Each switch gives a 30 ms vibration as tactile feedback.
                vibrator.vibrate(30);
                // The button takes the inverted stored value before the store flips, so both end
                // up in the same state; the report then reads the new value.
                beepButton.setSelected(!SelectItemLists.isBeepOn());
                SelectItemLists.setBeepState(!SelectItemLists.isBeepOn());
                String result = SelectItemLists.isBeepOn()?"open" :"close";
                AnalyticsEvents.reportDevicePromptTone(activity, result);
                break;

            // 去人声
            case R.id.btn_devocal:
                vibrator.vibrate(30);

                // The same invert-then-store order as the beep switch keeps the button and the
                // saved devocal state matched.
                devocalButton.setSelected(!SelectItemLists.isDevocal());
                SelectItemLists.setDevocalAll(!SelectItemLists.isDevocal());
                String result2 = SelectItemLists.isDevocal()?"open" :"close";
                AnalyticsEvents.reportDeviceEliminateOriginal(activity, result2);
                break;

            // 录制电话
            case R.id.btn_record_call:
                vibrator.vibrate(30);
                recordCallButton.setSelected(!SelectItemLists.isRecordCall());
                SelectItemLists.setRecordCall(!SelectItemLists.isRecordCall());
                String result3 = SelectItemLists.isRecordCall()?"open" :"close";
                AnalyticsEvents.reportAppAutoRecordVoiceCall(activity, result3);
                break;

            case R.id.double_select_less:
                vibrator.vibrate(30);

                // Cannot go below 0, because updateDoubleSelectMode disables this button at 0.
                doubleSelectValue--;
                updateDoubleSelectMode();
                break;
            case R.id.double_select_add:
                vibrator.vibrate(30);

                doubleSelectValue++;
                updateDoubleSelectMode();
                break;

            case R.id.down:
                vibrator.vibrate(30);

                // Stops at -8, because updateUpDownMode disables this button at that value.
                upDownValue--;
                updateUpDownMode();
                break;
            case com.example.lame.R.id.up:
                vibrator.vibrate(30);

                upDownValue++;
                updateUpDownMode();
                break;

            case R.id.settings_video_recordss:
                // The icon is refreshed from the current recording state before the toggle is
                // requested, and then the panel hides as a user action.
                updateRecordIcon();
                ((RecordActivity) activity).requestRecordToggle(false);
                hide(true);
                break;

            case R.id.video_hide_settingss:
                hide(true);
                break;
        }
    }
}
