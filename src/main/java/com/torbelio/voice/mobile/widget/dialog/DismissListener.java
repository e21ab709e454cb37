package com.torbelio.voice.mobile.widget.dialog;

/**
 * Told when a dialog or sheet has gone.
 */
public interface DismissListener {
    void onDismiss();
}
