/*
 * Toast helpers that take text or resolve a string resource, then show it briefly on the
 * application context.
 */
package com.solvifen.util;

import android.widget.Toast;

import com.torbelio.record.RecordConfig;

/**
 * Short toasts on the application context.
 */
public class CustomToast {

    public static void show(int resId) {
        showMessage(RecordConfig.getAppContext().getString(resId));
    }

    public static void show(String message) {
        showMessage(message);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }

    public static void showMessage(String message) {
        // Toast.makeText needs a thread with a Looper, so call these from the main thread.
        Toast.makeText(RecordConfig.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
