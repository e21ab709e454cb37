package com.solvifen.swiss.core.callback;

import com.solvifen.swiss.settings.StatusCode;

/**
 * A firmware upload's progress in bytes and its result.
 */
public interface TransferCallback {
    void onProgress(long sent, long total);

    void onStatus(StatusCode status);
}
