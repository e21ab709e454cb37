package com.solvifen.swiss.core.callback;

/**
 * The end of a clock sync that the app asked for.
 */
public interface NtpListener {
    void onSyncFinished(int index);

    void onSyncFailed(int index);
}
