package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a message that can change while it shows (the subtitle burn's progress).
 */
public class LoadingDialog {
    private ProgressDialog dialog;

    public void init(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage("");
    }

    public void show() {
        dialog.show();
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
