package com.torbelio.cameraview;

import com.torbelio.cameraview.size.Size;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the camera library's CameraOptions (the library is not served): what the opened
 * camera supports.
 */
public class CameraOptions {
    private final List<Size> supportedSizes;

    public CameraOptions(List<Size> supportedSizes) {
        this.supportedSizes = supportedSizes;
    }

    public Collection<Size> getSupportedSizes() {
        return supportedSizes;
    }

    /**
     * The stand-in camera's exposure range: -2 to +2 EV.
     */
    public float getMinExposureCorrection() {
        return -2f;
    }

    public float getMaxExposureCorrection() {
        return 2f;
    }
}
