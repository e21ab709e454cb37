/*
 * Drives DeviceController against the DeviceStandIn that DeviceRig pairs and connects, over the
 * same link the app uses. Each test first calls connect, which registers the app callback and
 * waits for the connect event. It then checks device info, clock sync, button and status events,
 * audio streaming, settings, disconnect, connect errors and firmware uploads. Callbacks log to the
 * shared events and progress lists, which DeviceRig.await polls, and the device records the
 * settings and command codes it received for the assertions. stopApp resets the rig so each test
 * starts with a new connection.
 */
package com.solvifen.swiss.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import android.os.SystemClock;

import com.solvifen.swiss.common.settings.BandGain;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.core.data.PacketInfo;
import com.solvifen.swiss.core.data.PacketResult;
import com.solvifen.swiss.core.listener.PacketListener;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.settings.Bitrate;
import com.solvifen.swiss.settings.ButtonEvent;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.swiss.settings.StatusCode;
import com.solvifen.swiss.settings.VoiceType;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.solvifen.swiss.sdk.config.BluetoothConstants;
import com.torbelio.record.RecordConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceRig;
import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    /**
     * Written by callbacks on other threads while await lambdas read it, hence a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private DeviceStandIn device;

    /**
     * Logs each callback as text: the three button callbacks with their index, the serial number,
     * and connect as name, state and index.
     */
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
        DeviceRig.reset();
    }

    /**
     * DeviceController is a singleton, so the callback is set again in every test before the
     * connect event is awaited.
     */
    private DeviceController connect() {
        DeviceController controller = DeviceController.getInstance();
        controller.setDeviceEventCallback(appCallback);
        // Only a connected event for index 0 with the device's name counts, within 6000 ms.
        assertTrue(DeviceRig.await(() -> events.contains("connect OnyxGO true 0"), 6000));
        return controller;
    }

    @Test
    public void detectsConnectsAndIdentifiesTheDevice() {
        DeviceController controller = connect();
        assertTrue(controller.isConnected(0));
        assertFalse(controller.isConnected(1));
        assertEquals("OnyxGO", controller.getDeviceName(0));
        assertEquals("0.4.35", controller.getDeviceInfo(0).getFirmwareVersion());
        assertEquals("1.2.0", controller.getDeviceInfo(0).getHardwareVersion());
        assertEquals("OG24A0001234", controller.getSerialNumber(0));
        assertTrue(events.contains("serial OG24A0001234"));
    }

    @Test
    public void clockSyncBeforeATakeEndsInSyncedOrFailed() {
        DeviceController controller = connect();
        controller.setNtpListener(new NtpListener() {
            @Override
            public void onSyncFinished(int index) {
                events.add("synced " + index);
            }

            @Override
            public void onSyncFailed(int index) {
                events.add("failed " + index);
            }
        });
        // Setting the device index starts a clock sync, which ends in onSyncFinished within 1000
        // ms.
        controller.setDeviceIndex(0);
        assertTrue(DeviceRig.await(() -> events.contains("synced 0"), 1000));

        // With the device no longer answering, the same call must end in onSyncFailed within 3000
        // ms.
        device.answersClockSync = false;
        controller.setDeviceIndex(0);
        assertTrue(DeviceRig.await(() -> events.contains("failed 0"), 3000));
    }

    @Test
    public void deviceEventsReachTheListeners() {
        DeviceController controller = connect();
        controller.setDataListener((level, index) -> events.add("battery " + level));
        controller.setLockCallback((locked, index) -> events.add("lock " + locked));
        controller.setRateCallback((rate, index) -> events.add("rate " + rate));
        controller.setSignalCallback((signal, index) -> events.add("signal " + signal));
        device.sendBattery(80);
        device.sendButton(0);
        device.sendButton(1);
        device.sendButton(2);
        device.sendLock(true);
        device.sendSampleRate(48000);
        device.sendSignal(4);
        // The signal is sent last, so the test waits for it and then checks that the earlier
        // reports are all there too.
        assertTrue(DeviceRig.await(() -> events.contains("signal 4"), 1000));
        // Buttons 0, 1 and 2 reach onDeviceStateChanged, onDeviceEvent and onDeviceStatus
        // respectively.
        assertTrue(events.containsAll(List.of("battery 80", "one-key 0", "double 0", "record-button 0",
                "lock true", "rate 48000")));
    }

    @Test
    public void disconnectClosesTheLink() {
        DeviceController controller = connect();
        controller.disconnect(0);
        // The disconnect event carries an empty name, hence two spaces in the text.
        assertTrue(DeviceRig.await(() -> events.contains("connect  false 0"), 1000));
        assertFalse(controller.isConnected(0));
        assertFalse(controller.isConnected());
    }

    @Test
    public void theErrorHookHearsAFailedConnect() throws Exception {
        // the device's socket refuses: it is closed before the phone connects
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceRig.ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothConstants.SERIAL_PORT_UUID).close();
        DeviceController controller = DeviceController.getInstance();
        controller.setOnErrorListener((code, message) -> events.add("error " + code));
        // Closing the socket before the phone connects makes the connect fail, which the error
        // listener reports with code 100103.
        assertTrue(DeviceRig.await(() -> events.contains("error 100103"), 3000));
        assertFalse(controller.isConnected(0));
    }

    @Test
    public void theDeviceAudioComesOutUnchangedInOrderThenFinishes() {
        DeviceController controller = connect();
        // Twelve whole frames plus 100 bytes, so a partial last frame must also come through.
        byte[] pcm = new byte[DeviceStandIn.FRAME_BYTES * 12 + 100];
        for (int i = 0; i < pcm.length; i++) {
            // i * 7 + i / 1920 makes byte values vary across positions, so a dropped, repeated or
            // reordered chunk breaks the array comparison.
            pcm[i] = (byte) (i * 7 + i / 1920);
        }
        device.audio = pcm;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        List<Long> times = new CopyOnWriteArrayList<>();
        // onData is synchronized so each chunk and its timestamp are added together.
        controller.setDataCallback(new DeviceMode() {
            @Override
            public synchronized void onData(byte[] data, long length, long timestampMs) {
                received.write(data, 0, (int) length);
                times.add(timestampMs);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        }, 0);
        long start = SystemClock.elapsedRealtime();
        controller.startRecord(Bitrate.HIGH_BITRATE, 0);
        // Stops only after every byte has arrived, then waits for onFinish.
        assertTrue(DeviceRig.await(() -> received.size() >= pcm.length, 4000));
        controller.stopRecord(Bitrate.HIGH_BITRATE, 0);
        assertTrue(DeviceRig.await(() -> events.contains("finish"), 1000));

        assertEquals(190, (int) device.settings.get(3));
        // Bytes must arrive unchanged and in order.
        assertArrayEquals(pcm, received.toByteArray());
        // Each timestamp must be at or after the previous one (the first at or after start) and
        // not later than now.
        long previous = start;
        for (long time : times) {
            assertTrue(time >= previous && time <= SystemClock.elapsedRealtime());
            previous = time;
        }
    }

    @Test
    public void settingsReachTheDeviceWithTheirValues() {
        DeviceController controller = connect();
        controller.setMode2(new PacketListener() {
            @Override
            public void onPacketInfo(PacketInfo info, int index) {
            }

            @Override
            public void onPacketResult(PacketResult result, int index) {
                events.add("ack " + result.getCode() + "=" + result.getValue());
            }
        });
        controller.setKaraokeMode(KaraokeMode.DRY_OPEN, 0);
        controller.setVoiceType(VoiceType.values()[1], 3, 0);
        controller.setHeadsetEqBand(BandGain.BAND2_G, -6, 0);
        controller.setMicEqBand(BandGain.BAND_MASTER_G, 5, 0);
        controller.setMonitorVolume(70, 0);
        controller.setStartupSwitch(PowerState.OPEN, 0);
        controller.setDoubleClickEvent(ButtonEvent.values()[0], 0);
        // Setting key 31 comes from the last call, so once it is there the earlier settings have
        // been handled.
        assertTrue(DeviceRig.await(() -> device.settings.containsKey(31), 2000));

        assertEquals(KaraokeMode.DRY_OPEN.getValue(), (int) device.settings.get(101));
        // The second argument goes above the low byte: 3 << 8 is 768, ORed with the voice type
        // value.
        assertEquals(3 << 8 | VoiceType.values()[1].getValue(), (int) device.settings.get(26));
        assertEquals(-6, (int) device.settings.get(1002));
        assertEquals(5, (int) device.settings.get(2000));
        assertEquals(70, (int) device.settings.get(7));
        assertEquals(0x10, (int) device.settings.get(100));
        assertTrue(DeviceRig.await(() -> events.contains("ack 1002=-6"), 1000));
    }

    /**
     * Writes a 20-byte header, then bodyLength bytes of i * 31, keeping only the low byte of each.
     */
    private static File firmware(int bodyLength) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "onyxgo.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] header = new byte[20];
            // Bytes 1 to 3 hold the body length big-endian; e.g. 1000 is 0x0003E8, giving 0x00,
            // 0x03, 0xE8. Byte 0 and bytes 4 to 19 stay zero.
            header[1] = (byte) (bodyLength >> 16);
            header[2] = (byte) (bodyLength >> 8);
            header[3] = (byte) bodyLength;
            out.write(header);
            for (int i = 0; i < bodyLength; i++) {
                out.write(i * 31);
            }
        }
        return file;
    }

    private final List<Long> progress = new CopyOnWriteArrayList<>();

    private final TransferCallback upgradeCallback = new TransferCallback() {
        @Override
        public void onProgress(long sent, long total) {
            progress.add(sent);
        }

        @Override
        public void onStatus(StatusCode status) {
            events.add("upgrade " + status);
        }
    };

    @Test
    public void aFirmwareUploadEndsInTheDeviceResult() throws Exception {
        DeviceController controller = connect();
        controller.startUpgrade(firmware(1000).getPath(), upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> events.contains("upgrade SUCCESS"), 15000));
        // Progress is in 128-byte steps; 1000 is 7 * 128 + 104, so the last report is the whole
        // body.
        assertTrue(progress.contains(128L) && progress.contains(1000L));

        // The device answers the next upload with -5, which the callback reports as
        // OTA_FLASH_WRITE_ERROR.
        device.uploadResult = -5;
        controller.startUpgrade(firmware(300).getPath(), upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> events.contains("upgrade OTA_FLASH_WRITE_ERROR"), 15000));
    }

    @Test
    public void aTruncatedFirmwareFileFailsTheUpload() throws Exception {
        DeviceController controller = connect();
        File file = firmware(1000);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Cuts the file to the header plus 950 bytes, 50 fewer than the header says.
            out.setLength(20 + 950);
        }
        controller.startUpgrade(file.getPath(), upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> events.contains("upgrade FAIL"), 15000));
    }

    @Test
    public void aSecondUploadIsRefusedWhileOneRuns() throws Exception {
        DeviceController controller = connect();
        // A 1000000-byte body keeps the first upload running while the second is tried.
        String path = firmware(1000000).getPath();
        controller.startUpgrade(path, upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> !progress.isEmpty(), 15000));
        controller.startUpgrade(path, upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> events.contains("upgrade STATE_ERROR"), 1000));
        // Cancelled so the first upload does not go on into the next test.
        controller.cancelUpgrade();
    }

    @Test
    public void aCancelledUploadStops() throws Exception {
        DeviceController controller = connect();
        controller.startUpgrade(firmware(1000000).getPath(), upgradeCallback, 0);
        assertTrue(DeviceRig.await(() -> !progress.isEmpty(), 15000));
        controller.cancelUpgrade();
        DeviceRig.await(() -> false, 300);
        // Code 1 commands are counted as chunks, twice 300 ms apart; an equal count shows no chunk
        // was sent after the cancel.
        long chunks = device.commands.stream().filter(code -> code == 1).count();
        DeviceRig.await(() -> false, 300);
        assertEquals(chunks, device.commands.stream().filter(code -> code == 1).count());
        // Fewer than the 1000000 / 128 = 7812 chunks the full body needs, and no code 2 command
        // follows.
        assertTrue(chunks < 1000000 / 128);
        assertFalse(device.commands.contains(2));
        assertFalse(events.contains("upgrade SUCCESS"));
    }
}
