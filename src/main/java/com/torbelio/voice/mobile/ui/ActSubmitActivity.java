/*
 * Reuses the feedback form with its own hint and extends the parent's intent by attaching the log
 * file.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.mackie.onyxgo.R;
import com.solvifen.swiss.core.log.LogFileManager;

import java.io.File;

/**
 * Automatic feedback: the same form, sent with the app's log file attached.
 */
public class ActSubmitActivity extends ActFeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etFeedback.setHint(R.string.str_auto_feedback_hint);
    }

    @Override
    protected Intent buildIntent() {
        Intent intent = super.buildIntent();
        File log = LogFileManager.getLogFile();
        // With no log file, the intent goes out as plain feedback.
        if (log != null && log.exists()) {
            // The file is shared as a content URI under the package name plus ".fileprovider", and
            // the read grant lets the chosen app open it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", log));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }
}
