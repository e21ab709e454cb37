/*
 * Records the screen together with device audio and joins them into one video. startRecording
 * opens a video file and an AAC writer and asks the user for the capture grant. onActivityResult
 * then starts device audio at once and screen capture 3 seconds later. Each PCM chunk goes to the
 * wave view and the AAC writer. stopRecord closes the audio file, stops the device and the screen
 * capture, and muxes the two; the base stop and its callback run only when that join finishes or
 * fails.
 */
package com.solvifen.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torbelio.cameraview.size.Size;
import com.torbelio.record.R;
import com.torbelio.record.RecordConfig;
import com.solvifen.alaya.audio.util.AudioUtils;
import com.solvifen.alaya.views.PcmSink;
import com.solvifen.capture.ScreenRecorder;
import com.solvifen.core.capture.record.VideoFileSaver;
import com.solvifen.io.encoder.AacOutput;
import com.solvifen.io.encoder.AudioOutput;
import com.solvifen.util.CustomToast;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.service.SWRecordService;

import java.io.File;
import java.io.IOException;

public class RecordScreenManager extends AbsRecorderManager {
    public static final String TAG3 = "g";
    /**
     * Request code for the capture grant. onActivityResult acts only on this value, which
     * requestProjection passes as a literal 1000.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 1000;
    private PcmSink waveView;
    private Thread recordThread;
    private AudioOutput audioWriter;
    private long writtenBytes = 0L;
    private ScreenRecorder projectionHelper;
    private VideoFileSaver screenRecorder;
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    private String outputFile;

    private Handler handler = new Handler();

    public RecordScreenManager() {
    }

    /**
     * The screen file is named before the audio writer is tried. If the writer then fails, the
     * video file object stays in place and false is returned without asking for the grant.
     */
    private boolean startRecordInternal() {
        this.waveView.setShowTimeProgress(true);
        this.waveView.setTimerListener(new ScreenTimerListener());
        this.screenRecorder = new VideoFileSaver(this.activity);
        this.onFileSaved(this.screenRecorder.getFileName(), 0L);
        boolean ret = this.initAudioWriter();
        if (!ret) {
            return false;
        } else {
            this.requestProjection();
            return true;
        }
    }

    /**
     * Keeps the audio path in outputFile before the writer is released. If stop throws, the writer
     * is still released.
     */
    private void closeWriter() {
        if (this.audioWriter != null) {
            try {
                this.outputFile = this.audioWriter.getPath();
                this.onFileSaved(this.audioWriter.getName(), this.audioWriter.getBytesWritten());
                this.audioWriter.stop();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                this.audioWriter = null;
            }

        }
    }

    @Override
    public void onFileSaved(String name, long fileSize) {
    }

    @Override
    public boolean startAudioRecording() {
        // Audio-only recording is not offered by this manager, so this always returns false.
        return false;
    }

    /**
     * Reads the default display of the activity, so init must have stored the activity first. The
     * values size the capture in startCapture.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.screenDensity = metrics.densityDpi;
    }

    private boolean initAudioWriter() {
        try {
            if (this.audioWriter == null) {
                // Always AAC here, whatever the stored format setting is.
                this.audioWriter = new AacOutput(null);
                this.audioWriter.start(RecordConfig.getAppContext(), 2, 48000, this.channelMode);
                this.onFileSaved(this.audioWriter.getName(), 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.audioWriter = null;
        }

        boolean ret = this.audioWriter != null;
        if (!ret) {
            CustomToast.showMessageRes(R.string.str_file_init_fail_tip);
        }

        return ret;
    }

    private void startCapture(final int resultCode, final Intent data) {
        Intent launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addCategory("android.intent.category.HOME");
        // Uses the metrics read in init, the grant result and data, and the video file from
        // startRecordInternal. projectionHelper exists only after requestProjection, so this runs
        // only after a grant.
        this.projectionHelper.start(this.screenRecorder, this.screenWidth, this.screenHeight, this.screenDensity, 128000, resultCode, data);
    }

    /**
     * Joins this take's picture and sound beside the picture file, then puts the result in its
     * place, so getFilePath names the joined video.
     */
    private void processVideo() {
        // Example: a picture file clip.mp4 is joined into clip.mp4.joined, which then replaces
        // clip.mp4.
        final String joinedPath = this.screenRecorder.getFilePath() + ".joined";
        // Joins the audio path saved in outputFile with the picture file. closeWriter must run
        // first, or outputFile may still be null.
        AudioUtils.muxVideo(joinedPath, this.outputFile, this.screenRecorder.getFilePath(), new AudioUtils.MuxListener() {
            @Override
            public void onFinished() {
                Log.e(RecordScreenManager.TAG3, "onFinish: ");
                new File(joinedPath).renameTo(new File(RecordScreenManager.this.screenRecorder.getFilePath()));
                RecordScreenManager.super.stopRecord();
            }

            @Override
            public void onProgress(double progress) {
                Log.e(RecordScreenManager.TAG3, "onProgress: " + progress);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(RecordScreenManager.TAG3, "onError: errorCode === " + errorCode + ", errorMsg === " + errorMsg);
                // On error the joined file is not moved, and the stop is still reported.
                RecordScreenManager.super.stopRecord();
            }
        });
    }

