/*
 * Builds and shows a one-field text dialog; both public entry points go through one builder, and
 * the rename form passes no message. The field starts with the given text and the caret at its
 * end. OK's click handler is replaced after the dialog is shown, so a tap hands the trimmed text
 * and the dialog to the listener without closing it. Cancel keeps the default close. An optional
 * dismiss listener hears every close, from a button, a back press or code.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.mackie.onyxgo.R;

/**
 * One text field with OK and Cancel. OK hands the text and the dialog to the listener, which
 * dismisses it when the text is taken (a refused name keeps it open).
 */
public class InputDialog {

    public interface InputListener {
        void onInput(String text, Dialog dialog);
    }

    public static Dialog showRenameDialog(Activity activity, String title, String text, String hint,
                                          InputListener listener, DismissListener dismissListener) {
        return show(activity, title, text, hint, null, listener, dismissListener);
    }

    public static Dialog showSubtitleEditDialog(Activity activity, String title, String text, String hint,
                                                String message, InputListener listener, DismissListener dismissListener) {
        return show(activity, title, text, hint, message, listener, dismissListener);
    }

    private static Dialog show(Activity activity, String title, String text, String hint, String message,
                               InputListener listener, DismissListener dismissListener) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(text);
        input.setHint(hint);
        // Puts the caret after the last character so typing appends: for "Take 1" it sits at 6.
        input.setSelection(input.getText().length());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (dismissListener != null) {
            dialog.setOnDismissListener(d -> dismissListener.onDismiss());
        }
        // Must come before getButton, because an AlertDialog has no buttons until it is shown and
        // the lookup would return null. OK was built with a null listener, and replacing its click
        // listener stops the automatic dismiss.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                v -> listener.onInput(input.getText().toString().trim(), dialog));
        return dialog;
    }
}
