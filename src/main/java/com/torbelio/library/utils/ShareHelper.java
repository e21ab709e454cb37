package com.torbelio.library.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.torbelio.voice.KsongApplication;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ShareHelper {

    /**
     * Request code passed to startActivityForResult, so the calling activity can recognise this
     * result in onActivityResult.
     */
    public static final int REQUEST_SHARE = 1000;

    /**
     * Returns the MediaStore _ID of the video whose DATA column equals the file's absolute path,
     * or -1 when no row matches. managedQuery leaves the cursor's lifecycle to the activity, so it
     * is not closed here.
     */
    private static int queryVideoId(Activity activity, File videoDataFile) {
        int videoId = -1;

        // -1、构造查询Uri
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // 0、构造类似SQL对应的字段Projection，即SELECT了哪些字段
        String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME};

        // 1、构造Selection子句，即WHERE SQL子句，过滤条件
        String videoWhereClause = MediaStore.Video.Media.DATA + "=?";

        // 2、构造Selection子句中过滤条件对应的参数值，如Where id = ? 即后面"?"
        String[] videoDataParams = {videoDataFile.getAbsolutePath()};

        // 3、构造Sort子句，即ORDER BY SQL子句
        String videoSortOrder = null;

        // 4、执行Video查询
        Cursor cursor = activity.managedQuery(videoUri, videoProjection, videoWhereClause, videoDataParams, videoSortOrder);
        if (cursor == null) {
            return videoId;
        }

        //5、处理查询结果，取最后一条记录的_ID
        if (cursor.moveToFirst()) {
            // With several matching rows the loop keeps overwriting videoId, so the last row's _ID
            // wins.
            do {
                // 解析_ID
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                videoId = cursor.getInt(idColumnIndex);
            } while (cursor.moveToNext());
        }
        return videoId;
    }

    public static Uri insertVideo(Context context, String path) {
        ContentValues values = new ContentValues();
        Uri uri = null;
        // Any failure is printed and swallowed, so callers receive null.
        try {
            values.put(MediaStore.Video.Media.TITLE, "");
            values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
            // DATE_TAKEN takes milliseconds since the epoch, which getTime supplies.
            values.put(MediaStore.Video.Media.DATE_TAKEN, new Date().getTime());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, path);
            // File.length gives 0 for a missing file, so such an entry is still inserted with size
            // 0.
            values.put(MediaStore.Video.Media.SIZE, new File(path).length());
            ContentResolver contentResolver = context.getContentResolver();
            uri = contentResolver.insert(Uri.parse("content://media/external/video/media"), values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void openMarket(Context context, String packageName) {
        try {
            // The market: scheme needs an installed store app; if none takes the intent,
            // startActivity throws and a short toast reports that no app market is installed.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK allows starting from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "您没有安装应用市场", Toast.LENGTH_SHORT).show();

        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // An unknown package makes getApplicationInfo throw NameNotFoundException, which maps
            // to false.
            return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Uri getVideoUri(Activity activity, File file) {
        int videoId = queryVideoId(activity, file);
        // -1 is the not-found marker from queryVideoId.
        if (videoId == -1) {
            return null;
        }

        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(videoId));
    }

    public static void share(Activity activity, String type, String packageName, String path) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        // Lists every activity that accepts ACTION_SEND with this MIME type, queried through the
        // application context.
        List<ResolveInfo> resInfo = KsongApplication.getAppContext().getPackageManager()
                .queryIntentActivities(intent, 0);

        ResolveInfo selectInfo = null;
        for (ResolveInfo info : resInfo) {
            // packageName is dereferenced here, so a null value throws.
            if (packageName.equals(info.activityInfo.packageName)) {
                selectInfo = info;
                break;
            }
        }

        if (selectInfo == null) {
            // The target app is not installed or does not accept this type, so the user is sent to
            // its store page instead.
            openMarket(activity, packageName);
            return;
        }
        Uri uri = null;

        if ("video/*".equals(type)) {
            uri = getVideoUri(activity, new File(path));
            if (uri == null) {
                // No MediaStore row exists for this path, so one is inserted; uri can still end up
                // null if the insert fails.
                uri = insertVideo(activity, path);
            }
        } else {
            // Files of other types are shared by file URI.
            uri = Uri.fromFile(new File(path));
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Pins the intent to the matched activity of the requested package.
        intent.setClassName(packageName, selectInfo.activityInfo.name);
        activity.startActivityForResult(Intent.createChooser(intent, "share to"), REQUEST_SHARE);
    }
}
