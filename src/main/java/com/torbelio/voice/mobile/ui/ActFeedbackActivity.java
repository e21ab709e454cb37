/*
 * Builds a vertical form in code from a multi-line text field and a send button; send wraps the
 * text in a plain-text ACTION_SEND intent, opens the system chooser and closes the screen.
 * buildIntent is protected and etFeedback is visible so subclasses can change the hint or extend
 * the intent.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mackie.onyxgo.R;
import com.solvifen.util.SystemUtils;

/**
 * Feedback: the user writes it and sends it with a mail or message app of their choice.
 */
public class ActFeedbackActivity extends Activity {

    protected EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etFeedback = new EditText(this);
        etFeedback.setHint(R.string.str_feedback_hint);
        etFeedback.setMinLines(5);
        Button btnSend = new Button(this);
        btnSend.setText(R.string.str_feedback_send);
        btnSend.setOnClickListener(v -> send());
        layout.addView(etFeedback);
        layout.addView(btnSend);
        setContentView(layout);
    }

    protected Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject joins the app name and its version name with a space.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + SystemUtils.getVersionName(this));
        intent.putExtra(Intent.EXTRA_TEXT, etFeedback.getText().toString());
        return intent;
    }

    private void send() {
        startActivity(Intent.createChooser(buildIntent(), getString(R.string.str_feedback_send)));
        // finish runs right after the chooser starts, so the form closes and its text is lost
        // whether or not the user sends.
        finish();
    }
}
