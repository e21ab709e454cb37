/*
 * Looks up a video in the system media store by its file path and copies the matching row's title,
 * display name, date taken, size and duration into public fields. All the work runs once, from the
 * constructor through loadInfo. Any exception there is printed, and the fields keep whatever
 * values they had reached. When no row matches, only fileName is set, taken from the path.
 */
package com.solvifen.core.capture.record;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvifen.io.files.FileUtils;

public class VideoFileInfo {
    public Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public String filePath = "";
    public String displayName = "";
    public String title = "";
    public String fileName = "";
    public long fileSize = 0;
    public long dateTaken = 0;
    public long duration = 0;
    private Context context;

    public VideoFileInfo(Context context, String filepath) {
        this.context = context;
        filePath = filepath;
        try {
            // Failures are caught here, so a failed lookup still yields an object, with some or
            // all fields at their initial values.
            loadInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getNameWithoutExtension(String file) {
        // For "/a/b/clip.mp4" this gives "clip", and for "/a.b/clip" "clip".
        return FileUtils.getFileNameWithoutExtension(file);
    }

    /**
     * Maps a stored 0 to -1, so dateTaken and duration read -1 for a zero column. fileSize is read
     * directly and can stay 0.
     */
    private long getLongColumn(Cursor c, String columnName) {
        long l = c.getLong(c.getColumnIndexOrThrow(columnName));
        return l != 0 ? l : -1;
    }

    /**
     * Returns null for both a null and an empty column, so callers test a single case.
     */
    private String getStringColumn(Cursor c, String columnName) {
        String str = c.getString(c.getColumnIndexOrThrow(columnName));
        return str != null && str.length() > 0 ? str : null;
    }

    private void loadInfo() {
        final String[] VIDEO_PROJECTION = new String[] {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_TAKEN
                };
        Uri uri = Uri.parse(RecordConfig.VIDEO_MEDIA_URI);
        // Selects rows whose DATA column equals filePath exactly. A path spelled differently from
        // the stored one finds nothing.
        Cursor c = context.getContentResolver().query(uri, VIDEO_PROJECTION, MediaStore.Video.VideoColumns.DATA + "=?",
                new String[] { filePath }, null);
        try {
        int count = c.getCount();
        if (count == 0) {
            fileName = getNameWithoutExtension(filePath);
        } else {
            // Only the first matching row is read if several share the path.
            c.moveToFirst();
            // The title column takes precedence. The path is used only when the title is null or
            // empty.
            fileName = getStringColumn(c, MediaStore.Video.Media.TITLE);
            if (fileName == null || fileName.length() == 0) {
                fileName = getNameWithoutExtension(filePath);
            }
            displayName = getStringColumn(c, MediaStore.Video.Media.DISPLAY_NAME);
            dateTaken = getLongColumn(c, MediaStore.Video.Media.DATE_TAKEN);
            fileSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
            duration = getLongColumn(c, MediaStore.Video.Media.DURATION);
        }
        } finally {
            c.close();
        }
    }
}
