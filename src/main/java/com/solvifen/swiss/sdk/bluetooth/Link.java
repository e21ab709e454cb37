package com.solvifen.swiss.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.device.ResultPacket;

public interface Link {
    // Tear down the active link layer resources and sockets
    void close();

    // Submit a byte payload to the outbound stream with optional queuing flag
    void write(byte[] packetData, boolean shouldQueue);

    // Inject a callback listener for connection state changes
    void setCallback(ConnectionCallback callback);

    // Check if the underlying socket reports an active link
    boolean isConnected();

    // Read one frame from the input stream, or null if none is valid
    ResultPacket readPacket();

    // Open a connection channel for the given Bluetooth device handle after a delay
    void connect(BluetoothDevice device, long delayMs);
}
