/*
 * Connects a DeviceStandIn through DeviceRig, then checks the analytics lines that AnalyticsEvents
 * writes, read back from Robolectric's captured log under the tag MobclickAgent. Setup waits for
 * slot 0 to be connected and named OnyxGO and clears the static recording flags of
 * SWRecordService, and teardown resets the rig, so each test starts from one connected device.
 */
package com.torbelio.library.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.torbelio.record.RecordConfig;
import com.torbelio.voice.mobile.base.AbsRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.DeviceRig;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private Application app;
    private DeviceStandIn device;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecordConfig.init(app, "key", "secret");
        device = DeviceRig.pairAndConnect(app);
        // Polls for up to 6000 ms, and assertTrue fails the setup if the device never shows up
        // under that name.
        assertTrue(DeviceRig.await(() -> DeviceController.getInstance().isConnected(0)
                && "OnyxGO".equals(DeviceController.getInstance().getDeviceName(0)), 6000));
        // These flags are static and shared between tests, so they are reset before each one.
        SWRecordService.isRecordingBusy = false;
        SWRecordService.pendingRecordCount = 0;
    }

    @After
    public void disconnect() throws Exception {
        DeviceRig.reset();
    }

    private String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        // With nothing logged under the tag, get(-1) throws IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void anAudioTakeIsReportedWithTheSettingsOfTheConnectedSlot() {
        SelectItemLists.loadDeviceSettings(0);
        SelectItemLists.setMonitorAll(55);
        // Voice type 2 is expected in the event as woman, and devocal true as open.
        SelectItemLists.setVoiceTypeAll(2);
        SelectItemLists.setDevocalAll(true);

        // Slot 0 is the one loaded above, which is why the expected keys end in 0.
        AnalyticsEvents.reportRecordAudio(app);

        String event = lastEvent();
        assertTrue(event, event.startsWith("event_record_audio {"));
        assertTrue(event, event.contains("monitor_value_0=55"));
        assertTrue(event, event.contains("voice_changer_0=woman"));
        assertTrue(event, event.contains("eliminate_original=open"));
        // one device: the second microphone is left out
        assertFalse(event, event.contains("monitor_value_1"));
    }

    @Test
    public void aVideoTakeIsReportedWithTheLensItIsTakenWith() {
        try {
            AbsRecordActivity.isBackCamera = false;
            AnalyticsEvents.reportRecordVideoMike(app);
            assertTrue(lastEvent(), lastEvent().contains("lens=front"));
        } finally {
            // isBackCamera is static, so it is restored even when the assertion fails.
            AbsRecordActivity.isBackCamera = true;
        }
    }
}
