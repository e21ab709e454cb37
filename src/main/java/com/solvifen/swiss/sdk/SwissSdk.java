package com.solvifen.swiss.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.core.listener.SyncResultListener;
import com.solvifen.util.TaskExecutor;

import standin.LicenseServer;

/**
 * The device SDK's entry: the app initialises it once with its context, key and secret.
 */
public class SwissSdk {
    private static boolean debug;

    public static void init(Context context, String appKey, String appSecret) {
        SDKHelper.init(context.getApplicationContext(), appKey, appSecret);
    }

    public static void setDebug(boolean debug) {
        SwissSdk.debug = debug;
    }

    /**
     * Asks the licence server about a device's serial number on this phone; the answer comes on
     * the main thread.
     */
    public static void checkLicense(String serialNumber, String machineCode, SyncResultListener listener) {
        TaskExecutor.getInstance().execute(() -> {
            boolean licensed = LicenseServer.verify(SDKHelper.getAppKey(), SDKHelper.getAppSecret(),
                    serialNumber, machineCode);
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(licensed, serialNumber, machineCode));
        });
    }
}
