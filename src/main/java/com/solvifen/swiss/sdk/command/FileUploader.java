/*
 * Uploads a file to a device in 128-byte chunks on a TaskExecutor thread. It reports status and
 * progress through a TransferCallback and busy changes through BusyListener. configure must run
 * before startTransfer. A send task then streams chunks and waits for the device's onNotify
 * positions to signal the end. If no notify arrives within 18 s, the timeout handler switches the
 * instance to a receive task that paces itself by sleeps and reports completion on its own. Both
 * tasks share the running flag, the static state, the checksum and the input stream with onNotify
 * and the timeout handler.
 */
package com.solvifen.swiss.sdk.command;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.swiss.device.DeviceChannel;
import com.solvifen.swiss.settings.StatusCode;
import com.solvifen.swiss.core.util.VersionComparator;
import com.solvifen.swiss.sdk.bluetooth.callback.NotifyListener;
import com.solvifen.util.TaskExecutor;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;
import com.solvifen.swiss.sdk.common.util.NullGuard;
import com.solvifen.swiss.sdk.common.util.StreamUtils;
import com.solvifen.swiss.sdk.engine.DeviceEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploader implements
        NotifyListener {
    private DeviceCommandImpl writer;
    private String filePath;
    private int checksum = 0;
    private long fileLength;
    private int sentCount = 0;
    private File file;
    private FileInputStream inputStream = null;
    /**
     * Starts true; the first timeout sets it false, and configure never resets it, so later
     * uploads on this instance also use receiveTask.
     */
    private boolean useSendTask = true;
    /**
     * Loop guard for both tasks; stopTransfer, a timeout, an error or a finished task clears it.
     */
    private boolean running = false;
    private long lastActivityTime = 0;
    /*
     * 0: 空闲中
     * 1：发送中
     * */
    public static int state;
    /**
     * Gets true from startTransfer and false on stop, finish, failure or timeout.
     */
    private BusyListener busyListener;
    private DeviceChannel device;
    private TransferCallback progressCallback;
    private DeviceEngine deviceCallback;
    private final int version = 0;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this object. Only message 0 is used, as the transfer timeout.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A timeout after a task has ended finds running false and does nothing.
            if (running) {
                progressCallback.onStatus(StatusCode.TIME_OUT);
                if (busyListener != null) {
                    busyListener.onBusyChanged(false);
                }
                running = false;
                // Retries only once: after the switch, useSendTask stays false, so a second
                // timeout just reports TIME_OUT.
                if (useSendTask) {
                    useSendTask = false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTransfer();
                        }
                    }, 50);
                }
            }
        }
    };


    public FileUploader() {
    }

    /**
     * Null, empty or a path that does not exist on disk reports NO_FILE and blocks the start.
     */
    private boolean checkFilePath() {
        if (filePath == null || "".equals(filePath)) {
            progressCallback.onStatus(StatusCode.NO_FILE);
            return false;
        }
        file = new File(filePath);
        if (file == null || !file.exists()) {
            progressCallback.onStatus(StatusCode.NO_FILE);
            return false;
        }
        return true;

    }

    @Override
    public void onNotify(long notify) {
        if (notify >= 0) {
            // 已经发出
            timeoutHandler.removeMessages(0);
            lastActivityTime = System.currentTimeMillis();
            timeoutHandler.sendEmptyMessageDelayed(0, 18000);
            if (state == 1) {
                // Reaching fileLength sends the end packet (kind 2) with the checksum. Only when
                // the firmware is below 0.4.32 is SUCCESS reported here and state returned to 0.
                // Otherwise state stays 1 and no success is reported in this method.
                if (notify == fileLength) {
                    writer.notifyParam(device, 2, checksum);

                    if (device.getDeviceInfo() != null &&
                            VersionComparator.compare(device.getDeviceInfo().getFirmwareVersion(), "0.4.32") < 0) {
                        state = 0;
                        progressCallback.onStatus(StatusCode.SUCCESS);
                    }
                    timeoutHandler.removeMessages(0);
                    if (busyListener != null) {
                        busyListener.onBusyChanged(false);
                    }

                }
            }
            // For older firmware state has just become 0, so the final position is not passed on
            // as progress.
            if (progressCallback != null && state == 1) {
                progressCallback.onProgress(notify, fileLength);
            }
        } else {
            if (deviceCallback != null) {
                deviceCallback.setNotifyListener(null);
            }
            stopTransfer();
            // The negative value is cast to int and mapped to a StatusCode, which is reported
            // after the listener is detached and the transfer stopped.
            StatusCode error = StatusCode.fromValue((int) notify);
            state = 0;
            progressCallback.onStatus(error);
        }
    }

    /*
     * 发送端逻辑： 1.读取文件头 2.发送文件大小 3.发送文件 发送端停止逻辑： 1.在停止/完成发送后直接结束
     */

    private Runnable receiveTask = new Runnable() {
        // Fallback path that runs with no notify listener. It sends the end packet first, using
        // the checksum that startTransfer just set to 0, waits 6 s, then sends the length and
        // paces chunks by 40 ms sleeps, reporting its own progress and its own SUCCESS.
        public void run() {
            try {
                StreamUtils.closeQuietly(inputStream);
                inputStream = null;
                writer.notifyParam(device, 2, checksum); // 结束

                SystemClock.sleep(6000);
                inputStream = new FileInputStream(filePath);
                byte[] header = new byte[20];
                // The length comes from the file's first 20 bytes and not from File.length().
                // Those 20 bytes are consumed, so the chunks start at file offset 20.
                inputStream.read(header, 0, 20);

                byte[] result = ByteChecksum.convert(header);

                fileLength = ByteChecksum.toLong(result, 0, 3);
                byte[] buffer = new byte[128];
                writer.notifyParam(device, 0, (int) fileLength);

                SystemClock.sleep(6000);
                long idx = 0;
                int len = 0;

                // Chunks are 128 bytes with a shorter last one: a length of 300 goes out as 128,
                // 128 and 44.
                while (idx < fileLength && running) {
                    if (fileLength - idx > 128) {
                        len = inputStream.read(buffer, 0, 128);
                        if (len < 0) {
                            throw new IOException("Unexpected end of file");
                        }
                        writer.notifyParam(device, 1, buffer);
                    } else {
                        len = inputStream.read(buffer, 0, (int) (fileLength - idx));
                        if (len < 0) {
                            throw new IOException("Unexpected end of file");
                        }
                        byte[] newBytes = new byte[len];
                        System.arraycopy(buffer, 0, newBytes, 0, len);
                        writer.notifyParam(device, 1, newBytes);
                    }
                    // Checksum is the int sum of unsigned bytes, so bytes 0xFF and 0x01 add 256.
                    for (int i = 0; i < len; i++) {
                        checksum += buffer[i] & 0xff;
                    }
                    idx += len;
                    SystemClock.sleep(40);
                    progressCallback.onProgress(idx, fileLength);
                }
                // A stop during the loop leaves running false, so no end packet or SUCCESS is
                // sent.
                if (running) {
                    writer.notifyParam(device, 2, checksum); // 结束
                    progressCallback.onStatus(StatusCode.SUCCESS);
                    if (busyListener != null) {
                        busyListener.onBusyChanged(false);
                    }
                }
            } catch (IOException e) {
                running = false;
                e.printStackTrace();
                StreamUtils.closeQuietly(inputStream);
                // 内部出错
                if (progressCallback != null) {
                    progressCallback.onStatus(StatusCode.FAIL);
                }
                if (busyListener != null) {
                    busyListener.onBusyChanged(false);
                }
            } finally {
                running = false;
                // The stream is closed here only while state is still 1; this task never resets
                // state.
                if (state == 1) {
                    StreamUtils.closeQuietly(inputStream);
                }
            }
        }
    };

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            try {
                StreamUtils.closeQuietly(inputStream);
                inputStream = null;
                inputStream = new FileInputStream(filePath);
                byte[] header = new byte[20];
                inputStream.read(header, 0, 20);
                byte[] result = ByteChecksum.convert(header);

                fileLength = ByteChecksum.toLong(result, 0, 3);

                writer.notifyParam(device, 0, (int) fileLength);
                SystemClock.sleep(6000);
                timeoutHandler.sendEmptyMessageDelayed(0, 18000);

                long idx = 0;
                int len = 0;
                byte[] buffer = new byte[128];
                // Chunks go out only while state is 1, which startTransfer set before scheduling
                // this task.
                if (state == 1) {
                    while (idx < fileLength && running) {
                        if (fileLength - idx > 128) {
                            len = inputStream.read(buffer, 0, 128);
                            if (len < 0) {
                                throw new IOException("Unexpected end of file");
                            }
                            writer.notifyParam(device, 1, buffer);
                        } else {
                            len = inputStream.read(buffer, 0, (int) (fileLength - idx));
                            if (len < 0) {
                                throw new IOException("Unexpected end of file");
                            }
                            byte[] newBytes = new byte[len];
                            System.arraycopy(buffer, 0, newBytes, 0, len);
                            writer.notifyParam(device, 1, newBytes);
                        }
                        for (int i = 0; i < len; i++) {
                            checksum += buffer[i] & 0xff;
                        }
                        idx += len;
                        SystemClock.sleep(20);
                    }
                }
            } catch (IOException e) {
                running = false;
                e.printStackTrace();
                StreamUtils.closeQuietly(inputStream);
                // 内部出错
                if (progressCallback != null) {
                    progressCallback.onStatus(StatusCode.FAIL);
                }
                if (busyListener != null) {
                    busyListener.onBusyChanged(false);
                }
            } finally {
                // Clears running even after a full send, so a timeout message that arrives later
                // is ignored.
                running = false;
                if (inputStream != null) {
                    StreamUtils.closeQuietly(inputStream);
                }
            }
        }
    };

    /**
     * Clears checksum and count, then returns early when NullGuard.check rejects the writer and
     * callback. It registers this object as notify listener only for the send path and clears the
     * listener for the receive path.
     */
    public void startTransfer() {
        checksum = 0;
        sentCount = 0;
        if (!NullGuard.check(writer, progressCallback)) {
            return;
        }
        if (checkFilePath()) {
            running = true;
            state = 1;
            if (busyListener != null) {
                busyListener.onBusyChanged(true);
            }
            if (useSendTask) {
                if (deviceCallback != null) {
                    deviceCallback.setNotifyListener(this);
                }
                TaskExecutor.getInstance().execute(sendTask);
            } else {
                if (deviceCallback != null) {
                    deviceCallback.setNotifyListener(null);
                }
                TaskExecutor.getInstance().execute(receiveTask);
            }
        }

    }

    public void setBusyListener(BusyListener listener) {
        busyListener = listener;
    }

    /**
     * Stores the collaborators and resets the shared state to 0; useSendTask, running and checksum
     * are left as they were.
     */
    public void configure(DeviceCommandImpl writer, DeviceEngine callback,
                          String file, TransferCallback listener, DeviceChannel channel) {
        this.writer = writer;
        this.filePath = file;
        this.progressCallback = listener;
        this.device = channel;
        this.deviceCallback = callback;
        state = 0;
    }

    /**
     * The running loops end after their current chunk and sleep. State and pending timeout
     * messages are left alone, and a later timeout does nothing because running is now false.
     */
    public void stopTransfer() {
        running = false;
        if (busyListener != null) {
            busyListener.onBusyChanged(false);
        }
    }

    public interface BusyListener {
        void onBusyChanged(boolean busy);
    }

}
