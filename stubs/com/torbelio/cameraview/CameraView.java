package com.torbelio.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbelio.cameraview.size.Size;

import java.util.Arrays;

/**
 * Stand-in for the camera library's CameraView (the library is not served; a device's camera is
 * not rebuilt): a plain view that keeps the sizes it is given and reports a 1080p camera.
 */
public class CameraView extends FrameLayout {
    private final CameraOptions cameraOptions = new CameraOptions(Arrays.asList(
            new Size(1280, 720), new Size(1920, 1080)));
    private Size videoSize;
    private Size pictureSize;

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
}
