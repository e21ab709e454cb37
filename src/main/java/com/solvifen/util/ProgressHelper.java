package com.solvifen.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen of the activity that asked awake while its long work runs (a take, playback, a
 * burn, a download, a firmware upload); the caller shows its own progress, and its screen stays
 * usable.
 */
public class ProgressHelper {
    private static final ProgressHelper instance = new ProgressHelper();

    public static ProgressHelper getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void dismiss(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
