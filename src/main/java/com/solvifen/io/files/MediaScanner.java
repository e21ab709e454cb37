package com.solvifen.io.files;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.torbelio.record.RecordConfig;

/**
 * Hands the takes to the media store.
 */
public enum MediaScanner {
    INSTANCE;

    private Context context;

    public void init() {
        context = RecordConfig.getAppContext();
    }

    /**
     * Tells the media store about the takes in the video folder.
     */
    public void scan() {
        String[] names = new java.io.File(StorageDirs.INSTANCE.getDefaultDir()).list();
        if (context == null || names == null) {
            return;
        }
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = StorageDirs.INSTANCE.getDefaultDir() + java.io.File.separator + names[i];
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /**
     * A pending row in the shared Music collection for an export; the caller writes the content
     * and clears IS_PENDING.
     */
    public Uri createAudioUri(Context context, String displayName, String mimeType) {
        return insertPending(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, displayName, mimeType);
    }

    /**
     * The same for the shared Movies collection.
     */
    public Uri insertVideo(Context context, String displayName) {
        return insertPending(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, displayName, "video/mp4");
    }

    private Uri insertPending(Context context, Uri collection, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return context.getContentResolver().insert(collection, values);
    }
}
