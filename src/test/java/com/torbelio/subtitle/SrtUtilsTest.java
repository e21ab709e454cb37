/*
 * Checks that SrtUtils writes subtitle cues as SRT text and reads them back into SubtitleModel
 * lists. The cases are long lines wrapped on write and joined on read, millisecond timestamps, a
 * missing file and a file cut off after its last timing line. Every file lives in a JUnit
 * temporary folder, so nothing carries over between tests.
 */
package com.torbelio.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class SrtUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Sets only start, end and text, so the cue's index stays at its default.
     */
    private static SubtitleModel cue(int start, int end, String text) {
        SubtitleModel model = new SubtitleModel();
        model.startMillis = start;
        model.endMillis = end;
        model.text = text;
        return model;
    }

    @Test
    public void writtenSubtitlesReadBackWithLongLinesWrappedAndJoined() throws Exception {
        String path = dir.getRoot() + "/take.srt";
        // Twenty CJK characters plus "abc" make 23 characters; the expected output breaks them
        // after the 18th.
        String longText = "一二三四五六七八九十一二三四五六七八九十abc";

        SrtUtils.writeSubtitles(true, path, Arrays.asList(cue(0, 1500, "hello"), cue(3723004, 3725000, longText)));

        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        // The cues are numbered 0 in the file. 3723004 ms is 1 h (3600000) + 2 min (120000) + 3 s
        // (3000) + 4 ms, written as 01:02:03,004.
        assertEquals("0\n00:00:00,000 --> 00:00:01,500\nhello\n\n"
                + "0\n01:02:03,004 --> 01:02:05,000\n一二三四五六七八九十一二三四五六七八\n九十abc\n\n\n\n", text);
        List<SubtitleModel> read = SrtUtils.readSubtitles(path);
        assertEquals(2, read.size());
        // Both number lines in the file say 0, yet the second cue reads back with index 1.
        assertEquals(1, read.get(1).index);
        assertEquals(3723004, read.get(1).startMillis);
        assertEquals(3725000, read.get(1).endMillis);
        // The two wrapped lines are joined with nothing between them, giving back the exact
        // original text.
        assertEquals(longText, read.get(1).text);
        assertEquals("hello", read.get(0).text);
        assertEquals(1500, read.get(0).endMillis);
        // A path with no file gives null, not an empty list.
        assertNull(SrtUtils.readSubtitles(dir.getRoot() + "/none.srt"));
    }

    @Test
    public void aLastCueWithNoTextIsReadAsEmpty() throws Exception {
        String path = dir.getRoot() + "/cut.srt";
        // The file ends right after the timing line, with no text line and no newline.
        Files.write(Paths.get(path), "0\n00:00:01,000 --> 00:00:02,000".getBytes(StandardCharsets.UTF_8));

        List<SubtitleModel> read = SrtUtils.readSubtitles(path);
        assertEquals(1, read.size());
        assertEquals("", read.get(0).text);
    }
}
