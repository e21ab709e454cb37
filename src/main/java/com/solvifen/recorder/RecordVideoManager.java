/*
 * Records camera video through CameraView, feeding it device PCM as the soundtrack and driving two
 * level meters from device volumes. init stores the views and attaches cameraListener, whose
 * callbacks report readiness, record the start time and finish the file. startRecording opens a
 * video file, installs the device listener and starts the device before asking the camera to
 * record. When the camera reports the end, finishVideo saves to the media store and the callback
 * hears the stop.
 */
package com.solvifen.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbelio.cameraview.CameraException;
import com.torbelio.cameraview.CameraListener;
import com.torbelio.cameraview.CameraOptions;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.PictureResult;
import com.torbelio.cameraview.VideoResult;
import com.torbelio.cameraview.size.Size;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.core.capture.record.VideoFileSaver;
import com.solvifen.util.LogUtils;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.audio.device.SwissRecordDevice;
import com.solvifen.swiss.device.DeviceController;

import java.io.File;

public class RecordVideoManager extends AbsRecorderManager {
    private final String TAG4 = RecordVideoManager.class.getSimpleName();
    private CameraView cameraView;
    private SoundDanceView leftWave;
    private SoundDanceView rightWave;
    private VideoFileSaver videoWriter;
    private OnCameraCallback onCameraCallback;
    /**
     * This is the only camera listener attached. The overrides that just call super keep the
     * default handling.
     */
    private CameraListener cameraListener = new CameraListener() {
        @Override
        public void onAutoFocusEnd(boolean granted, @NonNull PointF point) {
            super.onAutoFocusEnd(granted, point);
        }

        @Override
        public void onAutoFocusStart(@NonNull PointF point) {
            super.onAutoFocusStart(point);
        }

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            LogUtils.error(RecordVideoManager.this.TAG4, "onCameraError: " + exception.toString());
        }

        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
            // When onCameraCallback is null, camera readiness goes unreported.
            if (RecordVideoManager.this.onCameraCallback != null) {
                RecordVideoManager.this.onCameraCallback.onCameraReady();
            }

        }

        @Override
        public void onExposureCorrectionChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            super.onExposureCorrectionChanged(newValue, bounds, fingers);
        }

        @Override
        public void onOrientationChanged(int newValue) {
            super.onOrientationChanged(newValue);
        }

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
            Log.e(RecordVideoManager.this.TAG4, "onPictureTaken: ");
        }

        @Override
        public void onVideoBitrateChanged(int bitrate) {
            super.onVideoBitrateChanged(bitrate);
            Log.e(RecordVideoManager.this.TAG4, "VideoMediaEncoder: videoBitrate === " + bitrate);
        }

        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
            // Saving happens before the callback runs, and the duration is cleared after it.
            RecordVideoManager.this.finishVideo();
            if (RecordVideoManager.this.callback != null) {
                RecordVideoManager.this.callback.onRecordStopped(RecordVideoManager.this.completed);
            }

            RecordVideoManager.this.duration = 0L;
        }

        @Override
        public void onVideoRecordingStart(long timestamp) {
            super.onVideoRecordingStart(timestamp);
            // nanoseconds to milliseconds
            SwissRecordDevice.startTimestamp = timestamp / 1000L / 1000L;
            DeviceController.getInstance().setRecordStartTime(SwissRecordDevice.startTimestamp);
            if (RecordVideoManager.this.callback != null) {
                // The first tick is sent when the camera actually starts, not when startRecording
                // returns.
                RecordVideoManager.this.callback.onRecordTick(true);
            }

        }

        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
        }

        @Override
        public void onZoomChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            super.onZoomChanged(newValue, bounds, fingers);
        }
    };

    public RecordVideoManager() {
    }

    /**
     * side selects the view rather than a level: 0 means left, any other value right. level is
     * clamped to 0 to 100, so 130 shows as 100 and -5 as 0.
     */
    private void setLevel(int level, int side) {
        if (level > 100) {
            level = 100;
        }

        if (level < 0) {
            level = 0;
        }

        if (side == 0) {
            this.leftWave.setLevelData(level);
        } else {
            this.rightWave.setLevelData(level);
        }

    }

    private void bindCameraListener() {
        if (this.cameraView != null) {
            // Clearing first leaves this manager's listener as the only one, even if init runs
            // twice.
            this.cameraView.clearCameraListeners();
            this.cameraView.addCameraListener(this.cameraListener);
        }
    }

    private void finishVideo() {
        String videoName = "";
        long size = 0L;
        // Without a writer, onFileSaved still runs, with an empty name and size 0.
        if (this.videoWriter != null) {
            this.videoWriter.setDuration(this.duration);
            videoName = this.videoWriter.getFileName();
            String fullPath = this.videoWriter.getFilePath();
            File file = new File(fullPath);
            // The size is read from disk after recording ends. File.length gives 0 if the file is
            // missing.
            size = file.length();
            this.videoWriter.saveToMediaStore();
            // Dropping the writer makes getFilePath fall back to the last path it returned.
            this.videoWriter = null;
        }

        this.onFileSaved(videoName, size);
    }

    @Override
    public void onFileSaved(String name, long filesize) {
    }

    @Override
    public boolean startAudioRecording() {
        return false;
    }

    private void startAudioLevelCapture() {
        RecordManager.getInstance().setRecordListener(new RecordManager.RecordListener() {
            @Override
            public void onVolume(int level0, int level1) {
                // Volumes arrive raw, and setLevel clamps each one before the meters show it.
                RecordVideoManager.this.setLevel(level0, 0);
                RecordVideoManager.this.setLevel(level1, 1);
            }

            @Override
            public void onFinished() {
                if (RecordVideoManager.this.cameraView != null) {
                    // empty buffer flagged as the last audio chunk
                    byte[] mPcmDanceCacheBuffer = new byte[4096];
                    RecordVideoManager.this.cameraView.writeAudioData(mPcmDanceCacheBuffer, mPcmDanceCacheBuffer.length, true);
                }

            }

            @Override
            public void onData(byte[] PCMData) {
                // Chunks go to the camera with the last flag false. Only onFinished sends the
                // final flag.
                if (PCMData != null) {
                    if (RecordVideoManager.this.cameraView != null) {
                        RecordVideoManager.this.cameraView.writeAudioData(PCMData, PCMData.length, false);
                    }

                }
            }
        });
        // The listener is installed first, so it is in place when the device starts.
        RecordManager.getInstance().startRecord(true);
    }

    @Override
    public boolean startRecording(int videoRecordingBitrate, Size videoSize) {
        // The shared recording flag is raised before any camera call. True is returned even
        // without a camera view, when no video is taken.
        super.onStartRecord();
        this.videoWriter = new VideoFileSaver(this.activity);
        this.onFileSaved(this.videoWriter.getFileName(), 0L);
        if (this.cameraView != null) {
            this.startAudioLevelCapture();
            this.cameraView.setVideoBitRate(videoRecordingBitrate);
            this.cameraView.takeVideo(new File(this.videoWriter.getFilePath()), videoSize);
        }

        return true;
    }

    @Override
    public boolean isRecording() {
        // Reads the static flag shared with every other manager.
        return recording;
    }

    @Override
    public String getFilePath() {
        if (this.videoWriter != null) {
            this.outputPath = this.videoWriter.getFilePath();
        }

        return this.outputPath;
    }

    @Override
    public void setAccompanimentPath(String accompanimentPath) {
        this.accompanimentPath = accompanimentPath;
    }

    @Override
    public long getDuration() {
        // The duration comes from the camera's time stamp, not from the byte-based field in the
        // base class.
        return this.cameraView == null ? 0L : this.cameraView.getTimeStamp();
    }

    @Override
    public void stop() {
        // The base stop marks the take as not completed and stops the device, so the end the
        // camera later reports carries completed false.
        super.stop();
        this.cameraView.stopVideo(false);
        this.duration = 0L;
    }

    public void init(Activity context, RecordCallback recordeCallBacke, CameraView cameraView, SoundDanceView mLeftView, SoundDanceView mRightView, OnCameraCallback onCameraCallBack) {
        super.init(context, recordeCallBacke);
        this.cameraView = cameraView;
        this.leftWave = mLeftView;
        this.rightWave = mRightView;
        this.onCameraCallback = onCameraCallBack;
        // The listener is bound only after the view is stored, so bindCameraListener has a view to
        // attach to.
        this.bindCameraListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public interface OnCameraCallback {
        void onCameraReady();
    }
}
