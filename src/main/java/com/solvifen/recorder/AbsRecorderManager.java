/*
 * Holds the state and steps shared by the audio, screen and video recorders. init stores the
 * activity and callback and fixes the channel mode. onStartRecord raises the recording flag.
 * stopRecord lowers it, clears the duration, stops any accompaniment and reports to the callback.
 * The recording flag is static, so a single value is shared by every manager instance and
 * subclass. stop differs from stopRecord: it marks the take as not completed and asks the device
 * to stop instead of reporting the stop itself.
 */
package com.solvifen.recorder;

import android.app.Activity;
import android.text.TextUtils;

import com.solvifen.core.util.AccompanimentPlayer;
import com.solvifen.util.LogUtils;
import com.solvifen.audio.device.RecordManager;

public abstract class AbsRecorderManager implements RecorderManager {
    private String TAG = AbsRecorderManager.class.getSimpleName();
    protected Activity activity;
    public static boolean recording = false;
    /**
     * Set back to true on each start, and only stop sets it false. stopRecord hands it to
     * onRecordStopped, so the callback learns whether stop was called during the take.
     */
    protected boolean completed = true;
    protected String accompanimentPath = "";
    protected String channelMode = "";
    protected RecordCallback callback;
    protected String outputPath = "";
    protected long duration = 0L;
    protected AccompanimentPlayer accompanimentPlayer;

    public AbsRecorderManager() {
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setAccompanimentPath(String accompanimentPath) {
        this.accompanimentPath = accompanimentPath;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    protected void onStartRecord() {
        LogUtils.error(this.TAG, "_ui_startRecord");
        this.completed = true;
        recording = true;
    }

    public void stopRecord() {
        LogUtils.error(this.TAG, "_ui_stopRecord");
        recording = false;
        updateDuration(0L);
        stopAccompaniment();
        if (this.callback != null) {
            this.callback.onRecordStopped(this.completed);
        }

    }

    public void init(Activity context, RecordCallback recordeCallBack) {
        this.activity = context;
        this.callback = recordeCallBack;
        this.channelMode = "STEREO";
    }

    // 192000 bytes per second of PCM: 48 kHz, 2 channels, 16 bit
    public void updateDuration(long totalLen) {
        // Example: 384000 bytes gives 384000 / 192000 * 1000 = 2000 ms. The double division keeps
        // the fraction until the final cast truncates it.
        this.duration = (long) ((double) totalLen / 192000.0D * 1000.0D);
    }

    protected void startAccompaniment() {
        // Each call with a path set makes and plays a new player, replacing the reference to any
        // earlier one.
        if (!TextUtils.isEmpty(this.accompanimentPath)) {
            this.accompanimentPlayer = new AccompanimentPlayer();
            this.accompanimentPlayer.play(this.activity, this.accompanimentPath);
        }
    }

    protected void stopAccompaniment() {
        if (this.accompanimentPlayer != null) {
            this.accompanimentPlayer.stop();
        }

    }

    @Override
    public void stop() {
        this.completed = false;
        recording = false;
        this.stopAccompaniment();
        RecordManager.getInstance().stopRecord();
    }

    @Override
    public String getChannelMode() {
        return this.channelMode;
    }
}
