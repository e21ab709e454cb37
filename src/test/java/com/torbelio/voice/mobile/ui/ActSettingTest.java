/*
 * Drives the settings screen ActSetting under Robolectric with the app's application class. An
 * UpdateServer serves whatever tests publish into the temporary folder's app and firmware
 * directories, and DeviceRig can pair a device. Tests open the screen only after publishing files
 * or connecting, because what the screen shows depends on them by the time open() returns.
 * tearDown stops the server and any device, clears the static SWRecordService.isLocked and resets
 * DeviceRig, so no state passes to the next test. tap() spaces taps 100 ms apart because the
 * screen drops taps closer than 80 ms.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.TestRecordTimer;
import com.solvifen.core.capture.record.RecordConfig.AudioType;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.record.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.torbelio.voice.KsongApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.DeviceRig;
import standin.DeviceStandIn;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = KsongApplication.class)
public class ActSettingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Stays null unless connectDevice runs; tearDown checks for that before stopping it.
     */
    private DeviceStandIn device;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecordConfig.init(app, "key", "secret");
        // The server serves from these two folders, and publish() writes update files into them.
        new File(folder.getRoot(), "app").mkdirs();
        new File(folder.getRoot(), "firmware").mkdirs();
        server = new UpdateServer(folder.getRoot()).start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // isLocked is static, so it is cleared here for the next test.
        SWRecordService.isLocked = false;
        if (device != null) {
            device.stop();
        }
        resetFacade();
    }

    /**
     * The application and the settings screen make the facade even with no device: flush it and
     * start a new one.
     */
    private static void resetFacade() throws Exception {
        DeviceRig.reset();
    }

    private void connectDevice() throws Exception {
        // Resets first so the device pairs with a fresh facade, not the one the application built
        // with no device.
        resetFacade();
        device = DeviceRig.pairAndConnect(app);
        // Waits up to 6 s for a non-empty serial number at index 0, which shows the connection is
        // through.
        assertTrue(DeviceRig.await(() -> !DeviceController.getInstance().getSerialNumber(0).isEmpty(), 6000));
    }

    private ActSetting open() {
        ActivityController<ActSetting> controller = Robolectric.buildActivity(ActSetting.class).setup();
        // The condition is never true, so this only pumps for 300 ms to let the screen's start-up
        // work run; the false result is ignored.
        DeviceRig.await(() -> false, 300);
        return controller.get();
    }

    /**
     * A tap as the user makes it: ActSetting drops taps less than 80 ms (of real time) apart.
     */
    private static void tap(View view) throws InterruptedException {
        // 100 ms is above the 80 ms gap, so back-to-back calls are not dropped.
        Thread.sleep(100);
        view.performClick();
    }

    private static Intent nextStarted(ActSetting activity) {
        // Each call consumes one recorded start, so repeated calls return later intents, then
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A file as the device takes a firmware image: a 20-byte header whose bytes 1-3 give the body's
     * length, then the body.
     */
    private static void publish(File dir, String name, int bodyLength) throws Exception {
        // Bytes 1–3 hold the length big-endian; for 1000 (0x0003E8) they are 0x00, 0x03, 0xE8.
        // Byte 0 and bytes 4–19 stay zero, and lengths above 2^24 − 1 lose their high bits.
        byte[] bytes = new byte[20 + bodyLength];
        bytes[1] = (byte) (bodyLength >> 16);
        bytes[2] = (byte) (bodyLength >> 8);
        bytes[3] = (byte) bodyLength;
        for (int i = 0; i < bodyLength; i++) {
            // Each body byte is i * 31 cut to 8 bits, so the body is not all one value.
            bytes[20 + i] = (byte) (i * 31);
        }
        Files.write(new File(dir, name).toPath(), bytes);
    }

    private static void clickInLatestDialog(int id) {
        // Uses Robolectric's most recent dialog; the id has to exist in it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void showsTheAppVersionAndTheConnectedDevice() throws Exception {
        // The device is connected before the screen opens so that its serial number and firmware
        // version are already available on screen.
        connectDevice();
        ActSetting activity = open();
        assertEquals("1.3.1", ((TextView) activity.findViewById(R.id.tv_vision)).getText().toString());
        assertEquals("OG24A0001234", ((TextView) activity.findViewById(R.id.tv_serial_number)).getText().toString());
        assertEquals("0.4.35", ((TextView) activity.findViewById(R.id.tv_firmware_version)).getText().toString());
    }

    @Test
    public void rowsStoreTheAudioFormatAndKeepTheCallRecordSwitch() throws Exception {
        ActSetting activity = open();
        // Rows and expected formats are paired by position: first AAC, second WAV, third MP3.
        int[] rows = {R.id.item_first, R.id.item_second, R.id.item_third};
        AudioType[] types = {AudioType.TYPE_AAC, AudioType.TYPE_WAV, AudioType.TYPE_MP3};
        for (int i = 0; i < rows.length; i++) {
            // Each pass reopens the format dialog from its row and picks one row in the newest
            // dialog. It then checks both the stored type and the label on the screen.
            tap(activity.findViewById(R.id.ll_audio_format));
            clickInLatestDialog(rows[i]);
            assertEquals(types[i], SelectItemLists.getAudioType());
            assertEquals(activity.getString(SelectItemLists.getAudioTypeStringRes()),
                    ((TextView) activity.findViewById(R.id.tv_audio_format)).getText().toString());
        }

        // The starting value is not assumed. The test flips it, checks the stored value, and then
        // checks that a newly opened screen shows the flipped switch.
        boolean before = SelectItemLists.isRecordCall();
        tap(activity.findViewById(R.id.ll_call_record));
        assertEquals(!before, SelectItemLists.isRecordCall());
        ActSetting again = open();
        assertEquals(!before, ((android.widget.CompoundButton) again.findViewById(R.id.swb_call_record)).isChecked());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        ActSetting activity = open();
        tap(activity.findViewById(R.id.ll_score));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(activity).getData().toString());
        // Rows and target screens are paired by index.
        int[] rows = {R.id.ll_user_agreement, R.id.ll_privacy_policy, R.id.ll_feedback, R.id.auto_feedback};
        Class<?>[] screens = {ActCommentWeb.class, ActPrivacyActivity.class, ActFeedbackActivity.class, ActSubmitActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(activity.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void theHiddenTestRowSetsTheAutoTestThatEndsWithTheRecordScreen() throws Exception {
        ActSetting activity = open();
        tap(activity.findViewById(R.id.auto_test));
        Intent intent = nextStarted(activity);
        assertEquals(ActTestSetActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the test-set screen from the very intent ActSetting started.
        ActTestSetActivity testSet = Robolectric.buildActivity(ActTestSetActivity.class, intent).setup().get();
        // The form is found by position: children 0–3 are the frequency field, the record-time
        // field, the enable box and the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) testSet.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("3");
        ((EditText) form.getChildAt(1)).setText("20");
        ((CheckBox) form.getChildAt(2)).setChecked(true);
        form.getChildAt(3).performClick();
        // The entered values end up in static fields of ActTestSetActivity.
        assertEquals(3, ActTestSetActivity.testFrequency);
        assertEquals(20, ActTestSetActivity.testRecordTime);
        assertTrue(ActTestSetActivity.autoTestEnabled);
        assertTrue(testSet.isFinishing());

        // the record button starts the test; closing the record screen ends it (the microphone not
        // granted: the first tick asks for it and starts no take)
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        DeviceRig.tap(screen.get().findViewById(R.id.ll_control_record));
        assertTrue(DeviceRig.await(() -> TestRecordTimer.getInstance().isRunning(), 2000));
        // Destroying the record screen has to stop the test timer.
        screen.pause().stop().destroy();
        // the players, which close at once while a test runs, open again
        assertFalse(TestRecordTimer.getInstance().isRunning());
        // Static flag, cleared so later tests do not start in auto-test mode.
        ActTestSetActivity.autoTestEnabled = false;
    }

    @Test
    public void appUpdateSaysLatestOrDownloadsTheNewerVersionForTheInstaller() throws Exception {
        File apps = new File(folder.getRoot(), "app");
        // The version lives in the file name. A file matching the version the screen shows for the
        // app leaves the update label gone.
        publish(apps, "1.3.1.apk", 1000);
        ActSetting activity = open();
        TextView label = activity.findViewById(R.id.tv_app_version_update);
        assertTrue(DeviceRig.await(() -> label.getVisibility() == View.GONE, 5000));

        // 300000 is 0x0493E0, so it fits the 24-bit length field.
        publish(apps, "1.3.2.apk", 300000);
        // A second screen is opened because the first one already finished its check with the
        // older file.
        ActSetting newer = open();
        TextView newerLabel = newer.findViewById(R.id.tv_app_version_update);
        assertTrue(DeviceRig.await(() -> newerLabel.getVisibility() == View.VISIBLE, 5000));
        assertEquals(newer.getString(R.string.ui_new_version), newerLabel.getText().toString());
        tap(newer.findViewById(R.id.ll_app_version_check));
        assertEquals("(V1.3.2)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_version)).getText().toString());
        clickInLatestDialog(R.id.download_confirm);

        Intent[] install = new Intent[1];
        // A lambda can only capture effectively final locals, so the intent is passed out through
        // a one-element array. The 10 s allows for the download.
        assertTrue(DeviceRig.await(() -> (install[0] = nextStarted(newer)) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // This is the package-archive MIME type, which hands the file to the installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void aFailedAppDownloadShowsAnOkAndLeavesTheScreenUsable() throws Exception {
        File apk = new File(folder.getRoot(), "app/1.3.2.apk");
        publish(apk.getParentFile(), apk.getName(), 1000);
        ActSetting activity = open();
        TextView label = activity.findViewById(R.id.tv_app_version_update);
        assertTrue(DeviceRig.await(() -> label.getVisibility() == View.VISIBLE, 5000));
        tap(activity.findViewById(R.id.ll_app_version_check));
        // Emptied after the dialog has shown the newer version but before the download is
        // confirmed, so the check succeeds and the download gets zero bytes.
        Files.write(apk.toPath(), new byte[0]); // the download reads nothing
        clickInLatestDialog(R.id.download_confirm);
        String failed = activity.getString(R.string.str_down_failed);
        assertTrue(DeviceRig.await(() -> failed.contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_message)).getText()), 5000));

        // After the failure tip is closed, another row must still start its screen, which shows
        // the screen was not left blocked.
        DeviceRig.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm));
        // Keeps the next tap more than 80 ms after this one.
        Thread.sleep(100);
        DeviceRig.tap(activity.findViewById(R.id.ll_user_agreement));
        assertEquals(ActCommentWeb.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void firmwareUpdateIsDownloadedCheckedAndUploadedToTheDevice() throws Exception {
        // Published before the device connects and the screen opens. This version is newer than
        // the firmware the device reports in the first test.
        publish(new File(folder.getRoot(), "firmware"), "0.5.0.ota", 1000);
        connectDevice();
        ActSetting activity = open();
        TextView label = activity.findViewById(R.id.tv_firmware_version_update);
        assertTrue(DeviceRig.await(() -> label.getVisibility() == View.VISIBLE, 5000));

        tap(activity.findViewById(R.id.ll_firmware_version_check));
        // The dialog comes up after asynchronous work, so the test waits until it is showing and
        // holds the download button.
        assertTrue(DeviceRig.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm) != null, 5000));
        assertEquals("(V0.5.0)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_version)).getText().toString());
        clickInLatestDialog(R.id.download_confirm);

        String success = activity.getString(R.string.dialog_firmware_update_success_title);
        // Any shown dialog with the success tip counts, not only the latest one. The 30 s covers
        // download, check and upload to the device.
        assertTrue(DeviceRig.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            TextView message = dialog.findViewById(R.id.tip_message);
            return dialog.isShowing() && message != null && success.contentEquals(message.getText());
        }), 30000));
    }

    @Test
    public void withoutANetworkTheUpdateRowsSaySo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device has no network.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActSetting activity = open();
        // No check can run without a network, so the label is made visible by hand, as a found
        // update would leave it.
        activity.findViewById(R.id.tv_app_version_update).setVisibility(View.VISIBLE);
        tap(activity.findViewById(R.id.ll_app_version_check));
        assertEquals(activity.getString(R.string.network_not_link), ShadowToast.getTextOfLatestToast());
    }
}
