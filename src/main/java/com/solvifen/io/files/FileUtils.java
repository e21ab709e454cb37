package com.solvifen.io.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names and paths of the takes.
 */
public class FileUtils {

    /**
     * A new name for a take: the time to the millisecond, e.g. "20240102030405678".
     */
    public static String generateUniqueId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void createParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
    }

    /**
     * "/a/take1.mp4" gives "take1".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * An empty file at this path (an old one is replaced), its folders made; false when it can't be.
     */
    public static boolean createFile(File file) {
        createParentDirs(file);
        try {
            return (!file.exists() || file.delete()) && file.createNewFile();
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Renames the file within its folder and returns the new path; a file that isn't there keeps
     * its name, but the new path is returned all the same.
     */
    public static String renameFile(String path, String newName) {
        File file = new File(path);
        File renamed = new File(file.getParentFile(), newName);
        file.renameTo(renamed);
        return renamed.getPath();
    }

    /**
     * Offers the file to other apps through the app's FileProvider ("<package>.fileprovider"),
     * typed by its extension.
     */
    public static void shareFile(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".srt") ? "text/plain" : "audio/*";
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
