package com.torbelio.cameraview.utils;

import android.util.Log;

/**
 * Stand-in for the camera library's log helper (the library is not served): writes to logcat.
 */
public class DebugLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
