/*
 * Wraps a custom-styled dialog holding a title, message, progress bar and confirm/cancel text
 * buttons, used in two modes. Progress mode cannot be cancelled and hides both buttons, so only a
 * call to dismiss closes it. Confirm mode lets back cancel, hides Cancel and shows Confirm.
 * Confirm always calls dismiss before the confirm listener. The dismiss listener field is read
 * when the dialog closes, so it hears every close, whether from a button, back or code.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.voice.mobile.base.ViewUtils;

/**
 * A small message dialog: a progress bar while something runs, or a message with a confirm
 * button. Confirm and cancel close it; the confirm listener runs after.
 */
public class TipDialog {

    private final Dialog dialog;
    private final TextView tvTitle, tvMessage, tvConfirm, tvCancel;
    private final ProgressBar progressBar;
    private View.OnClickListener confirmListener;
    private DismissListener dismissListener;

    public TipDialog(Activity activity, boolean cancelable, boolean progressVisible) {
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.tip_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Outside taps never close it, even when back is allowed to.
        dialog.setCanceledOnTouchOutside(false);
        tvTitle = ViewUtils.findChildViewById(view, R.id.tip_title);
        tvMessage = ViewUtils.findChildViewById(view, R.id.tip_message);
        tvConfirm = ViewUtils.findChildViewById(view, R.id.tip_confirm);
        tvCancel = ViewUtils.findChildViewById(view, R.id.tip_cancel);
        progressBar = ViewUtils.findChildViewById(view, R.id.tip_progress);
        // The progress flag picks the mode: true shows the bar and hides both buttons, false does
        // the reverse.
        setProgressVisible(progressVisible);
        setConfirmVisible(!progressVisible);
        setCancelVisible(!progressVisible);
        // confirmListener is read at click time, so it may be set after construction; when it is
        // null, Confirm only closes the dialog.
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) confirmListener.onClick(v);
        });
        tvCancel.setOnClickListener(v -> dismiss());
        // Reads the field when the dialog closes, so showConfirmDialog can assign it after this
        // listener is attached.
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    /**
     * The bar starts at 0 of max and callers move it with setProgress: max 100 and setProgress(40)
     * fills 40 percent.
     */
    public static TipDialog showProgressDialog(Activity activity, String message, int max) {
        TipDialog tipDialog = new TipDialog(activity, false, true);
        tipDialog.setMessage(message);
        tipDialog.progressBar.setMax(max);
        tipDialog.show();
        return tipDialog;
    }

    public static TipDialog showConfirmDialog(Activity activity, String title, String message, String confirmText,
                                              int confirmColor, View.OnClickListener listener, DismissListener dismissListener) {
        TipDialog tipDialog = new TipDialog(activity, true, false);
        // A null title leaves the layout's title view untouched; only a given title is set and
        // made visible.
        if (title != null) {
            tipDialog.tvTitle.setText(title);
            tipDialog.tvTitle.setVisibility(View.VISIBLE);
        }
        tipDialog.setMessage(message);
        tipDialog.setCancelVisible(false);
        tipDialog.setConfirmText(confirmText);
        // setTextColor takes a packed ARGB value, so callers must pass a resolved color and not a
        // resource id.
        tipDialog.setConfirmTextColor(confirmColor);
        tipDialog.setOnConfirmClickListener(listener);
        tipDialog.dismissListener = dismissListener;
        tipDialog.show();
        return tipDialog;
    }

    /**
     * ProgressBar clamps the value into 0 to max, so overshooting fills the bar and goes no
     * further.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setConfirmVisible(boolean visible) {
        tvConfirm.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        tvCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmText(String text) {
        tvConfirm.setText(text);
    }

    public void setConfirmTextColor(int color) {
        tvConfirm.setTextColor(color);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
