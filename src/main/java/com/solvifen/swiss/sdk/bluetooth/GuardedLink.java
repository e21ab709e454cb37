/*
 * Wraps a BluetoothLink behind the Link interface. Each call is forwarded only when the inner link
 * is non-null; otherwise isConnected gives false, readPacket gives null, and the other calls do
 * nothing.
 */
package com.solvifen.swiss.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.device.ResultPacket;
import com.solvifen.swiss.sdk.common.util.NullGuard;

public class GuardedLink implements Link {
    /**
     * Created eagerly and never reassigned in this class, so every call reaches the BluetoothLink.
     */
    private Link link = new BluetoothLink();

    @Override
    public void close() {
        if (NullGuard.isNonNull(link))
            link.close();
    }

    @Override
    public void write(byte[] packetData, boolean shouldQueue) {
        if (NullGuard.isNonNull(link))
            link.write(packetData, shouldQueue);
    }

    @Override
    public void setCallback(ConnectionCallback callback) {
        if (NullGuard.isNonNull(link))
            link.setCallback(callback);
    }

    @Override
    public boolean isConnected() {
        if (NullGuard.isNonNull(link))
            return link.isConnected();
        return false;
    }

    @Override
    public ResultPacket readPacket() {
        if (NullGuard.isNonNull(link))
            return link.readPacket();
        return null;
    }

    @Override
    public void connect(BluetoothDevice device, long delayMs) {
        if (NullGuard.isNonNull(link))
            link.connect(device, delayMs);
    }
}
