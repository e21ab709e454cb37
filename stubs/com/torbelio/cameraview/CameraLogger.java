package com.torbelio.cameraview;

import android.util.Log;

/**
 * Stand-in for the camera library's CameraLogger (the library is not served): a tagged logger
 * that writes to logcat.
 */
public class CameraLogger {
    private final String tag;

    private CameraLogger(String tag) {
        this.tag = tag;
    }

    public static CameraLogger create(String tag) {
        return new CameraLogger(tag);
    }

    public void warn(String message, Object... data) {
        StringBuilder text = new StringBuilder(message);
        for (Object item : data) {
            text.append(' ').append(item);
        }
        Log.w(tag, text.toString());
    }
}
