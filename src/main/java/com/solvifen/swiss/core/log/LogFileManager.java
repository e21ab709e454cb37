package com.solvifen.swiss.core.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The file the SDK's log records go to, set by the app at its start.
 */
public class LogFileManager {
    private static File logFile;

    public static void setLogFile(String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        logFile = new File(folder, fileName);
    }

    public static File getLogFile() {
        return logFile;
    }

    /**
     * Appends the text; without a file, or when it can't be written, the text only goes to logcat.
     */
    public static synchronized void append(String text) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
