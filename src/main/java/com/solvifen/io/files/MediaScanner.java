package com.solvifen.io.files;

import android.content.Context;

import com.torbelio.record.RecordConfig;

/**
 * Hands the takes to the media store.
 */
public enum MediaScanner {
    INSTANCE;

    private Context context;

    public void init() {
        context = RecordConfig.getAppContext();
    }
}
