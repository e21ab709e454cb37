/*
 * Base screen for recording. Subclasses supply the recorder and the device through createRecorder
 * and openDevice. Start and stop go through tryToggleRecording, which checks permissions, storage,
 * countdown state and timing before calling startRecording or stopRecording. The handler does the
 * timed work: MSG_UPDATE_TIME polls the recorder's duration every 500 ms during a recording, and
 * MSG_DEVICE_TIMEOUT stops a recording that still shows zero duration after five seconds.
 * MSG_AUTO_STOP is posted from the recorder's onRecordStopped callback; it finishes the recording
 * and passes the file path to onRecordFileSaved. Static flags such as paused and pendingStop are
 * shared by every instance.
 */
package com.torbelio.voice.mobile.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mackie.onyxgo.R;
import com.torbelio.cameraview.internal.CountDownLayout;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.voice.common.utils.PermissionUtils;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.CustomToast;
import com.solvifen.util.ProgressHelper;
import com.solvifen.util.SpUtils;
import com.solvifen.util.TimeFormatUtils;
import com.solvifen.recorder.RecordAudioManager;
import com.solvifen.recorder.RecordCallback;
import com.solvifen.recorder.RecordVideoManager;
import com.solvifen.recorder.RecorderManager;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.service.SWRecordService;
import com.solvifen.service.ServiceRecorderManager;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.sdk.os.SafeHandler;
import com.solvifen.swiss.settings.KaraokeMode;

/**
 * 录音基类
 */
public abstract class AbsRecordActivity extends BaseActivity implements RecordCallback {
    /**
     * Handler message codes, except REQUEST_BASIC_SETTINGS, which is an activity request code
     * matched in onActivityResult.
     */
    protected static final int MSG_UPDATE_TIME = 3000;
    protected static final int MSG_AUTO_STOP = 3001;
    protected static final int MSG_REFRESH_PATH = 3002;
    protected static final int REQUEST_BASIC_SETTINGS = 3003;
    protected static final int MSG_DEVICE_TIMEOUT = 3004;
    /**
     * Duration in milliseconds after which the time updater sets longEnough, so a recording past
     * five seconds counts as long enough.
     */
    private static final long LONG_RECORD_THRESHOLD_MS = 5000L;
    public static boolean recordEnabled = true;
    /**
     * Set in onRecordStopped when no return-press save is pending. Cleared by finishRecording only
     * when a countdown or the wave icon was active at the last toggle.
     */
    public static boolean pendingStop;
    // Whether the camera in use is the back one, kept across the pages that switch it.
    public static boolean isBackCamera = true;
    /**
     * Static, so it is shared across record screens. It is true from onPause until onResume, and
     * while true tryToggleRecording skips both the zero-duration guard and the final interval
     * check.
     */
    protected static boolean paused;
    public SoundDanceView soundDanceView, secondSoundDanceView;
    /**
     * Built by the subclass through createRecorder, and rebuilt on a device disconnect and in
     * autoStartRecording when openCamera is set. Its type, audio or video manager, chooses the
     * permissions, analytics and storage check.
     */
    protected RecorderManager recorder;

    protected AlphaAnimation blinkAnimation;
    /**
     * Cleared when tryToggleRecording starts or stops the recorder. Set again by the recorder
     * callbacks and by autoStartRecording, so a second toggle is refused until the first one has
     * been answered.
     */
    protected boolean recordReady = true;
    protected boolean autoRecord;

    protected TextView timeText;
    /**
     * Path of the current file, refreshed from the recorder on MSG_REFRESH_PATH; empty when there
     * is none.
     */
    protected String recordFilePath = "";

    /**
     * Milliseconds of the current recording, copied from the recorder by MSG_UPDATE_TIME and reset
     * to 0 by startRecording. A value of 0 drives both the device-timeout check and the
     * double-toggle guard.
     */
    protected long elapsedTime = 0;
    //按下返回的时候保存
    private boolean saveOnReturn = false;
    /**
     * Whether a countdown or the wave icon was showing at the last toggle. When true,
     * finishRecording only resets the dance views and saves nothing.
     */
    private boolean waveActive = false;
    private boolean longEnough = false;
    /**
     * Written back in onPause and read here when the activity is built, so the flag survives the
     * activity being recreated.
     */
    protected boolean openCamera = SpUtils.getBoolean("key_open_camera", false);
    /**
     * Argument for the next MSG_AUTO_STOP. The device timeout clears it so that stop discards the
     * file, and the handler sets it back to true after use.
     */
    private boolean saveOnStop = true;

