package com.torbelio.voice.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The permissions each part of the app asks for; the _Q sets are for Android 10 and up, where the
 * app writes only its own folders and needs no storage permission; the _S set for Android 12 and up,
 * where Bluetooth connect is a runtime permission.
 */
public class PermissionUtils {
    public static final String[] BASE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] BASE_PERMISSIONS_Q = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] BASE_PERMISSIONS_S = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT};
    public static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] RECORD_PERMISSIONS_Q = {Manifest.permission.RECORD_AUDIO};
    public static final String[] AUDIO_PERMISSIONS = RECORD_PERMISSIONS;
    public static final String[] AUDIO_PERMISSIONS_Q = RECORD_PERMISSIONS_Q;
    public static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] VIDEO_PERMISSIONS_Q = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
