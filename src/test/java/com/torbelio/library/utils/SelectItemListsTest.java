/*
 * Connects a DeviceStandIn through DeviceRig and checks how SelectItemLists stores each chosen
 * setting for the device and pushes it out, by polling the DeviceStandIn's settings map by code.
 * Setup waits for slot 0 to be connected as OnyxGO and clears the static recording flags of
 * SWRecordService, and teardown resets the rig. Each test calls loadDeviceSettings(0) first, so
 * there is a loaded slot to change.
 */
package com.torbelio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.util.SpUtils;
import com.torbelio.record.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.DeviceRig;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectItemListsTest {
    // the device's setting codes
    private static final int MONITOR = 7;
    private static final int REVERB = 11;
    private static final int MIC_EQ_BAND2 = 2002;

    private DeviceStandIn device;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig.init(app, "key", "secret");
        device = DeviceRig.pairAndConnect(app);
        DeviceController.getInstance();
        assertTrue(DeviceRig.await(() -> DeviceController.getInstance().isConnected(0)
                && "OnyxGO".equals(DeviceController.getInstance().getDeviceName(0)), 6000));
        SWRecordService.isRecordingBusy = false;
        SWRecordService.pendingRecordCount = 0;
    }

    @After
    public void disconnect() throws Exception {
        DeviceRig.reset();
    }

    /**
     * Polls the DeviceStandIn's settings for up to 10 s; comparing through Integer.valueOf treats
     * a missing code as not reached rather than throwing.
     */
    private boolean reached(int code, int value) {
        return DeviceRig.await(() -> Integer.valueOf(value).equals(device.settings.get(code)), 10000);
    }

    @Test
    public void aSettingChosenForTheSlotIsStoredUnderTheDeviceAndPushedToIt() {
        SelectItemLists.loadDeviceSettings(0);
        // Loading the slot alone pushes the monitor value 70.
        assertTrue(reached(MONITOR, 70));

        // Mode 1 drives MONITOR, and the 130 reaches both the device and the store as 100.
        SelectItemLists.applyModeSetting(1, 130);
        // Reverb level 2 goes out as 60 (level 1 as 30 and level 3 as 100 in the other tests),
        // while the stored mode value stays the level itself.
        SelectItemLists.setReverbAll(2);
        SelectItemLists.setMicEqAll(2, SelectItemLists.EQ_PRESET_2);

        assertTrue(reached(MONITOR, 100));
        assertTrue(reached(REVERB, 60));
        assertTrue(reached(MIC_EQ_BAND2, 12));
        assertEquals(100, SelectItemLists.getModeValue(1, 0));
        assertEquals(2, SelectItemLists.getModeValue(2, 0));
        // The value is also kept in SpUtils under a key that ends in the device name.
        assertEquals(100, SpUtils.getInt("key_monitorOnyxGO", 0));
    }

    @Test
    public void theStoredSettingsArePushedAgainWhenTheSlotIsLoaded() {
        SelectItemLists.loadDeviceSettings(0);
        SelectItemLists.setReverbAll(1);
        SelectItemLists.setMicEqAll(3, SelectItemLists.EQ_PRESET_3);
        assertTrue(reached(REVERB, 30));
        // Clearing the map means any value seen afterwards was pushed again by the reload.
        device.settings.clear();

        SelectItemLists.loadDeviceSettings(0);

        assertTrue(reached(REVERB, 30));
        // Preset 3 sets code 2005 to 12.
        assertTrue(reached(MIC_EQ_BAND2 + 3, 12));
    }

    @Test
    public void whileRecordingAChangeGoesToEveryConnectedSlotElseOnlyToThePendingOne() {
        SelectItemLists.loadDeviceSettings(0);
        // With a take in progress, the change is applied at once.
        SWRecordService.isRecordingBusy = true;
        SelectItemLists.setReverbAll(3);
        assertTrue(reached(REVERB, 100));
        assertEquals(3, SelectItemLists.getModeValue(2, 0));

        SWRecordService.isRecordingBusy = false;
        // Not busy, with one take pending: the change does not reach slot 0's stored value, which
        // keeps 3.
        SWRecordService.pendingRecordCount = 1;
        SelectItemLists.setReverbAll(1);
        assertEquals(3, SelectItemLists.getModeValue(2, 0));
    }
}
