/*
 * Application subclass that, in onCreate, stores itself and a main-thread Handler in static fields
 * and initializes crash reporting and the recording SDK. It exposes these through static getters.
 */
package com.torbelio.voice.mobile.base.api;

import android.app.Application;
import android.os.Handler;

import com.torbelio.record.RecordConfig;
import com.solvifen.util.SystemUtils;
import com.solvifen.diagnostics.CrashReportHelper;

public class ApiApplication extends Application {
    private static Application instance;
    private static Handler mainHandler;
    private static boolean sdkReady = false;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Application getInstance() {
        return instance;
    }

    private void initSdks() {
        instance = this;
        CrashReportHelper.initWithAppId(this, "YOUR_CRASH_REPORT_APP_ID", true);
        RecordConfig.init(instance, "YOUR_RECORD_APP_KEY", "YOUR_RECORD_APP_SECRET");
        // onCreate runs on the main thread, so this no-argument Handler binds to the main Looper.
        mainHandler = new Handler();
        sdkReady = SystemUtils.isTelevision();
    }


    /**
     * Holds the value of SystemUtils.isTelevision() taken at startup; it is false until onCreate
     * has run.
     */
    public static boolean isSdkReady() {
        return sdkReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }
}
