/*
 * Owns one RFCOMM socket to a Bluetooth device and its two streams. connectDevice opens the socket
 * and streams, marks the link connected, reports that through the ConnectionCallback, and then
 * starts a writer loop on TaskExecutor. Outgoing bytes either go straight to the output stream or
 * into a queue that the loop drains every 50 ms, while the socket stays connected and
 * NtpSyncManager is not syncing. readFully polls the input stream, gated by the connected flag.
 * disconnect reports the loss and then closes and clears the socket and both streams.
 */
package com.solvifen.swiss.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solvifen.util.LogUtils;
import com.solvifen.swiss.sdk.command.NtpSyncManager;
import com.solvifen.swiss.sdk.config.BluetoothConstants;
import com.solvifen.util.TaskExecutor;
import com.solvifen.swiss.sdk.common.util.ErrorReporter;
import com.solvifen.swiss.sdk.common.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothSocketHandler {
    private final String tag = BluetoothSocketHandler.class.getSimpleName();

    /**
     * Volatile because the writer loop and readers on other threads see it while connectDevice and
     * disconnect replace it.
     */
    private volatile BluetoothSocket socket;

    /**
     * Blocks overlapping connect attempts. It is cleared only through setConnected, which every
     * exit path of connectDevice reaches.
     */
    private boolean connecting = false;

    protected InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * Commands written with queuing on; writerTask sends at most one of them per 50 ms pass.
     */
    private Queue<byte[]> writeQueue = new LinkedBlockingQueue<>();

    private ConnectionCallback callback;

    /**
     * Changed only through setConnected; readFully stops polling and reading as soon as it turns
     * false.
     */
    private volatile boolean connected = false;

    private void setConnected(boolean connSuccess) {
        LogUtils.info(tag, "setConnectBack: connstate === " + connSuccess);

        // Mark the socket state and clear the pending connect flag
        this.connected = connSuccess;
        this.connecting = false;

        // Notify the registered connection callback, if any
        if (callback != null) {
            // The handler holds no slot index, so the index it reports is always 0.
            callback.onConnectionChanged(connSuccess, 0);
        }

    }

    /**
     * Fills buffer from offset to its end. It returns the count requested when the whole range
     * arrived, 0 when offset is already at or past the end, and -1 on a short read, an I/O error,
     * or no data within the polling window.
     */
    protected final int readFully(byte[] buffer, int offset) {
        int fullLen = buffer.length - offset;

        if (offset >= buffer.length) {
            return 0;
        }

        try {
            // Poll for data up to 10 times, 10 ms apart, while connected
            int attempts = 10;
            // Waits up to about 100 ms, ten sleeps of 10 ms, for the first byte. Once bytes are
            // available, the inner loop keeps calling read until the buffer is full, and read may
            // block.
            while (attempts > 0 && connected) {
                if (inputStream.available() > 0) {
                    // Pull bytes until the buffer is full or the stream stalls
                    do {
                        int n = inputStream.read(buffer, offset, buffer.length - offset);
                        if (n <= 0) {
                            break;
                        }
                        offset += n;
                    } while (connected && offset < buffer.length);

                    // For example, a 20-byte buffer that receives only 12 bytes before read
                    // returns nothing leaves offset short of the end, so -1 is returned.
                    return offset < buffer.length ? -1 : fullLen;
                } else {
                    try {
                        Thread.sleep(10);
                        attempts--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (IOException e) {
            LogUtils.info("readbuffer", "readdata error len:  " + e.getMessage() + " " + System.currentTimeMillis());
            ErrorReporter.report(100402, e.toString());
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    //停止读写，并清理资源
    protected void disconnect() {
        // Reports the loss first, so the callback fires even if no socket was open. Nulling the
        // socket below also ends the writer loop on its next pass.
        setConnected(false);
        StreamUtils.closeQuietly(socket);
        StreamUtils.closeQuietly(inputStream);
        StreamUtils.closeQuietly(outputStream);
        // Clearing these makes isSocketConnected report false and lets a later connectDevice start
        // fresh.
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    /**
     * Runs on an executor thread until the socket is cleared or disconnects. It sends at most one
     * queued command every 50 ms and holds the queue while NtpSyncManager.ntpSyncing is set.
     */
    private Runnable writerTask = new Runnable() {
        @Override
        public void run() {
            if (writeQueue == null) {
                writeQueue = new LinkedBlockingQueue<>();
            }
            //循环检测并发送队列中的指令数据
            BluetoothSocket s;
            // Reads the volatile field once per pass, so the null check and isConnected test the
            // same socket.
            while ((s = socket) != null && s.isConnected()) {
                if (writeQueue != null && !writeQueue.isEmpty() && !NtpSyncManager.ntpSyncing) {
                    byte[] data = writeQueue.poll();
                    StreamUtils.write(outputStream, data);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Blocks in socket.connect on the calling thread, which BluetoothLink makes an executor
     * thread. Each failure stage reports false, and only full success starts the writer loop.
     */
    protected final void connectDevice(BluetoothDevice device) {

        if (device == null) {
            return;
        }

        LogUtils.debug(tag, "connectDevice: " + device.getName());

        // A second call during an attempt returns at once without reporting anything.
        if (connecting) {
            return;
        }

        connecting = true;
        try {
            LogUtils.debug(tag, "connectDevice: " + device.getAddress());

            socket = device
                    .createRfcommSocketToServiceRecord(BluetoothConstants.SERIAL_PORT_UUID);
            LogUtils.verbose(tag, "create socket");
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null) {
                StreamUtils.closeQuietly(socket);
            }
            setConnected(false);
            return;
        }

        try {
            LogUtils.info(tag, "创建socket连接 : " + device.getName());
            socket.connect();
            LogUtils.verbose(tag, "socket connect");
        } catch (Exception e) {
            LogUtils.info(tag, "创建socket连接失败 : " + e.toString());
            ErrorReporter.report(100103, e.toString());
            e.printStackTrace();
            StreamUtils.closeQuietly(socket);
            setConnected(false);
            return;
        }

        try {
            LogUtils.info(tag, "获取socket输入输出流");
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            LogUtils.info(tag, "获取socket输入输出流失败 ： " + e.toString());
            ErrorReporter.report(100106, e.toString());
            e.printStackTrace();
            // Calls disconnect rather than setConnected alone, because the socket is already
            // connected and one stream may already be open.
            disconnect();
            return;
        }

        //socket连接建立成功
        setConnected(true);

        // Started only after both streams exist, since the loop writes to outputStream.
        TaskExecutor.getInstance().execute(writerTask);
    }

    protected void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Queued bytes wait for writerTask. Unqueued bytes are written at once on the caller's thread,
     * even during an NTP sync.
     */
    protected void writeData(byte[] bytes, boolean isQueue) {
        if (writeQueue != null && isQueue) {
            writeQueue.offer(bytes);
        } else {
            StreamUtils.write(outputStream, bytes);
        }
    }

    /**
     * Tests the socket itself rather than the connected flag, so the result can differ from what
     * readFully sees.
     */
    protected boolean isSocketConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }
}
