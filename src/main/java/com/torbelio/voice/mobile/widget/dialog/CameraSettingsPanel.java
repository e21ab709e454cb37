/*
 * Drives the bottom video settings panel of the recording screen. It binds the resolution,
 * bitrate, frame-rate and frame-size buttons, shows the stored choices from SelectItemLists,
 * RecordConfig and SpUtils as a highlight colour, and writes taps back to those stores, to the
 * CameraView and to RecordActivity. Frame-rate and resolution changes share one sequence: the
 * options are locked, a preview frame is captured, a blurred copy covers the preview on the UI
 * thread, and after ANIMATION_DURATION_MS the cover fades and the options unlock. show and hide
 * slide the panel in and out and report to the dismiss listener. The activity passed in must be a
 * RecordActivity, since several paths cast it.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.controls.Facing;
import com.torbelio.library.utils.SelectItemLists;
import com.solvifen.util.BitmapUtils;
import com.torbelio.voice.effects.ViewAnimations;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.SpUtils;
import com.solvifen.util.TimeFormatUtils;

/**
 * One click handler serves every button; onClick dispatches by view id, so any new control needs
 * both a binding in bindViews and a case there.
 */
public class CameraSettingsPanel implements View.OnClickListener {

    /**
     * Shared timing in milliseconds: the value passed to isWithinIntervalB, the time the blurred
     * cover stays fully shown, and the fade length given to fadeAndHide.
     */
    private static final int ANIMATION_DURATION_MS = 800;
    private Activity activity;
    private CameraView cameraView;
    private View videoSettingsView, audioSettingsView, audioHardwareSettings, settingsPanel;
    private ImageView recordButton;
    private Vibrator vibrator;
    /**
     * Chooses the slide axis in show and hide: landscape slides along X by the panel width, any
     * other value slides along Y by its height.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean gridEnabled = false;
    /**
     * Frame size captured when a resolution change starts, so the record size applied later in
     * applyResolutionWithBlur uses the ratio that was current at tap time.
     */
    private RecordConfig.FrameSize selectedFrameSize = RecordConfig.FrameSize.FRAME_16_9;
    /**
     * Optional; when set, it is told each time show runs or hide slides the panel, with the byUser
     * flag and the panel view id.
     */
    private FilterPanel.FilterPanelListener dismissListener;

    private TextView resolution540p, resolution720p, resolution1080p, resolution4k;
    private TextView bitrateLow, bitrateMedium, bitrateHigh, fps25, fps30, fps60, fps50;
    private TextView mode1Label, mode2Label, mode3Label, ratio11, ratio34, ratio169;
    /**
     * Overlay that holds the blurred snapshot during frame-rate and resolution transitions.
     */
    private ImageView blurView;
    /**
     * Last hide animation started, kept so that show can cancel it before revealing the panel
     * again.
     */
    private AnimatorSet hideAnimator;

