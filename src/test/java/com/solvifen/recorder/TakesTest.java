/*
 * Runs the recorder's audio, video and screen takes and the device-button background takes end to
 * end under Robolectric. SWRecordService is started, and DeviceRig connects a DeviceStandIn whose
 * audio is a buffer of numbered little-endian ints, so any stretch of recorded PCM shows where in
 * the stream it began. Each test polls with DeviceRig.await for events from the shared callback,
 * for files written or for static service fields, then checks the file and the work
 * FileBeanManager stores for it. startApp must finish before a test runs: it registers the AAC
 * encoder, connects the device and waits for the service to report it. stopApp puts the static
 * recorder state and the rig back for the next test.
 */
package com.solvifen.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.core.capture.record.RecordConfig.AudioType;
import com.solvifen.service.SWRecordService;
import com.solvifen.service.ServiceRecorderManager;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.util.SpUtils;
import com.mackie.onyxgo.R;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.voice.mobile.ui.ActStartPage;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.size.Size;
import com.torbelio.record.RecordConfig;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.ui.RecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceRig;
import standin.DeviceStandIn;

/**
 * The takes as the program joins them: the device-button service started and connected to the
 * device stand-in, which streams known PCM (each 4 bytes its own sample number).
 */
@RunWith(RobolectricTestRunner.class)
public class TakesTest {
    /**
     * Callbacks append here from whatever thread reports them while await lambdas read it, hence a
     * copy-on-write list; tests clear or scan it for "tick" and "stopped <completed>".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One callback shared by every recorder in this class; onRecordEvent is ignored and only ticks
     * and stops are logged.
     */
    private final RecordCallback callback = new RecordCallback() {
        @Override
        public void onRecordStopped(boolean completed) {
            events.add("stopped " + completed);
        }

        @Override
        public void onRecordTick(boolean value) {
            events.add("tick");
        }

        @Override
        public void onRecordEvent(boolean value) {
        }
    };
    private Application app;
    private DeviceStandIn device;
    private ServiceController<SWRecordService> service;
    /**
     * The numbered PCM handed to the device, kept so assertDevicePcm can find the matching slice.
     */
    private byte[] pcm;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must come before anything reads RecordConfig paths such as getMusicDir.
        RecordConfig.init(app, "key", "secret");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the host's AAC encoder: every 16th byte of the PCM
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            // Keeps one byte in 16 and skips the other 15, so a full 4096-byte input yields 256
            // output bytes; a tail shorter than 16 bytes is left unread.
            while (in.remaining() >= 16) {
                out.put(in.get());
                in.position(in.position() + 15);
            }
        }));
        // Cleared first so the await below can only pass once this test's connection has set the
        // name again.
        SWRecordService.deviceName = "";
        device = DeviceRig.pairAndConnect(app);
        // ten seconds of numbered samples
        ByteBuffer samples = ByteBuffer.allocate(1920000).order(ByteOrder.LITTLE_ENDIAN);
        // Writes n as a 4-byte little-endian int at byte offset 4n until the 1920000 bytes are
        // full, i.e. 480000 samples numbered 0 to 479999.
        for (int n = 0; samples.hasRemaining(); n++) {
            samples.putInt(n);
        }
        pcm = samples.array();
        // Set before the service starts, so the device streams this buffer from the first take on.
        device.audio = pcm;
        // as the application starts it
        service = Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        // Blocks for up to 6000 ms until the service reports the connected device's name; the
        // tests need the link up before they start.
        assertTrue(DeviceRig.await(() -> "OnyxGO".equals(SWRecordService.deviceName), 6000));
    }

    @After
    public void stopApp() throws Exception {
        // These recorder flags and states are static, so they are stopped and reset here or a
        // later test would start against a take still marked running.
        RecordManager.getInstance().stopRecord();
        AbsRecorderManager.recording = false;
        ServiceRecorderManager.state = ServiceRecorderManager.RecordState.STOP;
        DeviceRig.reset();
    }

    /** The PCM must be one run of the device's samples, unchanged. */
    private void assertDevicePcm(byte[] taken) {
        // More than 192000 bytes, a tenth of the generated buffer, so a take that barely started
        // fails.
        assertTrue(taken.length > 192000);
        // The first 4 bytes of the take are a sample number n, and that sample sits at byte 4n of
        // pcm; e.g. n = 12000 means the take must equal pcm from byte 48000 on. A take that starts
        // mid-sample reads a wrong n and fails.
        int first = ByteBuffer.wrap(taken).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertArrayEquals(Arrays.copyOfRange(pcm, first * 4, first * 4 + taken.length), taken);
    }

    /** What the host's media player reads from a take. */
    private static void mediaInfo(String path) {
        // Registers a 1000 ms duration for this path, which the work's duration is read from when
        // it is added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The work, as the record screen adds it when a take has stopped. */
    private static FileBean addWork(String path, AudioType type) {
        mediaInfo(path);
        // Passes the current frame size and call state, as the record screen does, so the work
        // carries the same fields as one made by the app.
        return FileBeanManager.getInstance().addRecord(path, com.solvifen.core.capture.record.RecordConfig.getFrameSize(),
                type, CallStateManager.getInstance().callState);
    }

    @Test
    public void audioTakesInARowOnOneConnectionWriteTheDevicePcmToWavWorksAndTheDeviceStillReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordAudioManager recorder = new RecordAudioManager();
        recorder.init(activity, callback, new AudioWave(activity));
        // Two takes on the same recorder and the same device connection; the second checks that
        // stopping the first leaves the stream usable.
        for (int take = 0; take < 2; take++) {
            // Cleared each pass so the awaits below see this take's tick and stop, not the
            // previous one's.
            events.clear();
            // Audio takes pass 0 and no size.
            assertTrue(recorder.startRecording(0, null));
            // the 3-2-1 countdown, then a second of audio
            assertTrue(DeviceRig.await(() -> events.contains("tick"), 8000));
            assertTrue(DeviceRig.await(() -> recorder.getDuration() > 1000, 8000));
            // A stop asked for by the caller is reported as onRecordStopped(false), which the next
            // await waits for.
            recorder.stop();
            assertTrue(DeviceRig.await(() -> events.contains("stopped false"), 3000));

            // no stored format: WAV, the one the settings show
            String path = recorder.getFilePath();
            assertTrue(path.endsWith(".wav"));
            byte[] wav = Files.readAllBytes(new File(path).toPath());
            // In a 44-byte WAV header, bytes 40 to 43 hold the data chunk size, which must equal
            // the file length minus the header.
            assertEquals(wav.length - 44, ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            assertDevicePcm(Arrays.copyOfRange(wav, 44, wav.length));
            // With nothing stored under "key_audio_format" the default 1 is used, which AudioType
            // maps to TYPE_WAV as the next assertion checks.
            FileBean work = addWork(path, AudioType.fromValue(SpUtils.getInt("key_audio_format", 1)));
            assertEquals(AudioType.TYPE_WAV.getValue(), work.getFileType());
            // The work read back by id must point at the same file the recorder wrote.
            assertEquals(path, FileBeanManager.getInstance().findById(work.getId()).getFilePath());
        }
        // the device's events still reach the app a while after the takes
        DeviceRig.await(() -> false, 1000);
        // Sent after the takes and a one-second pause, to show the device's battery reports still
        // reach SWRecordService.
        device.sendBattery(15);
        assertTrue(DeviceRig.await(() -> SWRecordService.batteryLevel == 15, 3000));
    }

    @Test
    public void aVideoTakeWritesTheCameraMp4WithTheDeviceAudio() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView camera = new CameraView(activity);
        RecordVideoManager recorder = new RecordVideoManager();
        recorder.init(activity, callback, camera, new SoundDanceView(activity), new SoundDanceView(activity), () -> {
        });
        // Starts with 4000000 and a 1280x720 size; the tick must arrive within 2000 ms.
        assertTrue(recorder.startRecording(4000000, new Size(1280, 720)));
        assertTrue(DeviceRig.await(() -> events.contains("tick"), 2000));
        // Read before stop, while the take is running.
        String path = recorder.getFilePath();
        // the camera's time is the device audio it was handed
        assertTrue(DeviceRig.await(() -> recorder.getDuration() > 1000, 8000));
        recorder.stop();
        assertTrue(DeviceRig.await(() -> events.contains("stopped false"), 3000));

        assertTrue(path.endsWith(".mp4"));
        assertTrue(new File(path).length() > 0);
        FileBean work = addWork(path, AudioType.TYPE_WAV);
        assertNotNull(work);
        // The work's mp4 path is the take's path with ".mp4" replaced by "_srt.mp4", e.g. a.mp4
        // becomes a_srt.mp4.
        assertTrue(work.getMp4Path().equals(path.replace(".mp4", "_srt.mp4")));
    }

    @Test
    public void aScreenTakeAsksForTheScreenRecordsTheAudioAndReportsItsEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordScreenManager recorder = new RecordScreenManager();
        recorder.init(activity, callback, new AudioWave(activity));
        // Files already in the music folder are noted so only the take's new file is counted;
        // listFiles gives null if the folder does not exist yet.
        File[] before = new File(RecordConfig.getMusicDir()).listFiles();
        assertTrue(recorder.startRecording(0, null));
        // Starting a screen take opens an activity for result to ask for screen capture; the test
        // only checks that one was launched.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(request);
        // Answers that request as granted with an empty Intent, which lets the take start
        // recording audio.
        recorder.onActivityResult(RecordScreenManager.REQUEST_SCREEN_CAPTURE, Activity.RESULT_OK, new Intent());
        assertTrue(DeviceRig.await(() -> events.contains("tick"), 8000));
        // Records about three more seconds before stopping.
        DeviceRig.await(() -> false, 3000);
        recorder.stop();
        // the join of picture and sound ends the take
        assertTrue(DeviceRig.await(() -> events.contains("stopped false"), 3000));

        List<File> aac = new java.util.ArrayList<>(Arrays.asList(new File(RecordConfig.getMusicDir()).listFiles()));
        // A null listing means the folder was new, so nothing is removed.
        aac.removeAll(before == null ? Collections.emptyList() : Arrays.asList(before));
        // Exactly one new file: the take's audio, as AAC of more than 1000 bytes.
        assertEquals(1, aac.size());
        assertTrue(aac.get(0).getName().endsWith(".aac") && aac.get(0).length() > 1000);
        // Robolectric grants no screen: no MediaProjection, so the picture file stays empty
        assertFalse(new File(recorder.getFilePath()).length() > 0);
    }

    @Test
    public void theDeviceButtonsStartAndStopABackgroundTakeSavedAsAWork() throws Exception {
        // Button 2 both starts and stops; backgroundTake waits more than 1100 ms between the two
        // presses.
        int works = backgroundTake(() -> device.sendButton(2), () -> device.sendButton(2));
        // the work is added, then renamed
        assertTrue(DeviceRig.await(() -> FileBeanManager.getInstance().listRecords().size() > works
                && FileBeanManager.getInstance().listRecords().get(0).getFileName().matches("\\d{8}_\\d{6}\\.aac"), 5000));

        // Cleared after the stop, though backgroundTake saw it set while the take ran.
        assertFalse(SWRecordService.recordStopped);
        FileBean work = FileBeanManager.getInstance().listRecords().get(0);
        // backgroundTake stores format 0, and the background take is saved as AAC.
        assertEquals(AudioType.TYPE_AAC.getValue(), work.getFileType());
        assertTrue(new File(work.getFilePath()).length() > 1000);
    }

    @Test
    public void aFormatChosenDuringABackgroundTakeLeavesItsWorkInTheFormatItWasTakenIn() throws Exception {
        int works = backgroundTake(() -> {
            // past the buttons' 1100 ms window, no file of an earlier take left
            SWRecordService.currentFile = null;
            // Waits 1200 ms so the press is not within 1100 ms of any earlier one.
            DeviceRig.await(() -> false, 1200);
            device.sendButton(2);
        }, () -> {
            // Stores format 1, the value the first test reads as WAV, while the take is still
            // running; the work must stay AAC.
            SpUtils.putInt("key_audio_format", 1);
            device.sendButton(2);
        });
        assertTrue(DeviceRig.await(() -> FileBeanManager.getInstance().listRecords().size() > works
                && FileBeanManager.getInstance().listRecords().get(0).getFileName().matches("\\d{8}_\\d{6}\\.aac"), 5000));
        // The work keeps the format the take was started in, not the one stored before the stop.
        assertEquals(AudioType.TYPE_AAC.getValue(), FileBeanManager.getInstance().listRecords().get(0).getFileType());
    }

    /** A take of the service with the app in the background, from start to stop; the works before it. */
    private int backgroundTake(Runnable start, Runnable stop) {
        // Format 0 is stored before the take starts, so it is the format the take is recorded in.
        SpUtils.putInt("key_audio_format", 0);
        // the app is in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A single process of this package with cached importance makes the app look as if it runs
        // in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The caller compares the list size against this count to see the new work.
        int works = FileBeanManager.getInstance().listRecords().size();
        start.run();
        // The service sets currentFile when the take starts; tests that run twice in a process
        // clear it before starting.
        assertTrue(DeviceRig.await(() -> SWRecordService.currentFile != null, 3000));
        // Asserts the service flag reads true while this take runs.
        assertTrue(SWRecordService.recordStopped);
        mediaInfo(SWRecordService.currentFile.getPath());
        // Waits until more than 192000 bytes are on disk, then 1200 ms more, so the stop comes
        // after the start's 1100 ms button window.
        assertTrue(DeviceRig.await(() -> SWRecordService.currentFile.getBytesWritten() > 192000, 8000));
        DeviceRig.await(() -> false, 1200);
        stop.run();
        // Returns the count taken before the start, not after.
        return works;
    }

    @Test
    public void onAFreshInstallAGrantOnTheStartPageLetsACallBeTakenAsACall() throws Exception {
        // Turns call recording on before the start page is built.
        SelectItemLists.setRecordCall(true);
        // the service has started before the start page asks; the user grants all it asks
        ActStartPage page = Robolectric.buildActivity(ActStartPage.class).setup().get();
        page.findViewById(R.id.tv_agreement_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Grants every permission the page asked for, in both the shadow and the result below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so each
        // permission is reported granted.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // Going off-hook starts the background take and going idle ends it, instead of device
        // buttons.
        int works = backgroundTake(() -> phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK),
                () -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE));
        // a work with a call count: the works list's calls tab lists it
        assertTrue(DeviceRig.await(() -> FileBeanManager.getInstance().listRecords().size() > works
                && FileBeanManager.getInstance().listRecords().get(0).getCallRecordCount() != 0, 5000));
    }

    /** The record screen on its Video tab, as the user opens it, the camera open. */
    private RecordActivity videoScreen() {
        // The Video tab opens the camera, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // what the host's media player reads from each take
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Tab 1 is the Video tab; its custom view is tapped as a user would.
        DeviceRig.tap(((TabLayout) screen.findViewById(R.id.record_bottom_tab)).getTabAt(1).getCustomView());
        // Waits up to 2000 ms for the camera to open.
        assertTrue(DeviceRig.await(() -> ((CameraView) screen.findViewById(R.id.gl_surface_view)).isOpened(), 2000));
        // Robolectric draws no frames: the pager's slide to the Video page ends as a frame would end it
        DeviceRig.await(() -> false, 500);
        // After a 500 ms pause, settles the pager's scroll by hand.
        screen.findViewById(R.id.record_view_pager).computeScroll();
        return screen;
    }

    /**
     * A tap on the record button, until the take has started and its clock runs, or has stopped,
     * and the button takes a tap again: a second on the wall clock.
     */
    private static void tapRecord(RecordActivity screen, boolean recording) {
        // Taken before the tap so the wait below can require more than 1100 ms from it.
        long tapped = System.currentTimeMillis();
        TextView time = screen.findViewById(R.id.video_record_time);
        DeviceRig.tap(screen.findViewById(R.id.ll_control_record));
        // All three must hold at once: isRecording matches, the clock text has a digit 1-9 only
        // while recording (an all-zero clock counts as stopped), and over 1100 ms have passed, for
        // up to 20000 ms.
        assertTrue(DeviceRig.await(() -> screen.isRecording() == recording && time.getText().toString().matches(".*[1-9].*") == recording
                && System.currentTimeMillis() - tapped > 1100, 20000));
    }

    @Test
    @Config(application = KsongApplication.class)
    public void aVideoTakeOnTheRecordScreenStopsWithItsButtonAndBackAsksFirst() {
        RecordActivity screen = videoScreen();
        tapRecord(screen, true);
        // Back during a take must open the exit dialog instead of leaving.
        DeviceRig.back();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.record_audio_recording_sure_to_exit),
                ((TextView) exit.findViewById(R.id.tv_message)).getText().toString());
        // Cancel closes the dialog and leaves the take running, so the next tap can stop it.
        DeviceRig.tap(exit.findViewById(R.id.cancel_btn));
        tapRecord(screen, false);
    }

    @Test
    @Config(application = KsongApplication.class)
    public void twoVideoTakesInARowAreTwoWorksNamedByTheirTime() {
        RecordActivity screen = videoScreen();
        int works = FileBeanManager.getInstance().listRecords().size();
        // Each tapRecord takes more than 1100 ms, so the second start comes over 2.2 s after the
        // first.
        for (int take = 0; take < 2; take++) {
            tapRecord(screen, true);
            tapRecord(screen, false);
        }
        assertTrue(DeviceRig.await(() -> FileBeanManager.getInstance().listRecords().size() == works + 2, 3000));
        String first = FileBeanManager.getInstance().listRecords().get(0).getFileName();
        String second = FileBeanManager.getInstance().listRecords().get(1).getFileName();
        assertTrue(first.matches("\\d{8}_\\d{6}.*\\.mp4") && second.matches("\\d{8}_\\d{6}.*\\.mp4"));
        // The two works must not share a file name.
        assertFalse(first.equals(second));
    }

    @Test
    @Config(application = KsongApplication.class)
    public void afterARatioChangeTheCameraIsOpenAndAVideoTakeStarts() {
        RecordActivity screen = videoScreen();
        CameraView camera = screen.findViewById(R.id.gl_surface_view);
        long opened = System.currentTimeMillis();
        // Opens the video settings panel; the wait below passes 900 ms after opened, beyond the
        // panel's 800 ms.
        DeviceRig.tap(screen.findViewById(R.id.ll_video_set));
        // the panel takes a ratio 800 ms (of the wall clock) after it has shown the stored one
        DeviceRig.await(() -> System.currentTimeMillis() - opened > 900, 5000);
        // The ratio button is found in the camera's parent view.
        DeviceRig.tap(((View) camera.getParent()).findViewById(R.id.btn_screen_11));
        DeviceRig.back();
        // After the ratio change and back, the camera must still be open for the take below.
        assertTrue(camera.isOpened());
        tapRecord(screen, true);
        tapRecord(screen, false);
    }
}
