package com.solvifen.io.files;

import com.torbelio.record.RecordConfig;

import java.io.File;

/**
 * The folders the app writes to: takes, covers, pictures and downloads. The folder getters that
 * callers join a name to end with a separator.
 */
public enum StorageDirs {
    INSTANCE;

    /**
     * The video folder.
     */
    public String getDefaultDir() {
        return RecordConfig.getDcimDir();
    }

    public String getCoverDir() {
        return dir("cover");
    }

    public String getImageDir() {
        return dir("image");
    }

    public String getDownloadPath() {
        return dir("download");
    }

    private String dir(String name) {
        File dir = new File(RecordConfig.getRecordDir(), name);
        FileUtils.ensureDir(dir);
        return dir.getPath() + File.separator;
    }
}
