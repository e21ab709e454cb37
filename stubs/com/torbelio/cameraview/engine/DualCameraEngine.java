package com.torbelio.cameraview.engine;

import android.graphics.PointF;

/**
 * Stand-in for the camera library's DualCameraEngine (the library is not served; no camera engine
 * is rebuilt): one lens that has focused as soon as it is asked, and the focus and exposure locks.
 */
public class DualCameraEngine {
    private boolean focusLocked;
    private boolean exposureLocked;

    public boolean isFocusCompleted() {
        return true;
    }

    public boolean isLensFocusCompleted(int lens) {
        return true;
    }

    public int getCurrentLensIndex() {
        return 0;
    }

    public int getLensIndex(PointF point) {
        return 0;
    }

    public int getLensCameraIndex(int lens) {
        return lens;
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    public void lockExposure() {
        exposureLocked = true;
    }

    public void unlockExposure() {
        exposureLocked = false;
    }

    /**
     * Metering a new point releases the locks.
     */
    public void startMetering(int camera, float[] exposureBounds, PointF[] points, boolean exposureOnly, int lens) {
        focusLocked = false;
        exposureLocked = false;
    }

    public void resetMetering() {
        focusLocked = false;
        exposureLocked = false;
    }
}
