package com.torbelio.library.utils;

import com.torbelio.record.RecordConfig;

import java.io.File;

/**
 * Where the app keeps the files it copies out of its assets.
 */
public class LibraryConfig {

    public static class Paths {
        /**
         * The copy of the "ws" assets (the user agreement and privacy pages).
         */
        public static final String ASSETS_DIR = RecordConfig.getRecordDir() + File.separator + "ws";
    }
}
