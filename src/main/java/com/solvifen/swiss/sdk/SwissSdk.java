package com.solvifen.swiss.sdk;

import android.content.Context;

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
}
