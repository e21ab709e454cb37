// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg.Config): fonts, statistics and log callbacks for the machine's ffmpeg.
package com.arthenica.mobileffmpeg;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    private static final String TAG = "mobile-ffmpeg";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d)\\.(\\d+)");

    private static volatile StatisticsCallback statisticsCallback;
    private static volatile LogCallback logCallback;
    private static volatile Statistics lastStatistics = new Statistics(0);
    private static volatile String fontConfigFile;

    /**
     * Lets the subtitle filters find the fonts in fontDirectoryPath, with each mapping key read as
     * the family named by its value. Writes a fontconfig file under the cache directory.
     */
    public static void setFontDirectory(Context context, String fontDirectoryPath, Map<String, String> fontNameMapping) {
        File dir = new File(context.getCacheDir(), "fontconfig");
        dir.mkdirs();
        File file = new File(dir, "fonts.conf");
        StringBuilder conf = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE fontconfig SYSTEM \"fonts.dtd\">\n<fontconfig>\n");
        conf.append("  <dir>").append(escape(fontDirectoryPath)).append("</dir>\n");
        conf.append("  <cachedir>").append(escape(dir.getPath())).append("</cachedir>\n");
        if (fontNameMapping != null) {
            for (Map.Entry<String, String> entry : fontNameMapping.entrySet()) {
                conf.append("  <match target=\"pattern\"><test qual=\"any\" name=\"family\"><string>").append(escape(entry.getKey()))
                        .append("</string></test><edit name=\"family\" mode=\"assign\" binding=\"same\"><string>").append(escape(entry.getValue()))
                        .append("</string></edit></match>\n");
            }
        }
        conf.append("</fontconfig>\n");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(conf.toString());
            fontConfigFile = file.getPath();
        } catch (IOException e) {
            Log.e(TAG, "font directory not set", e);
        }
    }

    public static void resetStatistics() {
        lastStatistics = new Statistics(0);
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void putEnvironment(Map<String, String> environment) {
        if (fontConfigFile != null) {
            environment.put("FONTCONFIG_FILE", fontConfigFile);
        }
    }

    /** One line that ffmpeg printed: to the log callback, and a progress line to the statistics one. */
    static void onOutputLine(String line) {
        if (line.isEmpty()) {
            return;
        }
        LogCallback log = logCallback;
        if (log != null) {
            try {
                log.apply(new LogMessage(line));
            } catch (RuntimeException e) {
                Log.e(TAG, "log callback failed", e);
            }
        }
        // Unlike mobile-ffmpeg, whose statistics come from ffmpeg's native callback with frame,
        // size, bitrate and speed as well, this stub derives only the time, from a printed time=
        // field: time=00:01:02.5 gives (0·3600 + 1·60 + 2)·1000 + 500 = 62500 ms, the fraction
        // padded to three digits.
        Matcher time = TIME.matcher(line);
        if (time.find()) {
            int millis = (Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60 + Integer.parseInt(time.group(3))) * 1000
                    + Integer.parseInt((time.group(4) + "00").substring(0, 3));
            lastStatistics = new Statistics(millis);
            StatisticsCallback statistics = statisticsCallback;
            if (statistics != null) {
                try {
                    statistics.apply(lastStatistics);
                } catch (RuntimeException e) {
                    Log.e(TAG, "statistics callback failed", e);
                }
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