    /**
     * Runs the recording's timed work. Message codes not handled here go to handleOtherMessage so
     * subclasses can add their own.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new SafeHandler<AbsRecordActivity>(this) {

        @Override
        public void handleMessage(Message msg, AbsRecordActivity owner) {
            switch (msg.what) {
                case MSG_UPDATE_TIME: {
                    if (owner.recorder == null || owner.timeText == null) {
                        break;
                    }
                    // Reads the duration from the recorder instead of counting ticks, so a late
                    // message does not skew the display. It reschedules itself every 500 ms only
                    // while the recorder reports recording, so the loop ends by itself after a
                    // stop.
                    owner.elapsedTime = owner.recorder.getDuration();
                    owner.timeText.setText(TimeFormatUtils.formatDurationHms(owner.elapsedTime));
                    if (owner.isRecording()) {
                        owner.handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
                    }
                    if (!owner.longEnough && (owner.elapsedTime > LONG_RECORD_THRESHOLD_MS)) {
                        owner.longEnough = true;
                    }
                    break;
                }
                case MSG_AUTO_STOP: {
                    // Saves unless the device timeout cleared saveOnStop, then restores the
                    // default for the next recording.
                    owner.finishRecording(saveOnStop);
                    saveOnStop = true;
                    break;
                }
                case MSG_REFRESH_PATH: {
                    owner.clearRecordPath();
                    // Sent by onRecordTick only for recordings with video.
                    owner.recordFilePath = owner.recorder.getFilePath();
                    break;
                }
                case MSG_DEVICE_TIMEOUT: {
                    // Sent five seconds after a successful start. If the recorder still reports
                    // zero duration, the device link is treated as failed and the recording is
                    // stopped without saving. Example: start at t=0, no data arrives, and at t=5 s
                    // elapsedTime is still 0, so the dialog shows and saveOnStop becomes false.
                    if (elapsedTime == 0 && recorder.isRecording()) {
                        CommonDialog.showMessage(baseActivity, getString(R.string.str_bluetooth_socket_error));
                        saveOnStop = false;
                        stopRecording();
                        // The same reset that tryToggleRecording does after its own stop.
                        SWRecordService.recordStopped = false;
                        AnalyticsEvents.reportBluetoothSocketError(baseActivity);
                    }
                    break;
                }
                default:
                    owner.handleOtherMessage(msg);
                    break;
            }

        }
    };
    boolean destroyed = false;

    /**
     * Called from onResume. With auto_record set, it toggles once: a running recording stops at
     * once, and an idle one starts after 500 ms on the main handler. Otherwise, when the service
     * state is START, it starts audio recording, first rebuilding the recorder and device if
     * openCamera is set. The timer runs only if startAudioRecording succeeds.
     */
    private void autoStartRecording() {
        recordReady = true;
        if (autoRecord) {
            autoRecord = false;
            if (isRecording()) {
                requestRecordToggle(false);
            } else {
                ViewUtils.getMainHandler().postDelayed(() -> restartRecordingDelayed(), 500);
            }
        } else if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.state) {
            if (openCamera) {
                openCamera = false;
                recorder = createRecorder();
                openDevice(deviceName);
            }
            if (recorder.startAudioRecording()) {
                setTimerRunning(true);
            }
        }
    }

    private void restartRecordingDelayed() {
        requestRecordToggle(false);
    }

    private void toggleRecordingDelayed() {
        requestRecordToggle(false);
    }

    /**
     * Runs from MSG_AUTO_STOP and stops the timer first. It then either resets the wave views,
     * when a countdown or wave icon was active, or settles the final path, taking it from the
     * recorder for service recordings. That path goes to onRecordFileSaved when save is true, and
     * saveOnReturn is cleared so it applies to one stop only.
     */
    private void finishRecording(boolean save) {
        setTimerRunning(false);
        if (waveActive) {
            paused = false;
            pendingStop = false;
            soundDanceView.reset();
            secondSoundDanceView.reset();
        } else {
            if (RecordAudioManager.fromService) {
                recordFilePath = recorder.getFilePath();
            }
            if (saveOnReturn) {
                saveOnReturn = false;
            }
            if (save) {
                onRecordFileSaved(recordFilePath);
            }
        }
    }

    /**
     * Called from onDestroy. Marks the activity destroyed, stops the blink and the progress
     * dialog, stops a running recording and releases the shared RecordManager.
     */
    private void releaseRecorder() {
        destroyed = true;
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
            blinkAnimation = null;
        }
        ProgressHelper.getInstance().dismiss(baseActivity);
        if (recorder != null) {
            if (isRecording()) {
                recorder.stop();
            }
        }
        RecordManager.getInstance().release();
    }

    /**
     * On start, the first time update comes after 500 ms and onRecordStarted fires. On stop, the
     * time text shows zero, pending updates are dropped and the no-argument onRecordStopped hook
     * fires; this is not the recorder callback of the same name.
     */
    private void setTimerRunning(boolean start) {
        if (start) {
            if (openCamera) {
                ProgressHelper.getInstance().show(baseActivity);
            }
            if (blinkAnimation != null) {
                blinkAnimation.start();
            }
            handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);
            onRecordStarted();
        } else {
            if (blinkAnimation != null) {
                blinkAnimation.cancel();
            }
            if (null != timeText) {
                timeText.setText(TimeFormatUtils.formatDurationHms(0));
            }
            handler.removeMessages(MSG_UPDATE_TIME);
            onRecordStopped();
        }
    }

    /**
     * Uses the Q permission set from API 29 on. If anything is missing, it requests it and returns
     * false; the result arrives under REQUEST_RECORD_PERMISSIONS.
     */
    public boolean checkRecordPermission() {
        String[] permissions = PermissionUtils.RECORD_PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = PermissionUtils.RECORD_PERMISSIONS_Q;
        }
        if (PermissionUtils.hasPermissions(baseActivity, permissions)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(baseActivity, permissions, REQUEST_RECORD_PERMISSIONS);
            return false;
        }
    }

    public boolean isRecording() {
        return (recorder != null) && recorder.isRecording();
    }

    protected void clearRecordPath() {
        recordFilePath = "";
    }

    /**
     * Reads the saved resolution, default 720p, and starts the recorder with the matching bitrate
     * and size; recorder must not be null. Only on success does it arm the five-second device
     * check, report analytics and start the timer. elapsedTime is zeroed before the first update,
     * which comes 500 ms later.
     */
    protected void startRecording() {
        RecordConfig.Resolution res = RecordConfig.Resolution.fromValue(SpUtils.getInt("key_resolution", RecordConfig.Resolution.RESOLUTION_720P.getValue()));
        boolean start = recorder.startRecording(SelectItemLists.getVideoBitrate(res),
                RecordConfig.getRecordSize(RecordConfig.getFrameSize(), res.getValue()));
        if (start) {
            //5秒后仍在录制且时长为0，视为连接失败
            handler.sendEmptyMessageDelayed(MSG_DEVICE_TIMEOUT, 5000);

            if (recorder instanceof RecordVideoManager) {
                AnalyticsEvents.reportRecordVideoMike(baseActivity);
            } else {
                AnalyticsEvents.reportRecordAudio(baseActivity);
            }
            AnalyticsEvents.reportRecordModel(baseActivity);
            longEnough = false;
            setTimerRunning(true);
            elapsedTime = 0;
        }
    }

    /**
     * Removes the pending device check first so it cannot fire after the stop, then reports the
     * duration last polled by the time updater. A service state of START is switched through
     * SWRecordService.
     */
    protected void stopRecording() {
        if (recorder != null) {
            handler.removeMessages(MSG_DEVICE_TIMEOUT);
            recorder.stop();
            if (recorder instanceof RecordVideoManager) {
                AnalyticsEvents.reportRecordVideoMikeEnd(baseActivity, TimeFormatUtils.formatDurationHms(elapsedTime));
            } else {
                AnalyticsEvents.reportRecordAudioEnd(baseActivity, TimeFormatUtils.formatDurationHms(elapsedTime));
            }
            if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.state) {
                SWRecordService.switchRecordState();
            }
        }
    }

    /**
     * Passes checkPermission as false, so a showing countdown or wave icon blocks the toggle.
     */
    public synchronized boolean requestRecordToggle(boolean saveOnReturn) {
        return tryToggleRecording(saveOnReturn, false);
    }

    /**
     * Starts or stops the recorder and returns true only when it did one of the two. It checks
     * audio or video permissions by recorder type, requesting any that are missing. When idle, it
     * refreshes the call state and refuses on low storage.
     */
    public synchronized boolean tryToggleRecording(boolean saveOnReturn, boolean checkPermission) {
        // Stored before any check, so a permission result can retry the toggle with this same
        // value.
        this.saveOnReturn = saveOnReturn;
        String[] audioPermissions = PermissionUtils.AUDIO_PERMISSIONS;
        String[] videoPermissions = PermissionUtils.VIDEO_PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioPermissions = PermissionUtils.AUDIO_PERMISSIONS_Q;
            videoPermissions = PermissionUtils.VIDEO_PERMISSIONS_Q;
        }
        if (recorder instanceof RecordAudioManager) {
            if (!PermissionUtils.hasPermissions(baseActivity, audioPermissions)) {
                ActivityCompat.requestPermissions(baseActivity, audioPermissions, REQUEST_AUDIO_PERMISSIONS);
                CustomToast.showMessageRes(R.string.need_audio_permission);
                return false;
            }
        } else {
            if (!PermissionUtils.hasPermissions(baseActivity, videoPermissions)) {
                ActivityCompat.requestPermissions(baseActivity, videoPermissions, REQUEST_VIDEO_PERMISSIONS);
                return false;
            }
        }

        if (!isRecording()) {
            CallStateManager.getInstance().updateCallState();
            boolean isVideo = recorder instanceof RecordVideoManager;
            if (SWRecordService.isStorageLow(isVideo)) {
                if (isVideo) {
                    CommonDialog.showMessage(baseActivity, getResources().getString(R.string.str_tip_usable_space_video));
                } else {
                    CommonDialog.showMessage(baseActivity, getResources().getString(R.string.str_tip_usable_space_audio));
                }
                return false;
            }
        }
        // Example: a countdown is running and the user taps record. waveActive is true and
        // checkPermission is false, so the method returns false; a caller passing checkPermission
        // true goes on to the final check instead.
        waveActive = CountDownLayout.isCountingDown || AudioWave.showIcon;
        if (waveActive || checkPermission) {
            if (!checkPermission) {
                return false;
            }
        } else {
            if (!recordReady) {
                return false;
            } else if (isRecording() && elapsedTime == 0 && !paused) {
                return false;
            }
        }

        // Acts only when paused, or when isWithinIntervalA(1000) returns false. recordReady stays
        // false until a recorder callback or autoStartRecording sets it.
        if (recorder != null && (paused || !TimeFormatUtils.isWithinIntervalA(1000))) {
            recordReady = false;
            if (!isRecording()) {
                startRecording();
            } else {
                stopRecording();
                SWRecordService.recordStopped = false;
            }
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initViews() {
        // Runs onDeviceChanged once for each device slot, 0 and 1, with its current connection. A
        // disconnected slot gets a fresh recorder and a reopened device.
        autoRecord = getIntent().getBooleanExtra("auto_record", false);
        blinkAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha);
        onDeviceChanged(deviceName, DeviceController.getInstance().isConnected(0), 0);
        onDeviceChanged(deviceName, DeviceController.getInstance().isConnected(1), 1);
    }

    @Override
    public void onBlueRecord() {
        // Flips the service's recordStopped flag. Then it toggles at once when recording, or after
        // 500 ms on the main handler when idle.
        SWRecordService.recordStopped = !SWRecordService.recordStopped;

        if (isRecording()) {
            requestRecordToggle(false);
        } else {
            ViewUtils.getMainHandler().postDelayed(() -> toggleRecordingDelayed(), 500);
        }
    }

    /**
     * @param connect 是否连上
     */
    @Override
    public void onDeviceChanged(String deviceName, boolean connect, int pos) {
        super.onDeviceChanged(deviceName, connect, pos);
        // On disconnect, a running recording is stopped with saveOnReturn set, so the later
        // onRecordStopped callback keeps it instead of storing its own save value. The recorder
        // and device are then rebuilt.
        if (!connect) {
            if (isRecording()) {
                saveOnReturn = true;
                recorder.stop();
                CustomToast.showMessageRes(R.string.str_record_stop_modify);
            }
            recorder = createRecorder();
            openDevice(deviceName);
        }
    }

    @Override
    public void showUsableSpaceTip(String content) {
        super.showUsableSpaceTip(content);
        // Low storage during a recording stops it, with saveOnReturn true.
        if (isRecording()) {
            requestRecordToggle(true);
        }
    }

    @Override
    public void onRecordStopped(boolean save) {
        // Recorder callback. It reopens toggling and posts MSG_AUTO_STOP so the finish runs on the
        // handler; save is kept only when no return-press save is pending.
        recordReady = true;
        if (!saveOnReturn) {
            pendingStop = true;
            saveOnReturn = save;
        }
        handler.sendEmptyMessage(MSG_AUTO_STOP);
    }

    @Override
    public void onRecordTick(boolean hasVideo) {
        // Recorder callback. It reopens toggling and, for video only, asks the handler to refresh
        // the file path.
        recordReady = true;
        if (!hasVideo) {
            return;
        }
        handler.sendEmptyMessage(MSG_REFRESH_PATH);
    }

    @Override
    public void onRecordEvent(boolean start) {

    }

    @Override
    public void onRinging() {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onOffhook() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A basic-settings result with key_basic true reverts the mic mode. Every result is then
        // passed on to the recorder.
        if (Activity.RESULT_OK == resultCode && REQUEST_BASIC_SETTINGS == requestCode) {
            if (null != data && data.getBooleanExtra("key_basic", false)) {
                DeviceController.getInstance().setMicMode(KaraokeMode.REVERT);
            }
        }
        if (recorder != null) {
            recorder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRecorder();
    }

    /**
     * Must return the recorder for the current mode. Its type decides the permissions, analytics
     * and storage checks used above.
     */
    protected abstract RecorderManager createRecorder();

    protected abstract void openDevice(String deviceName);

    /**
     * Called by setTimerRunning once the timer has started or stopped.
     */
    protected abstract void onRecordStarted();

    protected abstract void onRecordStopped();

    /**
     * Called from finishRecording with the final path when save is true; does nothing by default.
     */
    protected void onRecordFileSaved(String recordFilePath) {
    }

    /**
     * Receives handler messages that the switch above does not handle.
     */
    public void handleOtherMessage(Message msg) {

    }

    public void onRecordEnded() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Broadcasts a volume change once per press. Repeats from holding the key are ignored, and
        // the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getRepeatCount() == 0) {
                activity.sendBroadcast(new Intent("action_volume_modify_audiowow"));
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates autoRecord for a reused activity; onResume, which follows, acts on it.
        autoRecord = intent.getBooleanExtra("auto_record", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause for tryToggleRecording, and saves openCamera so a recreated activity
        // reads it back when its fields are set.
        paused = true;
        SpUtils.putBoolean("key_open_camera", openCamera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After audio or video permissions are all granted, the blocked toggle is retried with the
        // stored saveOnReturn. A record-permission result opens ActWorks whatever was granted.
        switch (requestCode) {
            case REQUEST_AUDIO_PERMISSIONS:
            case REQUEST_VIDEO_PERMISSIONS: {
                if (PermissionUtils.allGranted(grantResults)) {
                    requestRecordToggle(saveOnReturn);
                }
                break;
            }
            case REQUEST_RECORD_PERMISSIONS: {
                startActivity(new Intent(baseActivity, ActWorks.class));
                break;
            }
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before autoStartRecording, so an automatic toggle goes through the normal
        // guards.
        paused = false;
        autoStartRecording();
    }

}