    private void requestProjection() {
        // The capture helper is created now but started only in startCapture, after the grant.
        projectionHelper = new ScreenRecorder(activity);
        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        this.activity.startActivityForResult(captureIntent, 1000);
    }

    private void releaseProjection() {
        if (projectionHelper != null) projectionHelper.stopRecord();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes are ignored; a cancelled grant closes the audio writer and ends the recording.
        if (requestCode == 1000) {
            // -1 is Activity.RESULT_OK
            if (resultCode == -1) {
                // Device audio and the wave view start right away, so sound from the 3 seconds
                // before screen capture begins lands in the audio file.
                this.onStartRecord();
                new Handler().postDelayed(() -> {
                    RecordScreenManager.this.startCapture(resultCode, data);
                }, 3000L);
                Log.i(TAG3, "Started screen recording");
            } else {
                Log.i(TAG3, "User cancelled");
                this.closeWriter();
                RecordScreenManager.super.stopRecord();
            }
        }

    }

    @Override
    public boolean startRecording(int videoRecordingBitrate, Size videoSize) {
        boolean ret = this.startRecordInternal();
        if (!ret) {
            return false;
        }
        return true;
    }

    @Override
    public String getFilePath() {
        // Returns the picture file path, which holds the muxed video once the join has finished.
        if (this.screenRecorder != null) {
            this.outputPath = this.screenRecorder.getFilePath();
        }

        return this.outputPath;
    }

    @Override
    protected void onStartRecord() {
        super.onStartRecord();
        if (this.waveView != null) {
            this.waveView.start(2, 48000);
        }

        RecordManager.getInstance().startRecord(false);
        RecordManager.getInstance().setRecordListener(new RecordManager.RecordListener() {
            @Override
            public void onFinished() {
                // A device end runs the full stop, including the join.
                RecordScreenManager.this.stopRecord();
            }

            @Override
            public void onVolume(int leftVolume, int rightVolume) {
            }

            @Override
            public void onData(byte[] PCMData) {
                try {
                    // Chunks are written only while recording, with a writer open, a device name
                    // set, a non-empty chunk and a wave view at index 0. Unlike the audio manager,
                    // no byte count or duration is kept.
                    if (RecordScreenManager.recording && RecordScreenManager.this.audioWriter != null && !"".equals(SWRecordService.deviceName) && PCMData != null && PCMData.length > 0 && RecordScreenManager.this.waveView != null && RecordScreenManager.this.waveView.getIndex() == 0) {
                        RecordScreenManager.this.waveView.writePcm(PCMData);
                        RecordScreenManager.this.audioWriter.write(PCMData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void stopRecord() {
        // The audio file is closed before the device stops. The screen file is closed last, and
        // then the two are joined; the stop is reported when the join ends.
        this.closeWriter();
        this.writtenBytes = 0L;
        if (this.waveView != null) {
            this.waveView.reset();
        }
        RecordManager.getInstance().stopRecord();
        if (this.recordThread != null) {
            this.recordThread.interrupt();
            this.recordThread = null;
        }
        releaseProjection();
        processVideo();
    }

    public void init(Activity context, RecordCallback recordeCallBack, PcmSink iawave) {
        super.init(context, recordeCallBack);
        this.waveView = iawave;
        // Screen size is read once here, so a rotation after init is not seen by later captures.
        this.readScreenMetrics();
    }


    private class ScreenTimerListener implements PcmSink.TimerListener {
        private ScreenTimerListener() {
        }

        @Override
        public void onTick() {
            if (RecordScreenManager.this.callback != null) {
                RecordScreenManager.this.callback.onRecordTick(true);
            }

            // Each tick also calls startAccompaniment, which makes and plays a new player whenever
            // a path is set.
            RecordScreenManager.this.startAccompaniment();
        }
    }
}
