/*
 * Static state shared by the sdk package: SwissSdk.init fills it, checkLicense reads the key and
 * secret, and code in other packages can read only the context.
 */
package com.solvifen.swiss.sdk;

import android.content.Context;

/**
 * What SwissSdk.init was given: the application context and the app's key and secret.
 */
public class SDKHelper {
    private static Context context;
    private static String appKey;
    private static String appSecret;

    static void init(Context context, String appKey, String appSecret) {
        SDKHelper.context = context;
        SDKHelper.appKey = appKey;
        SDKHelper.appSecret = appSecret;
    }

    public static Context getContext() {
        return context;
    }

    static String getAppKey() {
        return appKey;
    }

    static String getAppSecret() {
        return appSecret;
    }

    /**
     * Checks only the context, so a null key or secret still counts as initialised.
     */
    public static boolean isInitialized() {
        return context != null;
    }
}
