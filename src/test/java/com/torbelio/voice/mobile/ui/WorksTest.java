/*
 * Tests the works list ActWorks and the audio and video players, launched as the app launches them
 * under Robolectric. Before each test, initApp deletes every stored record, so the list starts
 * empty. work() writes a file under the DCIM folder, gives ShadowMediaPlayer a 65 s duration for
 * it and saves its FileBean. await() idles the main looper until a condition holds or time runs
 * out. Tests cover ordering and the calls tab, delete with confirm, select-all then deselect, taps
 * against swipes, rename and subtitle editing, playback to the end, share and export, and subtitle
 * burning through ffmpeg.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.mackie.onyxgo.R;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.core.capture.record.RecordConfig.AudioType;
import com.solvifen.core.capture.record.RecordConfig.FrameSize;
import com.solvifen.storage.FileBeanManager;
import com.torbelio.record.RecordConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.torbelio.voice.KsongApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The works list and its two players, started as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KsongApplication.class)
public class WorksTest {

    @org.junit.After
    public void endApp() throws Exception {
        // Clears what the application set up, after each test.
        standin.DeviceRig.reset();
    }


    @Before
    public void initApp() {
        RecordConfig.init(RuntimeEnvironment.getApplication(), "key", "secret");
        // Deletes leftovers from earlier tests so every list starts empty.
        for (FileBean old : FileBeanManager.getInstance().listRecords()) {
            try {
                FileBeanManager.getInstance().deleteRecord(old.getId());
            } catch (SecurityException noMediaRows) {
                // Robolectric's media provider refuses a delete that matches no row; the work's
                // own row is gone by then
            }
        }
    }

    /** A take on disk, saved as the recording screen saves it. */
    private static FileBean work(String name, byte[] content, int call) throws IOException {
        File file = new File(RecordConfig.getDcimDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // ShadowMediaPlayer needs info for each path: 65000 ms duration and a prepare delay of 0.
        // 65 s is 1 min 5 s, shown as "01:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Only .aac picks AAC; every other extension, .mp4 and .mp3 included, gets WAV. Tests pass
        // call 0 for songs and 1 or 2 for calls, and both nonzero values show on the calls tab.
        FileBean bean = FileBeanManager.getInstance().addRecord(file.getPath(), FrameSize.FRAME_16_9,
                name.endsWith(".aac") ? AudioType.TYPE_AAC : AudioType.TYPE_WAV, call);
        // The video flag is set from the extension and then saved again so it is stored.
        bean.setVideo(name.endsWith(".mp4"));
        FileBeanManager.getInstance().save(bean);
        return bean;
    }

    /** A WAV of one second of silence, 48 kHz stereo 16-bit. */
    private static byte[] wav() {
        return wav(1);
    }

    private static byte[] wav(int seconds) {
        // 48000 frames/s × 2 channels × 2 bytes gives 4 bytes per frame, so one second is 192000
        // data bytes.
        int data = 48000 * 4 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Builds a 44-byte little-endian PCM header: RIFF size 36 + data, a 16-byte fmt chunk,
        // format 1, 2 channels, 48000 Hz, byte rate 192000, block align 4, 16 bits. The samples
        // are left zero, which is silence.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(48000).putInt(48000 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }

    private static void srt(String path, String text) throws IOException {
        // One cue, numbered 1, spanning 0 to 60 s.
        Files.write(new File(path).toPath(), ("1\n00:00:00,000 --> 00:01:00,000\n" + text + "\n\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void await(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idles first, then checks, and stops on success or timeout. The final assertTrue
            // checks again, so a timeout fails the test.
            if (done.call() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static RecyclerView list(ActWorks works) {
        return works.findViewById(R.id.file_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Down at fromX, move to toX, up at toX, at y 10 and within 20 ms. Equal x values make a tap;
     * 300 to 0 is a leftward swipe.
     */
    private static void touch(View row, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static ActWorks startWorks(int rows) throws Exception {
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        // Durations fill in after the rows appear, so this also waits for the last row's duration
        // text.
        await(() -> list(works).getChildCount() == rows
                && !text(list(works).getChildAt(rows - 1), R.id.mine_file_duration).isEmpty(), 5000);
        return works;
    }

    @Test
    public void listsWorksNewestFirstAndCallsOnTheirTab() throws Exception {
        work("song.wav", wav(), 0);
        // 5 ms apart gives the works different creation times, so newest-first order is fixed.
        Thread.sleep(5);
        work("call.wav", wav(), 1);
        ActWorks works = startWorks(2);

        View first = list(works).getChildAt(0);
        assertEquals("call.wav", text(first, R.id.mine_file_name));
        assertEquals("01:05", text(first, R.id.mine_file_duration));
        assertFalse(text(first, R.id.mine_file_create_data).isEmpty());
        assertEquals("song.wav", text(list(works).getChildAt(1), R.id.mine_file_name));

        // This button switches to the calls tab.
        works.findViewById(R.id.title_right_tv).performClick();
        await(() -> list(works).getChildCount() == 1, 2000);
        assertEquals("call.wav", text(list(works).getChildAt(0), R.id.mine_file_name));
    }

    @Test
    public void deleteOnTheCallsTabRemovesThatCallAfterConfirm() throws Exception {
        FileBean song = work("song.wav", wav(), 0);
        Thread.sleep(5);
        FileBean call = work("call.wav", wav(), 2);
        Thread.sleep(5);
        work("newest.wav", wav(), 0);
        ActWorks works = startWorks(3);
        works.findViewById(R.id.title_right_tv).performClick();
        await(() -> list(works).getChildCount() == 1, 2000);

        View row = list(works).getChildAt(0);
        // A leftward swipe shows the row's delete button.
        touch(row, 300, 0); // swipe the row open
        row.findViewById(R.id.list_item_delete).performClick();
        // The delete tap alone removes nothing; only the confirm does.
        assertTrue(FileBeanManager.getInstance().findById(call.getId()) != null);
        works.findViewById(R.id.delete_confirm).performClick();

        await(() -> FileBeanManager.getInstance().findById(call.getId()) == null, 3000);
        assertFalse(new File(call.getFilePath()).exists());
        assertTrue(new File(song.getFilePath()).exists());
        // Both songs remain.
        assertEquals(2, FileBeanManager.getInstance().listRecords().size());
        // No player opened from the swipe or the delete.
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    @Test
    public void aWorkDeselectedAfterSelectAllIsKeptByTheDelete() throws Exception {
        FileBean kept = work("kept.wav", wav(), 0);
        Thread.sleep(5);
        FileBean gone = work("gone.wav", wav(), 0);
        ActWorks works = startWorks(2);
        // This button enters selection mode, after which the list shows three children for the two
        // works.
        works.findViewById(R.id.top_R1_btn).performClick();
        await(() -> list(works).getChildCount() == 3, 2000);
        list(works).getChildAt(1).findViewById(R.id.select_btn).performClick();
        works.findViewById(R.id.top_L2_btn).performClick();
        // Select-all is done once child 0 shows as selected. The deselect that follows should
        // survive the delete.
        await(() -> list(works).getChildAt(0).findViewById(R.id.select_btn).isSelected(), 2000);
        list(works).getChildAt(1).findViewById(R.id.select_btn).performClick();
        works.findViewById(R.id.delete_number).performClick();
        Thread.sleep(800); // the confirm ignores taps within 800 ms of the last guarded one
        works.findViewById(R.id.delete_confirm).performClick();

        await(() -> FileBeanManager.getInstance().findById(gone.getId()) == null, 3000);
        assertTrue(FileBeanManager.getInstance().findById(kept.getId()) != null);
    }

    @Test
    public void aTapOnARowOpensItsPlayer() throws Exception {
        work("song.wav", wav(), 0);
        Thread.sleep(5);
        FileBean video = work("clip.mp4", new byte[100], 0);
        ActWorks works = startWorks(2);
        Thread.sleep(250);

        // Equal x values make a tap on the newest row, the clip, so the video player opens with
        // the FileBean in "key_obj".
        touch(list(works).getChildAt(0), 50, 50);
        Intent started = shadowOf(works).getNextStartedActivity();
        assertEquals(ActVideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getId(), ((FileBean) started.getParcelableExtra("key_obj")).getId());
    }

    @Test
    public void aTapAfterAnotherRowWasSwipedOpenOpensTheTappedRowsPlayer() throws Exception {
        FileBean song = work("song.wav", wav(), 0);
        Thread.sleep(5);
        work("clip.mp4", new byte[100], 0);
        ActWorks works = startWorks(2);
        Thread.sleep(250);

        touch(list(works).getChildAt(0), 300, 0); // swipe the clip's row open
        // The other row is still swiped open, yet the tap opens the tapped row's player.
        touch(list(works).getChildAt(1), 50, 50);
        Intent started = shadowOf(works).getNextStartedActivity();
        assertEquals(song.getId(), ((FileBean) started.getParcelableExtra("key_obj")).getId());
    }

    /**
     * Types into the latest AlertDialog's EditText and presses the positive button. It returns the
     * dialog so callers can see whether it stayed open.
     */
    private static AlertDialog input(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void audioPlayerPlaysPausesRenamesAndSavesASubtitleLine() throws Exception {
        // long enough to play on through the taps below
        FileBean song = work("song.wav", wav(20), 0);
        // Exists so that renaming to "taken" collides with it.
        work("taken.wav", wav(), 0);
        srt(song.getSrtPath(), "hello");
        ActivityController<ActAudioPlayer> controller = Robolectric.buildActivity(ActAudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActAudioPlayer.class).putExtra("key_obj", song)).setup();
        ActAudioPlayer player = controller.get();
        View playPause = player.findViewById(R.id.play_pause_b);
        shadowOf(Looper.getMainLooper()).idle();
        // The pause icon shows that playback started on open.
        assertEquals(R.mipmap.play_icon_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
        // the user's tap, while it plays
        standin.DeviceRig.tap(player.findViewById(R.id.fl_play_pause));
        assertEquals(R.mipmap.play_icon_play, shadowOf(playPause.getBackground()).getCreatedFromResId());

        player.findViewById(R.id.fl_edit).performClick();
        // A clashing name keeps the dialog open and leaves the stored name as it was.
        AlertDialog dialog = input("taken");
        assertTrue(dialog.isShowing());
        assertEquals("song.wav", FileBeanManager.getInstance().findById(song.getId()).getFileName());
        dialog = input("chorus");
        assertFalse(dialog.isShowing());
        FileBean renamed = FileBeanManager.getInstance().findById(song.getId());
        assertEquals("chorus.wav", renamed.getFileName());
        // The subtitle file follows the renamed take.
        assertTrue(new File(renamed.getSrtPath()).exists());
        assertEquals("chorus", ((TextView) player.findViewById(R.id.tv_file_name)).getText().toString());

        player.onRightTap(); // 10 s in, inside the cue
        shadowOf(Looper.getMainLooper()).idle();
        TextView line = player.findViewById(R.id.subtitle_text);
        assertEquals("hello", line.getText().toString());
        // A pause of more than 800 ms before the line is tapped.
        Thread.sleep(850);
        line.performClick();
        input("hello there");
        assertTrue(new String(Files.readAllBytes(new File(renamed.getSrtPath()).toPath()), StandardCharsets.UTF_8)
                .contains("hello there"));
        // Ends the lifecycle so the player is released.
        controller.pause().stop().destroy();
    }

    @Test
    public void audioPlayerPlaysAWavWorkToItsEnd() throws Exception {
        FileBean song = work("song.wav", wav(), 0);
        ActAudioPlayer player = Robolectric.buildActivity(ActAudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActAudioPlayer.class).putExtra("key_obj", song)).setup().get();
        View playPause = player.findViewById(R.id.play_pause_b);
        // one second of audio, then the button offers to play again
        await(() -> shadowOf(playPause.getBackground()).getCreatedFromResId() == R.mipmap.play_icon_play, 5000);
    }

    @Test
    public void videoPlayerPlaysAndItsButtonTakesTheUsersTaps() throws Exception {
        FileBean video = work("clip.mp4", new byte[100], 0);
        ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class).putExtra("key_obj", video)).setup().get();
        VideoView view = player.findViewById(R.id.videoView);
        assertTrue(view.isPlaying());
        standin.DeviceRig.tap(player.findViewById(R.id.fl_play_pause));
        assertFalse(view.isPlaying());
        standin.DeviceRig.tap(player.findViewById(R.id.fl_play_pause));
        assertTrue(view.isPlaying());
    }

    @Test
    public void audioPlayerSharesAndExportsTheTake() throws Exception {
        // an MP3 take: Robolectric's media store takes no audio/wav rows
        FileBean song = work("solo.mp3", wav(), 0);
        // work() chose WAV from the extension, so the type is set to MP3 and saved again.
        song.setFileType(AudioType.TYPE_MP3.getValue());
        FileBeanManager.getInstance().save(song);
        ActAudioPlayer player = Robolectric.buildActivity(ActAudioPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActAudioPlayer.class).putExtra("key_obj", song)).setup().get();
        // FileProvider keeps its roots from the first test's folders; this test's are new
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // no subtitles: the take itself goes to the chooser
        player.findViewById(R.id.fl_send).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        player.findViewById(R.id.export).performClick();
        // Export is over once the loading overlay is hidden.
        await(() -> player.findViewById(R.id.create_filebean_loading).getVisibility() != View.VISIBLE, 5000);
    }

    @Test
    public void aFailedSubtitleBurnOnExportLetsTheVideoPlayerGo() throws Exception {
        // 100 zero bytes are not a real video, so the burn fails; the overlay must still hide and
        // no dialog may stay showing.
        FileBean video = work("clip.mp4", new byte[100], 0);
        srt(video.getSrtPath(), "hello");
        ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class).putExtra("key_obj", video)).setup().get();
        player.findViewById(R.id.export).performClick();

        await(() -> player.findViewById(R.id.create_filebean_loading).getVisibility() != View.VISIBLE, 20000);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoPlayerBurnsTheSubtitlesIntoANewMp4() throws Exception {
        File clip = new File(RecordConfig.getDcimDir(), "clip.mp4");
        clip.getParentFile().mkdirs();
        // Makes a real one-second H.264 clip. stderr is merged into stdout, which is drained
        // before waitFor.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=blue:s=160x120:d=1", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        // work() writes the clip's own bytes back to the same path and registers it.
        FileBean video = work("clip.mp4", Files.readAllBytes(clip.toPath()), 0);
        srt(video.getSrtPath(), "hello");

        ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class).putExtra("key_obj", video)).setup().get();
        player.findViewById(R.id.export).performClick();

        File burned = new File(video.getMp4Path());
        // getMp4Path names the burned output. The test waits up to 60 s for it to be non-empty,
        // then checks it is a new file and the source still exists.
        await(() -> burned.length() > 0, 60000);
        assertFalse(burned.getPath().equals(video.getFilePath()));
        assertTrue(clip.exists());
    }
}
