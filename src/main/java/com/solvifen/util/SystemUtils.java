/*
 * Static queries over Android system services: whether the app's process is in the foreground,
 * whether an activity tops its task, the version name, whether the UI mode is television, and
 * reads and writes of the music stream volume.
 */
package com.solvifen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;

import com.torbelio.record.RecordConfig;

import java.util.List;

/**
 * Questions about the app's process, the device and the music volume.
 */
public class SystemUtils {

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is checked; a list without it gives false.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; any lower importance, such as visible, reads
                // as background.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppInBackground(Context context) {
        // Also true when the process list is null or lacks the package.
        return !isAppInForeground(context);
    }

    /**
     * Whether the activity is the top of its task, so it is the one the user sees.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        // Only the first app task is looked at; without its top activity the answer falls back to
        // whether the activity is still alive.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).getTaskInfo().topActivity == null) {
            return !activity.isFinishing();
        }
        return activity.getComponentName().equals(tasks.get(0).getTaskInfo().topActivity);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string instead of an exception.
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static boolean isTelevision() {
        Context context = RecordConfig.getAppContext();
        // The mask keeps only the type bits, so night-mode bits cannot spoil the comparison.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static int getCurrentVolume() {
        return audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume() {
        return audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(int volume) {
        // Flags 0 changes the level without showing the system volume panel; the value belongs
        // between 0 and getMaxVolume.
        audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static AudioManager audioManager() {
        return (AudioManager) RecordConfig.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
