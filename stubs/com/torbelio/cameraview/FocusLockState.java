package com.torbelio.cameraview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the camera library's focus-lock state (the library is not served; the app reads it
 * as FocusLockState and as CameraSettings): whether the focus of the main and of the second lens
 * is locked, kept in the app's preferences.
 */
public class FocusLockState {
    private final SharedPreferences prefs;

    private FocusLockState(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("focus_lock_state", Context.MODE_PRIVATE);
    }

    public static FocusLockState get(Context context) {
        return new FocusLockState(context);
    }

    public void lockMain() {
        prefs.edit().putBoolean("main", true).apply();
    }

    public void lockVice() {
        prefs.edit().putBoolean("vice", true).apply();
    }

    public void unlockMain() {
        prefs.edit().putBoolean("main", false).apply();
    }

    public void unlockVice() {
        prefs.edit().putBoolean("vice", false).apply();
    }

    /**
     * True while either lens has its focus locked.
     */
    public boolean isFocusLocked() {
        return prefs.getBoolean("main", false) || prefs.getBoolean("vice", false);
    }
}
