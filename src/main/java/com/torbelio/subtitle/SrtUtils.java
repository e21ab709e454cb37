/*
 * Reads and writes SRT subtitle files as lists of SubtitleModel, converting "HH:MM:SS,mmm" time
 * codes to and from milliseconds. readSubtitles scans UTF-8 lines, starts a cue at each exact time
 * line and joins the following text lines up to a blank line. writeSubtitles does the reverse,
 * optionally breaking each cue's text into fixed-length chunks, and overwrites the output file.
 */
package com.torbelio.subtitle;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SrtUtils {

    /**
     * 正则表达式
     */
    private static final String TIME_LINE_REGEX = "\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d";

    /**
     * Chunk length that writeSubtitles uses to break cue text when isLineFeed is true.
     */
    private static final int MAX_LINE_CHARS = 18;
    /**
     * 毫秒
     */
    private final static int MS_PER_SECOND = 1000;

    /**
     * 毫秒
     */
    private final static int MS_PER_MINUTE = 1000 * 60;

    /**
     * 毫秒
     */
    private final static int MS_PER_HOUR = 1000 * 3600;

    /**
     * 根据 00:00:00,000 这样的字幕格式，解析成毫秒
     */
    private static int parseTimeToMillis(String timeCode) {
        try {
            // Reads fixed positions, so "01:02:03,004" gives 3600000 + 120000 + 3000 + 4 = 3723004
            // ms; digits that fail to parse give -1, while a string shorter than 9 characters
            // throws StringIndexOutOfBoundsException, which is not caught here.
            int hours = Integer.parseInt(timeCode.substring(0, 2));
            int minutes = Integer.parseInt(timeCode.substring(3, 5));
            int seconds = Integer.parseInt(timeCode.substring(6, 8));
            int millis = Integer.parseInt(timeCode.substring(9));

            return
                    hours * MS_PER_HOUR +
                    minutes * MS_PER_MINUTE +
                    seconds * MS_PER_SECOND +
                    millis;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } // 格式不正确
        return -1;
    }

    @SuppressLint("DefaultLocale")
    private static String formatTimeCode(int millis) {

        // Tracing 3723004: ms 4, totalSeconds 3723, seconds 3, totalMinutes 62, minutes 2, hours
        // 1, printed as "01:02:03,004"; hours are also taken modulo 60, so 61 hours prints as 01.
        int ms = millis % MS_PER_SECOND;
        int totalSeconds = millis / MS_PER_SECOND;
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60 % 60;

        return String.format("%02d:%02d:%02d,%03d",
                hours, minutes, seconds, ms);
    }

    /**
     * Read subtitle files
     *
     * @param inputPath Path of the SRT subtitle file
     */
    public static ArrayList<SubtitleModel> readSubtitles(String inputPath) {
        ArrayList<SubtitleModel> subtitles = new ArrayList<>();

        BufferedReader bufferedReader = null;
        String line;

        File inputFile = new File(inputPath);
        // A missing path or a directory leaves the list empty, which the method returns as null.
        if (inputFile.exists() && inputFile.isFile()) {
            try {
                FileInputStream fileinputStream = new FileInputStream(inputFile);
                bufferedReader = new BufferedReader(new InputStreamReader(fileinputStream, StandardCharsets.UTF_8));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                while ((line = bufferedReader.readLine()) != null) {
                    SubtitleModel model = new SubtitleModel();

                    // Only time lines open a cue; index lines and stray text between cues are
                    // skipped.
                    if (Pattern.matches(TIME_LINE_REGEX, line)) {
                        // Start is characters 0–11 and end is 17–28, the two 12-character codes
                        // around " --> ".
                        model.startMillis = parseTimeToMillis(line.substring(0, 12));
                        model.endMillis = parseTimeToMillis(line.substring(17, 29));
                        String text = bufferedReader.readLine();
                        if (text == null) text = "";
                        // Expects the attributes in the order color, size, face, each separated by
                        // one space; values are kept exactly as written, and the text is the part
                        // between the first and second '>'.
                        if (text.contains("<font")){
                            String[] texts = text.split(">");
                            String[] colors = texts[0].split(" ");
                            String color = colors[1];
                            model.color = color.split("=")[1];
                            model.size = colors[2].split("=")[1];
                            model.face = colors[3].split("=")[1];
                            model.text =texts[1];
                        } else {
                            model.text = text;
                        }
                        line = bufferedReader.readLine();

                        // Further text lines are appended with no separator until a blank line or
                        // end of file, so two-line cues come out as one joined string.
                        while (line != null && !line.equals("")) {
                            model.text += line;
                            line = bufferedReader.readLine();
                        }

                        // Indexes are zero-based positions in the result list, not the numbers
                        // written in the file.
                        model.index = subtitles.size();
                        subtitles.add(model);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Callers get null, never an empty list, when no cue was parsed.
        return subtitles.size() > 0 ? subtitles : null;
    }

    /**
     * Writes the given subtitles to outputPath as SRT text
     */
    public static void writeSubtitles(boolean isLineFeed, String outputPath, List<SubtitleModel> subtitles) {
        StringBuilder buffer = new StringBuilder();
        for (SubtitleModel subtitlesObject : subtitles) {
            // The index is written as stored, so a list taken straight from readSubtitles is
            // numbered from 0.
            buffer.append(subtitlesObject.index);
            buffer.append("\n");

            String startTime = formatTimeCode(subtitlesObject.startMillis);
            String endTime = formatTimeCode(subtitlesObject.endMillis);
            buffer.append(String.format("%s --> %s", startTime, endTime));
            buffer.append("\n");

            String content = subtitlesObject.text;
            // 每18个字符强制换行
            if (isLineFeed) {
                int i = 1;
                // With 40 characters this writes 0–18 and 18–36, then the rest, 36–40; with
                // exactly 36 the loop stops at i = 2 and the tail is 18–36, so no empty line is
                // added.
                while (content.length() - i * MAX_LINE_CHARS > 0) {
                    buffer.append(content, (i - 1) * MAX_LINE_CHARS, i * MAX_LINE_CHARS);
                    buffer.append("\n");
                    i++;
                }
                buffer.append(content.substring((i - 1) * MAX_LINE_CHARS));
            } else {
                buffer.append(content);
            }
            buffer.append("\n\n");
        }
        buffer.append("\n").append("\n");
        // FileOutputStream truncates any existing file; a write failure is only printed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8)) {
            writer.write(buffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
