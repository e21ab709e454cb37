package com.solvifen.swiss.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.solvifen.swiss.device.ResultPacket;
import com.solvifen.util.TaskExecutor;
import com.solvifen.swiss.sdk.log.BluetoothLog;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;

public class BluetoothLink implements Link {

    private BluetoothSocketHandler connection = new BluetoothSocketHandler();

    private BluetoothDevice device;

    @Override
    public void close() {
        if (connection != null)
            connection.disconnect();
    }

    @Override
    public void write(byte[] packetData, boolean shouldQueue) {
        if (connection != null)
            connection.writeData(packetData, shouldQueue);
    }

    @Override
    public void setCallback(ConnectionCallback callback) {
        if (connection != null)
            connection.setCallback(callback);
    }

    @Override
    public boolean isConnected() {
        if (connection != null)
            return connection.isSocketConnected();
        return false;
    }

    /**
     * One reader at a time, so the clock-sync reader and the audio reader each get whole frames.
     */
    @Override
    public synchronized ResultPacket readPacket() {
        if (connection == null)
            return null;

        ResultPacket packet = new ResultPacket();

        // Read the 4-byte frame header
        byte[] frameHeader = new byte[4];
        int headerRead = connection.readFully(frameHeader, 0);
        if (headerRead != 4) {
            return null;
        }

        // Verify frame start marker
        if ((frameHeader[0] & 0xFF) != 0xFF || (frameHeader[1] & 0xFF) != 0x5A) {
            return null;
        }

        // Apply timestamp baseline and compute relative offset in microseconds
        packet.setTimestamp(MultiDeviceManager.baseTimestamp);
        packet.setElapsedMicros((SystemClock.elapsedRealtimeNanos() - MultiDeviceManager.baseElapsedNanos) / 1000);

        // Extract declared frame length from bytes 2-3
        int frameLength = ByteChecksum.readLength(frameHeader, 2, 3);
        if (frameLength < 4) {
            return null;
        }

        // Allocate buffer for the complete frame and reassemble
        byte[] frame = new byte[frameLength];
        System.arraycopy(frameHeader, 0, frame, 0, 4);
        int bodyOffset = 4;

        int payloadRead = connection.readFully(frame, bodyOffset);
        if (payloadRead <= 0) {
            return null;
        }

        // Validate minimum frame size and marker bytes at specific offsets
        if (frameLength < 13) {
            return null;
        }
        if ((frame[11] & 0xFF) != 0x53 || (frame[12] & 0xFF) != 0x53) {
            return null;
        }

        packet.setData(frame);
        return packet;
    }

    @Override
    public void connect(final BluetoothDevice device, long delayMs) {
        if (device != null) {
            this.device = device;
        }
        if (null == connection) {
            return;
        }
        TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                if (BluetoothLink.this.device != null) {
                    BluetoothLog.logStart();
                    connection.connectDevice(BluetoothLink.this.device);
                }
            }
        }, delayMs);
    }

}
