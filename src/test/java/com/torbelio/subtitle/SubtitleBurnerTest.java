/*
 * Burns an SRT cue into a video with SubtitleBurner under Robolectric, using real ffmpeg processes
 * both to make the input clip and to inspect the first frame. The burner reports through listener
 * callbacks, which set outcome. burn() idles the main looper until outcome is set or 60 s pass.
 * The success test counts red-heavy pixels: a plain blue clip has none and white burned text adds
 * some. The failure test passes an empty file as the video and expects the error callback. ffmpeg
 * has to be on the path.
 */
package com.torbelio.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solvifen.core.capture.record.RecordConfig.FrameSize;
import com.torbelio.record.RecordConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtitleBurnerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /** "ok" on success, "error:" + message on error */
    private String outcome;

    @Before
    public void initApp() {
        // as the application does at its start
        RecordConfig.init(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    /**
     * Logs errors only and uses -y to overwrite outputs. It reads all of stdout before waitFor so
     * a full pipe cannot stall the process, and it asserts exit code 0.
     */
    private static byte[] ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Pixels of the first frame with much red in them: none in a blue picture, some in white text. */
    private static int redPixels(String video) throws Exception {
        // Decodes only the first frame as raw RGB24 to stdout ("-"), three bytes per pixel.
        byte[] rgb = ffmpeg("-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        int count = 0;
        for (int i = 0; i < rgb.length; i += 3) {
            // The 0xff mask turns the signed byte into 0–255, and only the red byte of each triple
            // is tested. Pure blue has red near 0; white text has red near 255.
            if ((rgb[i] & 0xff) > 128) {
                count++;
            }
        }
        return count;
    }

    private void burn(String input, String srt, String output) throws Exception {
        // A set-up Robolectric activity gives the burner its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubtitleBurner burner = new SubtitleBurner(activity);
        burner.setListener(new SubtitleBurner.SubtitleBurnListener() {
            @Override
            public void onSuccess() {
                outcome = "ok";
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(String error) {
                outcome = "error:" + error;
            }
        });
        // The result arrives later through the listener. The loop below idles the main looper so
        // posted callbacks run, and sleeps 20 ms between checks. If 60 s pass with no callback,
        // outcome stays null.
        burner.burnSubtitles(input, FrameSize.FRAME_16_9.getValue(), srt, output);
        long end = System.currentTimeMillis() + 60000;
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void burnsTheEditedSubtitlesIntoANewVideo() throws Exception {
        String input = dir.getRoot() + "/take.mp4";
        // Uses the lavfi color source: one second of 320x180 blue in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x180:d=1", "-pix_fmt", "yuv420p", input);
        // startMillis keeps its default while the end is 1000 ms, so the cue covers the whole
        // one-second clip, including the first frame.
        SubtitleModel cue = new SubtitleModel();
        cue.endMillis = 1000;
        cue.text = "HELLO WORLD";
        String srt = dir.getRoot() + "/take.srt";
        SrtUtils.writeSubtitles(false, srt, Collections.singletonList(cue));
        // The composite folder is not created here, yet the test expects success.
        String output = dir.getRoot() + "/composite/take.mp4";

        burn(input, srt, output);

        assertEquals("ok", outcome);
        // The input has no red pixels, so any red in the output comes from the burned text.
        assertEquals(0, redPixels(input));
        assertTrue(redPixels(output) > 0);
    }

    @Test
    public void aFailedRunIsReportedAsAnError() throws Exception {
        // newFile makes empty files, so ffmpeg gets an input that is not a video.
        File notAVideo = dir.newFile("broken.mp4");
        File srt = dir.newFile("broken.srt");

        burn(notAVideo.getPath(), srt.getPath(), dir.getRoot() + "/out.mp4");

        // The outcome itself is the failure message, so the actual text shows when this fails.
        assertTrue(outcome, outcome.startsWith("error:"));
    }
}
