/*
 * Shows the three static test values in two number fields and a check box; confirm writes them
 * back into the static fields and closes, and leaving any other way discards the edits.
 */
package com.torbelio.voice.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mackie.onyxgo.R;

/**
 * The hidden test setting: how many takes the record button's automatic test makes
 * (TestRecordTimer), how long each lasts in seconds, and whether the test is on.
 */
public class ActTestSetActivity extends Activity {

    /**
     * Static, so the values are shared across the process and return to these defaults when it
     * restarts; 60 * 10 is 600 seconds.
     */
    public static int testFrequency = 5;
    public static int testRecordTime = 60 * 10;
    public static boolean autoTestEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText etFrequency = numberField(R.string.str_test_frequency, testFrequency);
        EditText etTime = numberField(R.string.str_test_record_time, testRecordTime);
        CheckBox cbEnabled = new CheckBox(this);
        cbEnabled.setText(R.string.str_test_enabled);
        cbEnabled.setChecked(autoTestEnabled);
        Button btnOk = new Button(this);
        btnOk.setText(R.string.dialog_bt_confirm);
        btnOk.setOnClickListener(v -> {
            // An emptied field keeps the previous value instead of storing zero.
            testFrequency = readNumber(etFrequency, testFrequency);
            testRecordTime = readNumber(etTime, testRecordTime);
            autoTestEnabled = cbEnabled.isChecked();
            finish();
        });
        layout.addView(etFrequency);
        layout.addView(etTime);
        layout.addView(cbEnabled);
        layout.addView(btnOk);
        setContentView(layout);
    }

    private EditText numberField(int hint, int value) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(hint);
        editText.setText(String.valueOf(value));
        return editText;
    }

    /**
     * Empty text gives def; TYPE_CLASS_NUMBER limits typing to digits, but a number above
     * Integer.MAX_VALUE, such as 9999999999, makes parseInt throw NumberFormatException.
     */
    private static int readNumber(EditText editText, int def) {
        String text = editText.getText().toString();
        return TextUtils.isEmpty(text) ? def : Integer.parseInt(text);
    }
}
