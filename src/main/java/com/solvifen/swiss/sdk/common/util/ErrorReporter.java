package com.solvifen.swiss.sdk.common.util;

import com.solvifen.swiss.core.listener.ErrorListener;
import com.solvifen.swiss.core.log.LogFileManager;
import com.solvifen.util.LogUtils;

/**
 * Hands the SDK's errors to the app's listener, and keeps the timings of a clock sync until it
 * ends, when they go to the log and the log file together.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static volatile ErrorListener listener;
    private static final StringBuilder records = new StringBuilder();

    public static void setListener(ErrorListener errorListener) {
        listener = errorListener;
    }

    public static void report(int code, String message) {
        LogUtils.error(TAG, code + ": " + message);
        ErrorListener current = listener;
        if (current != null) {
            current.onError(code, message);
        }
    }

    public static void record(String name, long time, int round) {
        synchronized (records) {
            records.append(name).append(" round ").append(round).append(": ").append(time).append('\n');
        }
    }

    public static void flush() {
        synchronized (records) {
            LogUtils.info(TAG, records.toString());
            LogFileManager.append(records.toString());
            records.setLength(0);
        }
    }
}
