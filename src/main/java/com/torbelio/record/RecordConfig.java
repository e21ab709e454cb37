/*
 * Holds process-wide recording settings in static fields: the application context, the output
 * folder name and a debug flag. init must run before anything that needs the context, because
 * getAppContext throws IllegalStateException until it has stored one. The three directory getters
 * build their paths on each call, so a later setFolderName changes every path returned afterwards.
 */
package com.torbelio.record;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.solvifen.io.files.MediaScanner;
import com.solvifen.swiss.sdk.SwissSdk;

import java.io.File;

public class RecordConfig {
    private static Context appContext;
    private static String folderName="sabineAudioWow";
    /**
     * Starts as true until setDebugEnabled is called; only setDebugEnabled also forwards the value
     * to SwissSdk.
     */
    private static boolean debugEnabled = true;

    public static String getFolderName() {
        return folderName;
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("Record not init");
        }

        return appContext;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The default record directory
     */
    public static String getRecordDir() {
        // From Android 10 up, this returns the app-specific external directory named folderName,
        // which needs the stored context; below that it is a folder at the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
            return getAppContext().getExternalFilesDir(folderName).getPath();
        }

        return Environment.getExternalStorageDirectory() + File.separator + folderName;
    }

    /**
     * The music output directory
     */
    public static String getMusicDir() {
        // Below Android 10, this is a subfolder of the public Music directory; from Android 10 up,
        // it is the same app-specific folder that getRecordDir returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 10
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + File.separator + folderName;
        }

        return getAppContext().getExternalFilesDir(folderName).getPath();
    }

    /**
     * The video output directory
     */
    public static String getDcimDir() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android 10
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + folderName;
        }

        return getAppContext().getExternalFilesDir(folderName).getPath();
    }

    public static void init(Context appContext, String appKey, String appSecret) {
        // The application context is kept rather than the caller's context, and it is stored
        // before the two SDK calls that receive it.
        RecordConfig.appContext = appContext.getApplicationContext();
        SwissSdk.init(RecordConfig.appContext, appKey, appSecret);
        MediaScanner.INSTANCE.init();
    }

    public static void setFolderName(String folderName) {
        RecordConfig.folderName = folderName;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        RecordConfig.debugEnabled = debugEnabled;
        SwissSdk.setDebug(debugEnabled);
    }
}
