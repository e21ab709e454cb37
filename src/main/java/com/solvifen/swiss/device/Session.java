package com.solvifen.swiss.device;

import android.app.Activity;

import com.solvifen.swiss.core.listener.SessionListener;

/**
 * A connection session that an activity starts for the device at an address: it connects the
 * headsets that are connected now.
 */
public class Session {
    private final Activity activity;
    private final String address;
    private final DeviceController controller;
    private final SessionListener listener;
    private boolean initialized;

    public Session(Activity activity, String address, DeviceController controller, SessionListener listener) {
        this.activity = activity;
        this.address = address;
        this.controller = controller;
        this.listener = listener;
    }

    public void initialize() {
        initialized = true;
    }

    public void run() {
        if (initialized && !activity.isFinishing()) {
            controller.connect();
        }
    }
}
