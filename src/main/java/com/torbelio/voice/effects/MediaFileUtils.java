/*
 * Looks up audio metadata in the external MediaStore by exact file path, splits paths into base
 * names and extensions, and builds output paths for images and videos. The path builders reuse
 * getFileNameWithoutExtension, so their names follow its rules about separators and dots.
 */
package com.torbelio.voice.effects;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbelio.voice.KsongApplication;
import com.solvifen.io.files.StorageDirs;

import java.io.File;

public class MediaFileUtils {
    private static final String RECORD_FILE_NAME_PREF_KEY = "sp_record_file_name";
    private static final String DES_INFO_KEY = "_des_info";

    public static long getAudioDuration(Context context, String filePath) {
        long duration = 0;
        String[] projection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        // Matches rows whose DATA column equals the path exactly. Cursor column 1 is DURATION
        // because of the projection order, and 0 is returned when no row matches.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                duration = cursor.getLong(1);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return duration;
    }

    public static String getAudioDisplayName(Context context, String filePath) {
        String displayName = "";
        String[] projection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, null);

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Column 1 is DISPLAY_NAME here; with no matching row the result stays the empty
                // string.
                displayName = cursor.getString(1);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return displayName;
    }

    public static String getFileNameOrEmpty(String fullPath) {
        String fileName = "";
        if (!TextUtils.isEmpty(fullPath)) {
            fileName = getFileNameWithoutExtension(fullPath);
        }
        return fileName;
    }

    public static String getFileNameWithoutExtension(String fullPath) {
        String fileName = "";

        if (TextUtils.isEmpty(fullPath)) {
            return fileName;
        }

        int filePosi = fullPath.lastIndexOf(File.separator);
        int extensionPosi = fullPath.lastIndexOf(".");

        // Needs a separator and a dot after it: "/music/song.mp3" gives "song", while
        // "/music/song" or "song.mp3" give "".
        if (filePosi >= 0 && extensionPosi > filePosi) {
            fileName = fullPath.substring(filePosi + 1, extensionPosi);
        }

        return fileName;
    }

    public static String getFileNameWithExtension(String fullPath) {
        String fileName = "";

        if (TextUtils.isEmpty(fullPath)) {
            return fileName;
        }

        int filePosi = fullPath.lastIndexOf(File.separator);
        // With no separator lastIndexOf is -1, so the whole string is returned; "/a/b.mp3" gives
        // "b.mp3".
        fileName = fullPath.substring(filePosi + 1);

        return fileName;
    }

    public static String createImagePath(String displayName) {
        String fileName = System.currentTimeMillis() + "";
        // The given name is used only when it contains a separator, so that it can be parsed as a
        // path. Otherwise the current time in milliseconds names the file.
        if (!TextUtils.isEmpty(displayName) && displayName.contains(File.separator)) {
            fileName = getFileNameWithoutExtension(displayName);
        }
        return StorageDirs.INSTANCE.getImageDir() + fileName + ".jpg";
    }

    public static String createVideoPath(String displayName) {
        String fileName = System.currentTimeMillis() + "";
        if (!TextUtils.isEmpty(displayName)) {
            fileName = getFileNameWithoutExtension(displayName);
        }
        // Output goes in the app's external "Video" directory, so "/x/clip.mov" becomes
        // ".../Video/clip.mp4".
        return KsongApplication.getAppContext().getExternalFilesDir("Video") + File.separator + fileName + ".mp4";
    }

}
