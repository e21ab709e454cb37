package com.solvifen.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One indeterminate progress dialog at a time, over the activity that asked for it.
 */
public class ProgressHelper {
    private static final ProgressHelper instance = new ProgressHelper();

    private ProgressDialog dialog;

    public static ProgressHelper getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        dismiss(activity);
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
