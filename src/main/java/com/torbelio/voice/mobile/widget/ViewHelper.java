package com.torbelio.voice.mobile.widget;

import android.app.Activity;
import android.view.View;

/**
 * Holds an activity's content view for the helpers that work on it.
 */
public class ViewHelper {
    private final Activity activity;
    private final View contentView;

    public ViewHelper(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }
}