    /**
     * bindViews must run before loadSavedSettings, because the latter dereferences the bound
     * TextViews and may call into RecordActivity through selectFrameSize.
     */
    public CameraSettingsPanel(Activity activity, View parentView, CameraView cameraView, ImageView blurView) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.blurView = blurView;
        this.vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        bindViews(parentView);
        loadSavedSettings();
    }

    /**
     * Single-choice highlight: every mode label is reset to white before tv gets #9CCC57, so only
     * one label stands out.
     */
    private void highlightMode(TextView tv, float scale) {
        mode1Label.setTextColor(Color.parseColor("#ffffff"));
        mode2Label.setTextColor(Color.parseColor("#ffffff"));
        mode3Label.setTextColor(Color.parseColor("#ffffff"));
        tv.setTextColor(Color.parseColor("#9CCC57"));
    }

    /**
     * Same reset-then-highlight pattern as the other selectors, then the bitrate is stored in
     * SelectItemLists; cameraView is not touched here.
     */
    private void selectBitrate(TextView activeBtn, SelectItemLists.VideoBitrate bitrate) {
        bitrateLow.setTextColor(Color.parseColor("#ffffff"));
        bitrateMedium.setTextColor(Color.parseColor("#ffffff"));
        bitrateHigh.setTextColor(Color.parseColor("#ffffff"));

        activeBtn.setTextColor(Color.parseColor("#9CCC57"));
        SelectItemLists.setVideoBitrate(bitrate);
    }

    /**
     * Disabled views are drawn at 40% opacity and also stop taking clicks, so the dimming and the
     * input block always change together.
     */
    private void setEnabledWithAlpha(boolean enabled, View v) {
        v.setAlpha(enabled ? 1.0f : 0.4f);
        v.setEnabled(enabled);
    }

    /**
     * Resets all four rate labels, highlights activeTv, then records fps in SelectItemLists and
     * applies it to the cameraView preview. Used both for taps and for the fallback in
     * updateFpsVisibility.
     */
    private void selectFps(TextView activeTv, int fps) {
        fps30.setTextColor(Color.parseColor("#ffffff"));
        fps60.setTextColor(Color.parseColor("#ffffff"));
        fps25.setTextColor(Color.parseColor("#ffffff"));
        fps50.setTextColor(Color.parseColor("#ffffff"));

        activeTv.setTextColor(Color.parseColor("#9CCC57"));
        SelectItemLists.setPreviewFrameRate(fps);
        cameraView.setPreviewFrameRate(fps);
    }

    /**
     * Only updates the labels and the stored resolution value; the camera record size is changed
     * separately, through changeResolution.
     */
    private void selectResolution(TextView activeTv, RecordConfig.Resolution resolution) {
        resolution540p.setTextColor(Color.parseColor("#ffffff"));
        resolution720p.setTextColor(Color.parseColor("#ffffff"));
        resolution1080p.setTextColor(Color.parseColor("#ffffff"));

        // When is4KSupported() is false, the 4K label keeps the dimmed #60ffffff colour from
        // updateResolutionViews and is not reset to white.
        if (cameraView.is4KSupported()) {
            resolution4k.setTextColor(Color.parseColor("#ffffff"));
        }

        activeTv.setTextColor(Color.parseColor("#9CCC57"));
        SelectItemLists.setResolution(resolution.getValue());
    }

    /**
     * Highlights the chosen ratio and asks RecordActivity for a new frame size. Value follows the
     * switch in loadSavedSettings: 1 for 1:1, 2 for 4:3, 3 for 16:9.
     */
    private void selectFrameSize(TextView activeTv, int value) {
        // While isWithinIntervalB(ANIMATION_DURATION_MS) is true the call is dropped entirely,
        // leaving both the highlights and the frame size untouched.
        if (TimeFormatUtils.isWithinIntervalB(ANIMATION_DURATION_MS)) {
            return;
        }

        ratio11.setTextColor(Color.parseColor("#ffffff"));
        ratio34.setTextColor(Color.parseColor("#ffffff"));
        ratio169.setTextColor(Color.parseColor("#ffffff"));

        activeTv.setTextColor(Color.parseColor("#9CCC57"));

        // Comparing with RecordConfig.getFrameSize() keeps the startup call from loadSavedSettings
        // from asking for a change when the stored ratio already matches.
        if (RecordConfig.FrameSize.fromValue(value) != RecordConfig.getFrameSize()) {
            ((RecordActivity) activity).changeFrameSize(value);
        }
    }

    /**
     * Locks the resolution and frame-rate buttons plus the record button during a transition; the
     * bitrate and ratio buttons are not included and stay tappable.
     */
    private void setOptionsEnabled(boolean enabled) {
        setEnabledWithAlpha(enabled, resolution540p);
        setEnabledWithAlpha(enabled, resolution720p);
        setEnabledWithAlpha(enabled, resolution1080p);
        setEnabledWithAlpha(enabled, resolution4k);
        setEnabledWithAlpha(enabled, fps25);
        setEnabledWithAlpha(enabled, fps30);
        setEnabledWithAlpha(enabled, fps50);
        setEnabledWithAlpha(enabled, fps60);
        setEnabledWithAlpha(enabled, recordButton);
    }

    /**
     * Does nothing when fps already matches. Otherwise it locks the options, applies the rate,
     * then snapshots the preview for the blur cover; scheduleEnableOptions unlocks them later.
     */
    private void changeFps(TextView activeTv, int fps) {
        if (SelectItemLists.getPreviewFrameRate() == fps) {
            return;
        }

        setOptionsEnabled(false);
        selectFps(activeTv, fps);
        // The capture result arrives through a callback, and showBlurredFrame hands it to the UI
        // thread because the next steps touch views.
        cameraView.captureBitmap(bmp -> {
            showBlurredFrame(bmp);
        });
    }

    /**
     * Unlike changeFps, this does not apply the new setting at once: it saves the current frame
     * size and defers the record size change until the snapshot covers the preview.
     */
    private void changeResolution(RecordConfig.Resolution resolution) {
        setOptionsEnabled(false);
        selectedFrameSize = RecordConfig.getFrameSize();
        cameraView.captureBitmap(bmp -> {
            showResolutionChange(resolution, bmp);
        });
    }

    /**
     * Restores the UI from stored settings. The switches have no default, so an unrecognised
     * bitrate or frame size leaves that group without a highlight.
     */
    private void loadSavedSettings() {
        SelectItemLists.VideoBitrate bitrate = SelectItemLists.getVideoBitrateSetting();
        switch (bitrate) {
            case BITRATE_LOW:
                selectBitrate(bitrateLow, SelectItemLists.VideoBitrate.BITRATE_LOW);
                break;

            case BITRATE_MEDIUM:
                selectBitrate(bitrateMedium, SelectItemLists.VideoBitrate.BITRATE_MEDIUM);
                break;

            case BITRATE_HIGH:
                selectBitrate(bitrateHigh, SelectItemLists.VideoBitrate.BITRATE_HIGH);
                break;
        }

        updateResolutionViews();
        gridEnabled = SelectItemLists.isGridsOn();

        updateFpsVisibility();

        // Frame size is read from SpUtils under frame_size, falling back to the 16:9 value when
        // nothing is stored.
        int frameSizeValue =
            SpUtils.getInt("frame_size", RecordConfig.FrameSize.FRAME_16_9.getValue());
        RecordConfig.FrameSize frameSize = RecordConfig.FrameSize.fromValue(frameSizeValue);

        switch (frameSize) {
            case FRAME_1_1:
                selectFrameSize(ratio11, 1);
                break;

            case FRAME_4_3:
                selectFrameSize(ratio34, 2);
                break;

            case FRAME_16_9:
                selectFrameSize(ratio169, 3);
                break;
        }
    }

    /**
     * 50 and 60 fps are offered only on the BACK_NORMAL facing, below 4K, and only when
     * isHighFrameRateSupported() is true. Otherwise they stay GONE.
     */
    private void updateFpsVisibility() {
        // Both high rates start GONE, so any failing condition below leaves them hidden.
        fps50.setVisibility(View.GONE);
        fps60.setVisibility(View.GONE);

        // getFacing() returns an array, and only its first entry is checked.
        if (cameraView.getFacing()[0] == Facing.BACK_NORMAL
            && SelectItemLists.getResolution() != RecordConfig.Resolution.RESOLUTION_4K.getValue()) {

            fps60.setVisibility(cameraView.isHighFrameRateSupported() ? View.VISIBLE : View.GONE);
            fps50.setVisibility(cameraView.isHighFrameRateSupported() ? View.VISIBLE : View.GONE);
        }

        // Fall back to 30 fps when the saved rate is not offered
        int fps = SelectItemLists.getPreviewFrameRate();
        // Example: a saved 60 with 4K selected finds fps60 GONE, so 30 is selected and stored
        // instead. A rate other than 25, 30, 50 or 60 matches no case and changes nothing.
        switch (fps) {
            case 25:
                if (fps25.getVisibility() != View.VISIBLE) {
                    selectFps(fps30, 30);
                } else {
                    selectFps(fps25, 25);
                }
                break;

            case 30:
                selectFps(fps30, 30);
                break;

            case 50:
                if (fps50.getVisibility() != View.VISIBLE) {
                    selectFps(fps30, 30);
                } else {
                    selectFps(fps50, 50);
                }
                break;

            case 60:
                if (fps60.getVisibility() != View.VISIBLE) {
                    selectFps(fps30, 30);
                } else {
                    selectFps(fps60, 60);
                }
                break;
        }
    }

    /**
     * Looks up every control under video_bottom_settings and routes all clicks to onClick. The
     * panel itself also gets the listener, so taps on its background reach onClick and match no
     * case.
     */
    private void bindViews(View parentView) {
        settingsPanel = ViewUtils.findChildViewById(parentView, R.id.video_bottom_settings);
        settingsPanel.setOnClickListener(this);

        // show and hide toggle these three containers, so only the video section is visible while
        // the panel is open.
        videoSettingsView = ViewUtils.findChildViewById(settingsPanel, R.id.video_settings);
        audioSettingsView = ViewUtils.findChildViewById(settingsPanel, R.id.audio_buttom_settings);
        audioHardwareSettings = ViewUtils.findChildViewById(settingsPanel, R.id.audio_hardware_setting);

        resolution540p = settingsPanel.findViewById(R.id.rst_540p);
        resolution540p.setOnClickListener(this);

        resolution720p = settingsPanel.findViewById(R.id.rst_720p);
        resolution720p.setOnClickListener(this);

        resolution1080p = settingsPanel.findViewById(R.id.rst_1080p);
        resolution1080p.setOnClickListener(this);

        resolution4k = settingsPanel.findViewById(R.id.rst_4k);
        resolution4k.setOnClickListener(this);

        bitrateLow = settingsPanel.findViewById(R.id.btn_bit_rate_low);
        bitrateLow.setOnClickListener(this);

        bitrateMedium = settingsPanel.findViewById(R.id.btn_bit_rate_medium);
        bitrateMedium.setOnClickListener(this);

        bitrateHigh = settingsPanel.findViewById(R.id.btn_bit_rate_high);
        bitrateHigh.setOnClickListener(this);

        fps25 = settingsPanel.findViewById(R.id.btn_fbs_25);
        fps25.setOnClickListener(this);

        fps30 = settingsPanel.findViewById(R.id.btn_fbs_30);
        fps30.setOnClickListener(this);

        fps60 = settingsPanel.findViewById(R.id.btn_fbs_60);
        fps60.setOnClickListener(this);

        fps50 = settingsPanel.findViewById(R.id.btn_fbs_50);
        fps50.setOnClickListener(this);

        ratio11 = settingsPanel.findViewById(R.id.btn_screen_11);
        ratio11.setOnClickListener(this);

        ratio11 = settingsPanel.findViewById(R.id.btn_screen_11);
        ratio11.setOnClickListener(this);

        ratio34 = settingsPanel.findViewById(R.id.btn_screen_34);
        ratio34.setOnClickListener(this);

        ratio169 = settingsPanel.findViewById(R.id.btn_screen_169);
        ratio169.setOnClickListener(this);
        // Close button; onClick handles it by calling hide and returning.
        settingsPanel.findViewById(R.id.video_hide_settingsss).setOnClickListener(this);

        recordButton = ViewUtils.findChildViewById(settingsPanel, R.id.settings_video_recordsss);
        recordButton.setOnClickListener(this);
    }

    /**
     * Posts to the UI thread before the blur cover and record size change touch views.
     */
    private void showResolutionChange(final RecordConfig.Resolution resolution, Bitmap bmp) {
        activity.runOnUiThread(() -> {
            applyResolutionWithBlur(bmp, resolution);
        });
    }

    private void showBlurredFrame(Bitmap bmp) {
        activity.runOnUiThread(() -> {
            showBlurThenPending(bmp);
        });
    }

    /**
     * Refreshing fps visibility after unlocking matters after a resolution change: moving to or
     * from 4K shows or hides the 50 and 60 buttons and may force the fallback to 30.
     */
    private void enableOptionsAndRefresh() {
        setOptionsEnabled(true);
        updateFpsVisibility();
    }

    /**
     * fadeAndHide returns a delay, used so that the options unlock only after the fade. The
     * resolution path therefore stays locked for 800 ms of full cover plus that delay.
     */
    private void scheduleUnblur() {
        int endDelay = ViewAnimations.fadeAndHide(blurView, 1.0f, 0, ANIMATION_DURATION_MS);
        ViewUtils.getMainHandler().postDelayed(this::enableOptionsAndRefresh, endDelay);
    }

    // Covers the preview with a blurred snapshot while the record size changes
    private void applyResolutionWithBlur(final Bitmap bmp, final RecordConfig.Resolution resolution) {
        // The blurred copy of the captured frame hides the preview while the record size is
        // reapplied underneath it.
        Bitmap blurredBitmap =
            BitmapUtils.blurScaledBitmap(activity, bmp, 0.1f, 25.0f);
        blurView.setImageBitmap(blurredBitmap);
        blurView.setVisibility(View.VISIBLE);

        // The record size comes from the frame size saved in changeResolution and the new
        // resolution value.
        SelectItemLists.setResolution(resolution.getValue());
        RecordConfig.applyRecordSize(cameraView, RecordConfig.getRecordSize(selectedFrameSize, resolution.getValue()), true);
        // After 800 ms of full cover the fade starts, and scheduleUnblur unlocks the options when
        // it ends.
        blurView.postDelayed(this::scheduleUnblur, ANIMATION_DURATION_MS);
    }

    private void enableOptions() {
        setOptionsEnabled(true);
    }

    /**
     * Frame-rate counterpart of scheduleUnblur: it unlocks the options but does not refresh fps
     * visibility, since the resolution did not change.
     */
    private void scheduleEnableOptions() {
        int delay = ViewAnimations.fadeAndHide(blurView, 1.0f, 0, ANIMATION_DURATION_MS);
        ViewUtils.getMainHandler().postDelayed(this::enableOptions, delay);
    }

    /**
     * Same blur cover as applyResolutionWithBlur, but no camera setting is applied here, because
     * selectFps already did that before the capture.
     */
    private void showBlurThenPending(final Bitmap bmp) {
        Bitmap blurredBitmap = BitmapUtils.blurScaledBitmap(activity, bmp, 0.1f, 25.0f);
        blurView.setImageBitmap(blurredBitmap);
        blurView.setVisibility(View.VISIBLE);
        blurView.postDelayed(this::scheduleEnableOptions, ANIMATION_DURATION_MS);
    }

    public void setDismissListener(FilterPanel.FilterPanelListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The icon shows the current recording state: btn_video when idle, btn_record_end while
     * recording.
     */
    public void updateRecordButton() {
        if (!((RecordActivity) activity).isRecording()) {
            recordButton.setImageResource(R.mipmap.btn_video);
        } else {
            recordButton.setImageResource(R.mipmap.btn_record_end);
        }
    }

    /**
     * Also run from show, so 4K support is checked again each time the panel opens.
     */
    public void updateResolutionViews() {
        // 4K is shown only when is4KSupported() is true. Otherwise it is disabled, dimmed to white
        // at 0x60 alpha and removed from the layout.
        if (cameraView.is4KSupported()) {
            resolution4k.setEnabled(true);
            resolution4k.setVisibility(View.VISIBLE);
            if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_4K.getValue()) {
                resolution4k.setTextColor(Color.parseColor("#9CCC57"));
            } else {
                resolution4k.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            resolution4k.setEnabled(false);
            resolution4k.setTextColor(Color.parseColor("#60ffffff"));
            resolution4k.setVisibility(View.GONE);
        }

        // Then highlights the stored resolution; selectResolution writes the same value back to
        // SelectItemLists.
        RecordConfig.Resolution savedResolution =
            RecordConfig.Resolution.fromValue(SelectItemLists.getResolution());

        switch (savedResolution) {
            case RESOLUTION_540P:
                selectResolution(resolution540p, RecordConfig.Resolution.RESOLUTION_540P);
                break;

            case RESOLUTION_720P:
                selectResolution(resolution720p, RecordConfig.Resolution.RESOLUTION_720P);
                break;

            case RESOLUTION_1080P:
                selectResolution(resolution1080p, RecordConfig.Resolution.RESOLUTION_1080P);
                break;

            case RESOLUTION_4K:
                selectResolution(resolution4k, RecordConfig.Resolution.RESOLUTION_4K);
                break;
        }
    }

    /**
     * A pending hide is cancelled first, so that its end listener cannot set the panel GONE after
     * this call makes it visible.
     */
    public void show(boolean byUser) {
        if (hideAnimator != null) {
            // Listeners are removed before cancel because Animator.cancel dispatches
            // onAnimationEnd, which would otherwise run the hide cleanup.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
        }
        // Controls are refreshed before the panel becomes visible, so it never slides in with
        // stale highlights.
        updateRecordButton();
        audioSettingsView.setVisibility(View.GONE);
        audioHardwareSettings.setVisibility(View.GONE);
        videoSettingsView.setVisibility(View.VISIBLE);

        updateResolutionViews();
        updateFpsVisibility();
        settingsPanel.setVisibility(View.VISIBLE);
        ObjectAnimator slideDown;
        // The panel starts one full width or height away from its resting place and slides to
        // offset 0 in 500 ms. A panel not yet laid out has size 0 and appears without moving.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            slideDown = ObjectAnimator.ofFloat(settingsPanel, "translationX", settingsPanel.getWidth(), 0.0f);
        } else {
            slideDown = ObjectAnimator.ofFloat(settingsPanel, "translationY", settingsPanel.getHeight(), 0.0f);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideDown);
        animatorSet.setDuration(500L);
        animatorSet.start();
        if (dismissListener != null) {
            dismissListener.onPanelShown(byUser, settingsPanel.getId());
        }
    }

    /**
     * The listener is told at once, while the panel is still sliding out; visibility turns GONE
     * only when the animation ends.
     */
    public void hide(boolean byUser) {
        if (!isShowing()) {
            return;
        }

        if (settingsPanel != null && settingsPanel.getVisibility() == View.VISIBLE) {
            ObjectAnimator slideUp;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                slideUp = ObjectAnimator.ofFloat(settingsPanel, "translationX", 0.0f, settingsPanel.getWidth());
            } else {
                slideUp = ObjectAnimator.ofFloat(settingsPanel, "translationY", 0.0f, settingsPanel.getHeight());
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(slideUp);
            animatorSet.setDuration(500L);
            animatorSet.start();
            hideAnimator = animatorSet;
            // On completion the panel and the video section are hidden and the audio section is
            // shown again, the reverse of what show set up.
            animatorSet.addListener(new ViewAnimations.AnimationEndListener() {
                @Override
                public void onAnimationDone() {
                    settingsPanel.setVisibility(View.GONE);
                    videoSettingsView.setVisibility(View.GONE);
                    audioSettingsView.setVisibility(View.VISIBLE);
                }
            });
        }

        if (dismissListener != null) {
            dismissListener.onPanelHidden(byUser, settingsPanel.getId());
        }
    }

    /**
     * Visibility, not animation state, defines showing. During the slide-out the panel is still
     * VISIBLE, so isShowing stays true until the end listener runs.
     */
    public boolean isShowing() {
        return settingsPanel != null && settingsPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The record and close buttons are handled first. After the record branch, control still
        // reaches the switch, which has no case for that id.
        int id = v.getId();
        if (id == R.id.settings_video_recordsss) {
            // The icon is set to the state recording is about to enter before requestRecordToggle
            // is called.
            if (((RecordActivity) activity).isRecording()) {
                recordButton.setImageResource(R.mipmap.btn_video);
            } else {
                recordButton.setImageResource(R.mipmap.btn_record_end);
            }

            ((RecordActivity) activity).requestRecordToggle(false);
            hide(true);
        } else if (id == R.id.video_hide_settingsss) {
            hide(true);
            return;
        }

        // Each option case returns early when the tapped choice is already active, so a repeat tap
        // causes no capture and no camera change.
        switch (id) {
            case R.id.btn_bit_rate_low:
                if (SelectItemLists.getVideoBitrateSetting() == SelectItemLists.VideoBitrate.BITRATE_LOW) {
                    return;
                }

                selectBitrate(bitrateLow, SelectItemLists.VideoBitrate.BITRATE_LOW);
                break;

            case R.id.btn_bit_rate_medium:
                if (SelectItemLists.getVideoBitrateSetting() == SelectItemLists.VideoBitrate.BITRATE_MEDIUM) {
                    return;
                }

                selectBitrate(bitrateMedium, SelectItemLists.VideoBitrate.BITRATE_MEDIUM);
                break;

            case R.id.btn_bit_rate_high:
                if (SelectItemLists.getVideoBitrateSetting() == SelectItemLists.VideoBitrate.BITRATE_HIGH) {
                    return;
                }

                selectBitrate(bitrateHigh, SelectItemLists.VideoBitrate.BITRATE_HIGH);
                break;

            case R.id.btn_fbs_25:
                // Frame-rate taps are ignored unless cameraView.isOpened() is true.
                if (!cameraView.isOpened()) {
                    return;
                }

                changeFps(fps25, 25);
                break;

            case R.id.btn_fbs_30:
                if (!cameraView.isOpened()) {
                    return;
                }

                changeFps(fps30, 30);
                break;

            case R.id.btn_fbs_50:
                if (!cameraView.isOpened()) {
                    return;
                }

                changeFps(fps50, 50);
                break;

            case R.id.btn_fbs_60:
                if (!cameraView.isOpened()) {
                    return;
                }

                changeFps(fps60, 60);
                break;

            // Frame-size taps check RecordConfig.getFrameSize() here, and selectFrameSize checks
            // again before calling RecordActivity.
            case R.id.btn_screen_11:
                if (RecordConfig.getFrameSize() == RecordConfig.FrameSize.FRAME_1_1) {
                    return;
                }

                selectFrameSize(ratio11, 1);
                break;

            case R.id.btn_screen_34:
                if (RecordConfig.getFrameSize() == RecordConfig.FrameSize.FRAME_4_3) {
                    return;
                }

                selectFrameSize(ratio34, 2);
                break;

            case R.id.btn_screen_169:
                if (RecordConfig.getFrameSize() == RecordConfig.FrameSize.FRAME_16_9) {
                    return;
                }

                selectFrameSize(ratio169, 3);
                break;

            // Resolution taps update the highlight and the stored value at once, then start the
            // blurred transition that applies the record size.
            case R.id.rst_540p:
                if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_540P.getValue()) {
                    return;
                }

                selectResolution(resolution540p, RecordConfig.Resolution.RESOLUTION_540P);
                changeResolution(RecordConfig.Resolution.RESOLUTION_540P);
                break;

            case R.id.rst_720p:
                if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_720P.getValue()) {
                    return;
                }

                selectResolution(resolution720p, RecordConfig.Resolution.RESOLUTION_720P);
                changeResolution(RecordConfig.Resolution.RESOLUTION_720P);
                break;

            case R.id.rst_1080p:
                if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_1080P.getValue()) {
                    return;
                }

                selectResolution(resolution1080p, RecordConfig.Resolution.RESOLUTION_1080P);
                changeResolution(RecordConfig.Resolution.RESOLUTION_1080P);
                break;

            // The 4K button is GONE and disabled when is4KSupported() is false, so a user tap
            // reaches this case only on a camera that supports 4K.
            case R.id.rst_4k:
                if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_4K.getValue()) {
                    return;
                }

                selectResolution(resolution4k, RecordConfig.Resolution.RESOLUTION_4K);
                changeResolution(RecordConfig.Resolution.RESOLUTION_4K);
                break;
        }
    }
}
