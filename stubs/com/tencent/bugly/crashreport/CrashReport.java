package com.tencent.bugly.crashreport;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Bugly's CrashReport (the served SDK contacts its remote server at init): nothing
 * is uploaded; the user, its data and each caught exception go to logcat.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, UserStrategy strategy) {
        Log.i(TAG, "init, upload process " + strategy.uploadProcess);
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "init " + appId + ", debug " + debug + ", upload process " + strategy.uploadProcess);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }

    public static void setUserSceneTag(Context context, int tag) {
        Log.i(TAG, "scene " + tag);
    }

    public static void setIsDevelopmentDevice(Context context, boolean development) {
        Log.i(TAG, "development device " + development);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!");
    }

    /** Blocks the calling thread long enough for an ANR. */
    public static void testANRCrash() {
        SystemClock.sleep(20000);
    }

    /** There is no native library here: the crash is a Java one. */
    public static void testNativeCrash() {
        throw new RuntimeException("native crash test");
    }

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
