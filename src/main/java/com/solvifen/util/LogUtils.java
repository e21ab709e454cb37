package com.solvifen.util;

import android.os.Looper;
import android.util.Log;

import com.torbelio.record.RecordConfig;

/**
 * Every method is gated on RecordConfig.isDebugEnabled(), checked per call; while it is false
 * nothing is written.
 */
public class LogUtils {
    /**
     * Public and mutable; changing it retags every overload that takes no tag.
     */
    public static String DEFAULT_TAG = "record_library";

    /**
     * Assert that the current thread is the main thread.
     */
    public static void assertMainThread() {
        // myLooper() is null on threads without a looper, so those fail the check as well.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Must be main thread");
        }
    }

    /**
     * Log a debug message to the system.
     */
    public static void debug(String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.d(DEFAULT_TAG, msg);
        }
    }

    /**
     * Log a debug message to the system.
     */
    public static void debug(String tag, String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log an error message to the system.
     */
    public static void error(String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.e(DEFAULT_TAG, msg);
        }
    }

    /**
     * Log an error message to the system.
     */
    public static void error(String tag, String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Log an information message to the system.
     */
    public static void info(String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    /**
     * Log an information message to the system.
     */
    public static void info(String tag, String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logMainThreadState() {
        if (RecordConfig.isDebugEnabled()) {
            Log.w(DEFAULT_TAG, "isMainThread :" + (Looper.getMainLooper() == Looper.myLooper()));
        }
    }

    public static void logStackTrace() {
        if (RecordConfig.isDebugEnabled()) {
            // A new Throwable records the current stack without being thrown.
            Throwable e = new Throwable();
            Log.w(DEFAULT_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Splits msg into count-character chunks so long text isn't cut off in one logcat entry.
     * Length 2500 with count 1000 logs 1000, 1000 and 500; count must be positive.
     */
    public static void logLong(String tag, String msg, int count) {
        if (RecordConfig.isDebugEnabled()) {
            if (msg.length() > count) {
                Log.i(tag, "" + msg.substring(0, count));
                if (msg.length() - count > count) {
                    logLong(tag, msg.substring(count, msg.length()), count);
                } else {
                    Log.i(tag, "" + msg.substring(count, msg.length()));
                }
            } else {
                Log.i(tag, "" + msg);
            }
        }
    }

    /**
     * Log a verbose message to the system.
     */
    public static void verbose(String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.v(DEFAULT_TAG, msg);
        }
    }

    /**
     * Log a verbose message to the system.
     */
    public static void verbose(String tag, String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.v(tag, msg);
        }
    }

    /**
     * Log a warning message to the system.
     */
    public static void warn(String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    /**
     * Log a warning message to the system.
     */
    public static void warn(String tag, String msg) {
        if (RecordConfig.isDebugEnabled()) {
            Log.w(tag, msg);
        }
    }

}
