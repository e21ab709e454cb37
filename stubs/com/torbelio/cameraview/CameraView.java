package com.torbelio.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.lifecycle.LifecycleOwner;

import com.torbelio.cameraview.controls.Facing;
import com.torbelio.cameraview.controls.Grid;
import com.torbelio.cameraview.controls.Mode;
import com.torbelio.cameraview.filter.Filter;
import com.torbelio.cameraview.filter.NoFilter;
import com.torbelio.cameraview.internal.FocusLayout;
import android.graphics.PointF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbelio.cameraview.engine.DualCameraEngine;
import com.torbelio.cameraview.preview.DualInputTexture;
import com.torbelio.cameraview.size.Size;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera library's CameraView (the library is not served; a device's camera is
 * not rebuilt): a plain view that keeps the sizes it is given and reports a 1080p camera. A video
 * take hands the audio given to writeAudioData (48 kHz stereo 16-bit PCM) to the platform's AAC
 * encoder and MediaMuxer; there is no picture track, and under Robolectric the muxer writes the
 * samples with no mp4 container. Listeners hear of it on the main thread.
 */
public class CameraView extends FrameLayout {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 2;
    private static final long TIMEOUT_US = 10000;
    private final CameraOptions cameraOptions = new CameraOptions(Arrays.asList(
            new Size(1280, 720), new Size(1920, 1080)));
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private Size videoSize;
    private Size pictureSize;
    private int videoBitRate;
    private File videoFile;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private int track = -1;
    private long audioBytes;
    private final DualCameraEngine cameraEngine = new DualCameraEngine();
    private float zoom;
    private float exposureCorrection;
    private PointF touchPoint;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(Size size, boolean post) {
        videoSize = size;
    }

    public void setPictureSize(Size size) {
        pictureSize = size;
    }

    public CameraOptions getCameraOptions() {
        return cameraOptions;
    }

    public DualCameraEngine getCameraEngine() {
        return cameraEngine;
    }

    /**
     * One lens: no second picture.
     */
    public boolean isDualCamera() {
        return false;
    }

    /**
     * With one lens no two pictures are combined, so there is no mode.
     */
    public DualInputTexture.Mode getDualInputTextureMode() {
        return null;
    }

    /**
     * 0 (wide) to 1 (the longest zoom).
     */
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(0f, Math.min(1f, zoom));
    }

    public float getExposureCorrection() {
        return exposureCorrection;
    }

    /**
     * In EV, kept within the camera's range.
     */
    public void setExposureCorrection(float ev) {
        exposureCorrection = Math.max(cameraOptions.getMinExposureCorrection(), Math.min(cameraOptions.getMaxExposureCorrection(), ev));
    }

    /**
     * The point the camera meters on next, in view coordinates.
     */
    public void setTouchPoint(PointF point) {
        touchPoint = point;
    }

    /**
     * What captureBitmap hands back.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    private boolean opened;
    private int previewFrameRate = 30;
    private Facing[] facing = {Facing.BACK_NORMAL};
    private Filter filter = new NoFilter();
    private FocusLayout focusLayout;

    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    public void setMode(Mode mode) {
    }

    public void setGrid(Grid grid) {
    }

    /**
     * Opens (or closes) the camera; listeners hear it open with its options.
     */
    public void setOpenCamera(boolean open) {
        if (open && !opened) {
            opened = true;
            dispatch(listener -> listener.onCameraOpened(cameraOptions));
        } else if (!open) {
            close();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        opened = false;
    }

    public Facing[] getFacing() {
        return facing;
    }

    /**
     * Switches the lens; an open camera opens again on it.
     */
    public void setFacing(Facing[] facing, int index, boolean reopen) {
        this.facing = facing;
        if (reopen && opened) {
            dispatch(listener -> listener.onCameraOpened(cameraOptions));
        }
    }

    public boolean isBackFacing() {
        return facing[0] == Facing.BACK_NORMAL;
    }

    /**
     * Whether the camera takes 3840 x 2160.
     */
    public boolean is4KSupported() {
        for (Size size : cameraOptions.getSupportedSizes()) {
            if (size.getWidth() >= 3840 && size.getHeight() >= 2160) {
                return true;
            }
        }
        return false;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * The focus and exposure layer over the preview.
     */
    public FocusLayout getFocusLayout() {
        if (focusLayout == null) {
            focusLayout = new FocusLayout(getContext());
            focusLayout.setCameraView(this);
            addView(focusLayout);
        }
        return focusLayout;
    }

    /**
     * A snapshot of what the view shows, handed over on the main thread.
     */
    public void captureBitmap(BitmapCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        mainHandler.post(() -> callback.onBitmapReady(bitmap));
    }

    /**
     * 50 and 60 fps: the stand-in camera offers 25 and 30 only.
     */
    public boolean isHighFrameRateSupported() {
        return false;
    }

    public void setPreviewFrameRate(int fps) {
        previewFrameRate = fps;
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void clearCameraListeners() {
        listeners.clear();
    }

    public void setVideoBitRate(int bitRate) {
        videoBitRate = bitRate;
    }

    /**
     * Starts a take into file; the size is kept as the video size.
     */
    public synchronized void takeVideo(File file, Size size) {
        if (encoder != null) {
            return;
        }
        videoSize = size;
        videoFile = file;
        audioBytes = 0;
        track = -1;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            release();
            dispatch(listener -> listener.onCameraError(new CameraException(e)));
            return;
        }
        long start = SystemClock.elapsedRealtimeNanos();
        int bitRate = videoBitRate;
        dispatch(listener -> listener.onVideoBitrateChanged(bitRate));
        dispatch(listener -> listener.onVideoRecordingStart(start));
    }

    /**
     * The take's audio; the chunk flagged as the last ends the take.
     */
    public synchronized void writeAudioData(byte[] data, int length, boolean endOfStream) {
        if (encoder == null) {
            return;
        }
        try {
            int offset = 0;
            while (offset < length) {
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = encoder.getInputBuffer(index);
                    input.clear();
                    int size = Math.min(input.remaining(), length - offset);
                    input.put(data, offset, size);
                    encoder.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
                    offset += size;
                    audioBytes += size;
                }
                drain(false);
            }
        } catch (RuntimeException e) {
            dispatch(listener -> listener.onCameraError(new CameraException(e)));
        }
        if (endOfStream) {
            stopVideo(false);
        }
    }

    /**
     * The media time of the audio taken so far, in milliseconds.
     */
    public synchronized long getTimeStamp() {
        return presentationTimeUs() / 1000;
    }

    /**
     * Ends the take: the file is finished and the listeners told.
     */
    public synchronized void stopVideo(boolean post) {
        if (encoder == null) {
            return;
        }
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            }
            if (track >= 0) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            dispatch(listener -> listener.onCameraError(new CameraException(e)));
        }
        release();
        VideoResult result = new VideoResult(videoFile);
        dispatch(listener -> listener.onVideoTaken(result));
        dispatch(CameraListener::onVideoRecordingEnd);
    }

    private long presentationTimeUs() {
        return audioBytes * 1000000L / (SAMPLE_RATE * CHANNELS * 2);
    }

    private void drain(boolean endOfStream) {
        for (int tries = 0; tries < 100; ) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer();
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    startMuxer();
                    muxer.writeSampleData(track, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void startMuxer() {
        if (track < 0) {
            track = muxer.addTrack(encoder.getOutputFormat());
            muxer.start();
        }
    }

    private void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    private void dispatch(java.util.function.Consumer<CameraListener> event) {
        mainHandler.post(() -> {
            for (CameraListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
