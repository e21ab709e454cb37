package com.solvifen.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.core.capture.record.VideoFileSaver;
import com.solvifen.util.LogUtils;

import java.io.IOException;

/**
 * Records the screen into the saver's mp4: the granted MediaProjection mirrors the screen onto a
 * virtual display whose surface is a MediaRecorder's H.264 input.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private static final int FRAME_RATE = 30;
    private final Activity activity;
    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaRecorder recorder;

    public ScreenRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * resultCode and data are the user's answer to the capture consent. Without a grant nothing is
     * recorded.
     */
    public void start(VideoFileSaver saver, int width, int height, int dpi, int bitrate, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            LogUtils.error(TAG, "screen capture not granted");
            return;
        }
        // the system stops a projection that has no callback
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, new Handler(Looper.getMainLooper()));
        try {
            recorder = new MediaRecorder(activity);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(FRAME_RATE);
            recorder.setVideoEncodingBitRate(bitrate);
            recorder.setOutputFile(saver.getFilePath());
            recorder.prepare();
            display = projection.createVirtualDisplay(TAG, width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "screen recording failed: " + e);
            stopRecord();
        }
    }

    /**
     * Safe to call when start never ran or failed.
     */
    public void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any frame arrived: the file holds nothing
                LogUtils.error(TAG, "stop: " + e);
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
    }
}
