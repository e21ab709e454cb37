package com.torbelio.cameraview;

import android.graphics.PointF;

/**
 * Stand-in for the camera library's CameraListener (the library is not served): the camera's
 * events, each a no-op until overridden. CameraView calls them on the main thread.
 */
public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraError(CameraException exception) {
    }

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }

    /**
     * @param timestamp the start on the elapsed-realtime clock, in nanoseconds
     */
    public void onVideoRecordingStart(long timestamp) {
    }

    public void onVideoRecordingEnd() {
    }

    public void onVideoBitrateChanged(int bitrate) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void onAutoFocusStart(PointF point) {
    }

    public void onAutoFocusEnd(boolean successful, PointF point) {
    }

    public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
    }

    public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
    }
}
