package com.torbelio.cameraview;

import android.content.Context;

/**
 * Stand-in for the camera library's FocusLockState (the library is not served): whether focus is
 * locked on the main and on the second lens, kept for the app's run.
 */
public class FocusLockState {
    private static FocusLockState instance;
    private boolean mainLocked;
    private boolean viceLocked;

    public static synchronized FocusLockState get(Context context) {
        if (instance == null) {
            instance = new FocusLockState();
        }
        return instance;
    }

    public void lockMain() {
        mainLocked = true;
    }

    public void unlockMain() {
        mainLocked = false;
    }

    public void lockVice() {
        viceLocked = true;
    }

    public void unlockVice() {
        viceLocked = false;
    }
}
