package com.torbelio.voice.mobile.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mackie.onyxgo.R;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.swiss.settings.LedState;
import com.solvifen.swiss.settings.VoiceType;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.record.RecordConfig;
import com.torbelio.voice.mobile.ui.RecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.torbelio.voice.KsongApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceRig;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = KsongApplication.class)
public class SettingsPanelsTest {
    // the device's setting codes
    private static final int KARAOKE = 101;
    private static final int VOICE = 26;
    private static final int MIC_EQ_BAND5 = 2005;

    private DeviceStandIn device;
    private RecordActivity activity;
    private View page;
    private RecordSettingsPanel panel;

    @Before
    public void connectAndOpenThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig.init(app, "key", "secret");
        device = DeviceRig.pairAndConnect(app);
        assertTrue(DeviceRig.await(() -> DeviceController.getInstance().isConnected(0)
                && "OnyxGO".equals(DeviceController.getInstance().getDeviceName(0)), 6000));
        SWRecordService.isRecordingBusy = false;
        SWRecordService.pendingRecordCount = 0;
        SelectItemLists.loadDeviceSettings(0);
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // as RecordActivity builds its audio page's panel
        page = View.inflate(activity, R.layout.layout_audio_record, null);
        panel = new RecordSettingsPanel(activity, page, false);
        panel.show(true);
        layOut();
        // Settings the panel sent while opening are dropped, so reached() can only be satisfied by
        // what a test itself triggers.
        device.settings.clear();
    }

    @After
    public void disconnect() throws Exception {
        DeviceRig.reset();
    }

    /**
     * The page is inflated without a parent and never attached to a window, so it gets no layout
     * pass of its own; this one, at exactly 1080 by 1920, is repeated after a tab switch changes
     * what is shown.
     */
    private void layOut() {
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
    }

    /**
     * A missing entry or a different value counts as not yet; false comes back once 10000 ms of
     * the app's clock pass without a match.
     */
    private boolean reached(int code, int value) {
        return DeviceRig.await(() -> Integer.valueOf(value).equals(device.settings.get(code)), 10000);
    }

    @Test
    public void anEqChosenOnTheMicTabIsStoredAndItsBandsReachTheDevice() {
        TabLayout tabs = page.findViewById(R.id.audio_setting_tab);
        tabs.getTabAt(0).select();
        layOut();

        // list position 2 is EQ 3 (the list skips EQ 1): its fifth band is raised by 12
        panel.onSelect(2);
        assertEquals(3, SelectItemLists.getMicEq(0));
        assertTrue(reached(MIC_EQ_BAND5, 12));
    }

    @Test
    public void ledBlinkBreathingAndOffReachTheDeviceAsLedSettings() {
        // as RecordActivity builds its audio page's device panel
        new VideoSettingsPanel(activity, page, false);
        page.findViewById(R.id.led_blink).performClick();
        page.findViewById(R.id.led_breath).performClick();
        page.findViewById(R.id.led_off).performClick();
        // each mode is a setting of its own, switched on
        assertTrue(reached(LedState.TWINKLE.getValue(), 1) && reached(LedState.BREATHING.getValue(), 1)
                && reached(LedState.CLOSE.getValue(), 1));
    }

    @Test
    public void theSelectDialogReportsTheChosenRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        SelectDialog.showSelectDialog(host, "format", SelectDialog.TYPE_11, 0,
                (position, label) -> chosen.add(position + " " + label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView third = dialog.findViewById(R.id.item_third);

        third.performClick();

        // Comparing the whole list also proves the listener ran exactly once, with position 2 for
        // the third row.
        assertEquals(List.of("2 " + host.getString(R.string.str_audio_type_mp3)), chosen);
        assertFalse(dialog.isShowing());
    }
}
