package com.solvifen.swiss.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.sdk.config.BluetoothConstants;
import com.torbelio.record.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceRig;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private DeviceStandIn device;

    private final DeviceEventCallback appCallback = new DeviceEventCallback() {
        @Override
        public void onDeviceStateChanged(int index) {
            events.add("one-key " + index);
        }

        @Override
        public void onDeviceEvent(int index) {
            events.add("double " + index);
        }

        @Override
        public void onDeviceStatus(int index) {
            events.add("record-button " + index);
        }

        @Override
        public void onDeviceInfo(String serialNumber, int index) {
            events.add("serial " + serialNumber);
        }

        @Override
        public void onConnectState(String deviceName, boolean connected, int index) {
            events.add("connect " + deviceName + " " + connected + " " + index);
        }
    };

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as the application does at its start
        RecordConfig.init(app, "key", "secret");
        device = DeviceRig.pairAndConnect(app);
    }

    @After
    public void stopApp() throws Exception {
        DeviceController.getInstance().flush();
        device.stop();
        Field instance = DeviceController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private DeviceController connect() {
        DeviceController controller = DeviceController.getInstance();
        controller.setSettings(appCallback);
        assertTrue(DeviceRig.await(() -> events.contains("connect OnyxGO true 0"), 6000));
        return controller;
    }

    @Test
    public void detectsConnectsAndIdentifiesTheDevice() {
        DeviceController controller = connect();
        assertTrue(controller.isEnabledAt(0));
        assertFalse(controller.isEnabledAt(1));
        assertEquals("OnyxGO", controller.getString(0));
        assertEquals("0.4.35", controller.getInfo(0).getFirmwareVersion());
        assertEquals("1.2.0", controller.getInfo(0).getHardwareVersion());
        assertEquals("OG24A0001234", controller.getSerialNumber(0));
        assertTrue(events.contains("serial OG24A0001234"));
    }

    @Test
    public void clockSyncBeforeATakeEndsInSyncedOrFailed() {
        DeviceController controller = connect();
        controller.setInputSource(new NtpListener() {
            @Override
            public void onSyncFinished(int index) {
                events.add("synced " + index);
            }

            @Override
            public void onSyncFailed(int index) {
                events.add("failed " + index);
            }
        });
        controller.setChannel(0);
        assertTrue(DeviceRig.await(() -> events.contains("synced 0"), 1000));

        device.answersClockSync = false;
        controller.setChannel(0);
        assertTrue(DeviceRig.await(() -> events.contains("failed 0"), 3000));
    }

    @Test
    public void deviceEventsReachTheListeners() {
        DeviceController controller = connect();
        controller.setConfig((level, index) -> events.add("battery " + level));
        controller.setStream((locked, index) -> events.add("lock " + locked));
        controller.setAudioFormat((rate, index) -> events.add("rate " + rate));
        controller.setFormat((signal, index) -> events.add("signal " + signal));
        device.sendBattery(80);
        device.sendButton(0);
        device.sendButton(1);
        device.sendButton(2);
        device.sendLock(true);
        device.sendSampleRate(48000);
        device.sendSignal(4);
        assertTrue(DeviceRig.await(() -> events.contains("signal 4"), 1000));
        assertTrue(events.containsAll(List.of("battery 80", "one-key 0", "double 0", "record-button 0",
                "lock true", "rate 48000")));
    }

    @Test
    public void disconnectClosesTheLink() {
        DeviceController controller = connect();
        controller.setRecordMode(0);
        assertTrue(DeviceRig.await(() -> events.contains("connect  false 0"), 1000));
        assertFalse(controller.isEnabledAt(0));
        assertFalse(controller.isConnected());
    }

    @Test
    public void theErrorHookHearsAFailedConnect() throws Exception {
        // the device's socket refuses: it is closed before the phone connects
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceRig.ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothConstants.SERIAL_PORT_UUID).close();
        DeviceController controller = DeviceController.getInstance();
        controller.setListener((code, message) -> events.add("error " + code));
        assertTrue(DeviceRig.await(() -> events.contains("error 100103"), 3000));
        assertFalse(controller.isEnabledAt(0));
    }
}
