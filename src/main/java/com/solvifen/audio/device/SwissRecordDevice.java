/*
 * Captures audio from one or two remote devices reached through DeviceController and delivers it
 * to a RecordManager.RecordListener. A local AudioRecord runs only to feed byte-count timing to
 * syncLocalTime. With one device, mainCallback aligns packets to startTimestamp and either
 * forwards them or, in video mode, queues them for flushRunnable. With two devices,
 * timestampCallbackS and timestampCallbackT fill streamBufferS and streamBufferT, and mixLoop
 * pairs blocks from each. Devices start only after sync is reported, and stop() clears recording
 * so the loops drain and call onFinished.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

import com.torbelio.cameraview.utils.DebugLog;
import com.solvifen.alaya.audio.util.AudioUtils;
import com.solvifen.alaya.audio.util.RingBuffer;
import com.solvifen.diagnostics.CrashReportHelper;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.core.callback.NtpListener;
import com.solvifen.swiss.settings.Bitrate;

public class SwissRecordDevice implements RecordDevice,NtpListener {
    private static final String TAG = "SWissDevice";
    /**
     * Block size in bytes for every read, mix and flush step.
     */
    private final int bufferSize = 4096;
    private AudioRecord audioRecord;
    private RecordManager.RecordListener recordListener;
    private final RingBuffer mainBuffer = new RingBuffer(bufferSize * 200);
    private boolean videoMode = false;
    private RingBuffer streamBufferS = new RingBuffer(bufferSize * 200);
    private RingBuffer streamBufferT = new RingBuffer(bufferSize * 200);

    private RingBuffer recordBufferS = new RingBuffer(bufferSize * 6);
    private RingBuffer recordBufferT = new RingBuffer(bufferSize * 6);
    private long firstTimestamp = 0;
    /**
     * Bytes per millisecond of 48 kHz stereo 16-bit PCM: 48000*2/500 = 192, that is 48 frames of 4
     * bytes.
     */
    private float bytesPerMs = 48000f * 2f  / 500;
    /**
     * Static, so it is shared by every instance. startRecording sets it to 0, and while it is 0
     * all incoming device packets are dropped.
     */
    public static long startTimestamp;
    private Bitrate codeRate = Bitrate.HIGH_BITRATE;
    /**
     * syncLock guards the stream buffers and skip counters between the device callbacks and
     * mixLoop. bufferLock guards mainBuffer between mainCallback and flushRunnable. mixLoop takes
     * syncLock before bufferLock.
     */
    private final Object syncLock = new Object();
    private final Object bufferLock = new Object();
    private int counter = 0;
    private final int maxDelayMs = 100; // 100ms 最大延迟

    private boolean tws = false;
    /**
     * One flag per device index 0 and 1, set once that device's sync has finished or failed.
     */
    private boolean[] ntpSynced = new boolean[2];

    private long recordedBytes = 0;
    private boolean recording = false;
    private long firstTimestampT;
    private long firstTimestampS;
    private int tDelay;
    private int micDelay;
    private int silenceBytesS;
    private int silenceBytesT;
    /**
     * Bytes still to be dropped from each side's next packets; mixLoop adds to these when it pads
     * that side with silence.
     */
    private int pendingSkipS;
    private int pendingSkipT;

    public SwissRecordDevice() {

        initAudioRecord();
    }

    private DeviceMode mainCallback = new DeviceMode() {

        @Override
        public void onData(byte[] swissData, long ts, long pts) {
            // Alignment returns null for empty or early packets. In video mode null is skipped,
            // but outside video mode it is still passed to onData.
            swissData = alignToTimestamp(swissData, pts);
            if (videoMode) {
                if (swissData != null && swissData.length > 0) {
                    synchronized (bufferLock) {
                        mainBuffer.write(swissData, swissData.length);
                        // Peak levels come from the 16-bit, 2-channel packet, and onVolume runs
                        // while bufferLock is held.
                        int[] levels = AudioUtils.getPeakLevels(swissData, 16, 2);
                        if (recordListener != null) {
                            recordListener.onVolume(levels[0], levels[1]);
                        }
                    }
                }
            } else {
                if (recordListener != null) {
                    recordListener.onData(swissData);
                }
            }
        }

        @Override
        public void onFinish() {
            // The single-device finish is forwarded directly; in video mode flushRunnable also
            // calls onFinished after its drain.
            if (recordListener != null) {
                recordListener.onFinished();
            }
        }
    };

    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            AudioTimestamp audioTimestamp = new AudioTimestamp();
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                // When the recorder is not in the recording state, this loop spins without
                // waiting.
                if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    try {
                        // Samples land in a reused buffer, and only bytesRead is used afterwards.
                        int bytesRead = audioRecord.read(buffer, 0, buffer.length);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            audioRecord.getTimestamp(audioTimestamp, AudioTimestamp.TIMEBASE_BOOTTIME);
                            // Bytes are counted only once the capture time, in boot-time
                            // nanoseconds converted to ms, has reached startTimestamp. The value
                            // passed on is recordedBytes/bytesPerMs*1000, so 1920 bytes gives
                            // 10000.
                            if (startTimestamp != 0 && (audioTimestamp.nanoTime / 1000000L >= startTimestamp)) {
                                recordedBytes += bytesRead;
                                long dataTimeMs = (long) (recordedBytes / bytesPerMs * 1000);
                                DeviceController.getInstance().syncLocalTime(dataTimeMs, SystemClock.elapsedRealtimeNanos());
                            }
                        } else {
                            // Before API 24 there is no capture timestamp, so the current
                            // elapsedRealtime in ms is compared instead.
                            if (startTimestamp != 0 && ((SystemClock.elapsedRealtime()) >= startTimestamp)) {
                                recordedBytes += bytesRead;
                                long dataTimeMs = (long) (recordedBytes / bytesPerMs * 1000);
                                DeviceController.getInstance().syncLocalTime(dataTimeMs, SystemClock.elapsedRealtimeNanos());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReportHelper.reportException(120102, e.toString());
                    }
                }
            }
        }
    };

    private Runnable mixRunnable = () -> mixLoop();

    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            // One array is reused for every block, so each onData call gets the same array, and
            // the next read overwrites it.
            byte[] mBuffer = new byte[bufferSize];
            while (recording) {
                synchronized (bufferLock) {
                    // Only whole 4096-byte blocks are emitted, and this loop polls without waiting
                    // while less is queued.
                    if (mainBuffer.available() >= bufferSize) {
                        mainBuffer.read(mBuffer, bufferSize);
                        if (recordListener != null) {
                            recordListener.onData(mBuffer);
                        }
                    }
                }
            }
            // After stop, the remaining whole blocks are emitted without taking bufferLock. A tail
            // under 4096 bytes is discarded by reset before onFinished.
            while (mainBuffer.available() >= bufferSize) {
                mainBuffer.read(mBuffer, bufferSize);
                if (recordListener != null) {
                    recordListener.onData(mBuffer);
                }
            }
            mainBuffer.reset();
            if (recordListener != null) {
                recordListener.onFinished();
            }
        }
    };

    private void mixPcm(byte[] aBuffer, byte[] bBuffer) {
        // Each stereo block is split into channels, and each source's two channels are combined
        // with equal 50/50 weights. The two results go to interleaveChannels as its first and
        // second argument, so S and T each supply one output channel.
        byte[][] aSeparateBuffer = AudioUtils.splitChannels(aBuffer);
        byte[][] bSeparateBuffer = AudioUtils.splitChannels(bBuffer);
        byte[] mixBuffer = AudioUtils.interleaveChannels(AudioUtils.mixWeighted(aSeparateBuffer, new float[]{50F, 50F}), AudioUtils.mixWeighted(bSeparateBuffer, new float[]{50F, 50F}));
        int[] levels = AudioUtils.getPeakLevels(mixBuffer, 16, 2);
        // Volume is reported only in video mode, while data is always delivered.
        if (videoMode) {
            if (recordListener != null) {
                recordListener.onVolume(levels[0], levels[1]);
            }
        }
        if (recordListener != null) {
            recordListener.onData(mixBuffer);
        }
    }

    // 先跳过之前为另一路强制补包时计入的字节数，再写入缓冲
    private void writeStreamS(byte[] data) {
        // A skip smaller than the packet drops its first pendingSkipS bytes and writes the rest. A
        // skip at least the packet size drops the whole packet and shrinks the skip. No skip
        // writes the packet whole. With pendingSkipS 4096 and 1000-byte packets, four packets are
        // dropped, then 96 bytes of the fifth, so 904 are written.
        if (data == null || streamBufferS == null) return;

        if (pendingSkipS > 0 && pendingSkipS < data.length) {
            int offset = pendingSkipS;
            int remainLength = data.length - offset;
            byte[] remainBuffer = new byte[remainLength];
            System.arraycopy(data, offset, remainBuffer, 0, remainLength);
            streamBufferS.write(remainBuffer, remainLength);
            if (recordBufferS != null) {
                recordBufferS.write(remainBuffer, remainLength);
            }
            pendingSkipS = 0;
        } else if (pendingSkipS >= data.length) {
            pendingSkipS -= data.length;
        } else {
            streamBufferS.write(data, data.length);
            if (recordBufferS != null) {
                recordBufferS.write(data, data.length);
            }
        }
    }

    private void writeStreamT(byte[] data) {
        // Same skip rules as writeStreamS, applied to the T side with pendingSkipT.
        if (data == null || streamBufferT == null) return;

        if (pendingSkipT > 0 && pendingSkipT < data.length) {
            int offset = pendingSkipT;
            int remainLength = data.length - offset;
            byte[] remainBuffer = new byte[remainLength];
            System.arraycopy(data, offset, remainBuffer, 0, remainLength);
            streamBufferT.write(remainBuffer, remainLength);
            if (recordBufferT != null) {
                recordBufferT.write(remainBuffer, remainLength);
            }
            pendingSkipT = 0;
        } else if (pendingSkipT >= data.length) {
            pendingSkipT -= data.length;
        } else {
            streamBufferT.write(data, data.length);
            if (recordBufferT != null) {
                recordBufferT.write(data, data.length);
            }
        }
    }

    /**
     * Sets up 48 kHz stereo 16-bit microphone capture with eight times the minimum buffer. A
     * failure is only printed, so audioRecord keeps its earlier value.
     */
    private void initAudioRecord() {
        try {
            int audioSource = MediaRecorder.AudioSource.MIC;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int RECORDER_SAMPLERATE = 48000;
            int minBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, RECORDER_SAMPLERATE, channelConfig, audioFormat, minBufferSize * 8);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mixLoop() {
        // -20 is the most favoured Linux nice value, so the mixing thread runs at the highest
        // priority.
        android.os.Process.setThreadPriority(-20);
        byte[] bufferS = new byte[bufferSize];
        byte[] bufferT = new byte[bufferSize];

        // The outer loop runs once: the inner loop mixes while recording, then leftovers are
        // drained and the method returns.
        while (true) {
            boolean isMixed = false;

            while (recording) {
                synchronized (syncLock) {
                    synchronized (bufferLock) {
                        // Normal case: one block from each side is mixed when both hold at least
                        // 4096 bytes.
                        if (streamBufferS.available() >= bufferSize && streamBufferT.available() >= bufferSize) {
                            streamBufferS.read(bufferS, bufferS.length);
                            streamBufferT.read(bufferT, bufferT.length);
                            mixPcm(bufferS, bufferT);
                            isMixed = true;
                        } else if (streamBufferS.available() >= bufferSize * 100) {
                            while (streamBufferS.available() >= bufferSize * 100) {
                                streamBufferS.read(bufferS, bufferS.length);
                                bufferT = new byte[bufferSize];
                                mixPcm(bufferS, bufferT);
                                pendingSkipT += bufferSize;
                                DebugLog.e(TAG, "run: wow1 强制补包成功 expendCount1 ====" + pendingSkipT);
                            }
                            isMixed = true;
                        } else if (streamBufferT.available() >= bufferSize * 100) {
                            while (streamBufferT.available() >= bufferSize * 100) {
                                streamBufferT.read(bufferT, bufferT.length);
                                bufferS = new byte[bufferSize];
                                mixPcm(bufferS, bufferT);
                                pendingSkipS += bufferSize;
                                DebugLog.e(TAG, "run: wow0 强制补包成功 expendCount0 ====" + pendingSkipS);
                            }
                            isMixed = true;
                        }
                    }
                }
                // When nothing was mixed this pass, onData(null) is called, so listeners get null
                // on every idle spin.
                if (!isMixed) {
                    // 未混音时回调空数据
                    if (recordListener != null) {
                        recordListener.onData(null);
                    }
                } else {
                    isMixed = false;
                }
            }

            // 录音结束后处理剩余缓冲
            while (streamBufferS.available() >= bufferSize || streamBufferT.available() >= bufferSize) {
                if (streamBufferS.available() >= bufferSize) {
                    streamBufferS.read(bufferS, bufferS.length);
                } else {
                    bufferS = new byte[bufferSize];
                }
                if (streamBufferT.available() >= bufferSize) {
                    streamBufferT.read(bufferT, bufferT.length);
                } else {
                    bufferT = new byte[bufferSize];
                }
                try {
                    mixPcm(bufferS, bufferT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 释放缓冲，结束循环
            releaseBuffers();
            if (recordListener != null) {
                recordListener.onFinished();
            }
            return;
        }
    }

    private void releaseBuffers() {
        streamBufferS.reset();
        streamBufferT.reset();
        recordBufferS.reset();
        recordBufferT.reset();
        streamBufferS = null;
        streamBufferT = null;
        recordBufferS = null;
        recordBufferT = null;
        DebugLog.e(TAG, "StopRecord");
    }

    /**
     * The first non-empty pts is latched as firstTimestamp, even if that packet is then dropped.
     * Packets before startTimestamp, or any while it is 0, return null. Silence is prepended only
     * when that first packet comes after startTimestamp: a gap over 10000 counts as 0, and a gap
     * of 50 gives 50*192 = 9600 zero bytes ahead of the data.
     */
    public byte[] alignToTimestamp(byte[] input, long pts) {
        if (input == null || input.length <= 0) {
            return null;
        }

        if (firstTimestamp == 0) {
            firstTimestamp = pts;
        }

        if (startTimestamp == 0 || pts < startTimestamp) {
            return null;
        }

        if (firstTimestamp == pts && firstTimestamp > startTimestamp) {
            micDelay = (int) (firstTimestamp - startTimestamp);

            if(micDelay > 10000){
                micDelay = 0;
            }

            if (micDelay > 0) {
                silenceBytesS = (int) (micDelay * bytesPerMs);
                byte[] padded = new byte[input.length + silenceBytesS];
                System.arraycopy(input, 0, padded, silenceBytesS, input.length);
                return padded;
            }
        }

        return input;
    }

    public void setRecordListener(RecordManager.RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * All per-session timing and skip state is reset, and fresh stream buffers are allocated
     * before any thread starts, because releaseBuffers leaves them null at the end of a session.
     */
    public void startRecording(boolean videoMode, boolean tws) {
        DebugLog.e(TAG, "StartRecord");
        this.tws = tws;
        this.videoMode = videoMode;

        ntpSynced[0] = false;
        ntpSynced[1] = false;

        startTimestamp = 0;
        firstTimestamp = 0;
        micDelay = 0;
        this.tDelay = 0;
        silenceBytesS = 0;
        silenceBytesT = 0;
        pendingSkipS = 0;
        pendingSkipT = 0;
        firstTimestampT = 0;
        firstTimestampS = 0;
        recordedBytes = 0;

        // Must be true before the worker threads start, or their loops would exit at once.
        recording = true;
        DeviceController.getInstance().setEnabled(true);
        DeviceController.getInstance().setNtpListener(this);
        DeviceController.getInstance().setDeviceIndex(0);
        DeviceController.getInstance().syncLocalTime(0, 0);

        streamBufferS = new RingBuffer(bufferSize * 200);
        streamBufferT = new RingBuffer(bufferSize * 200);
        recordBufferS = new RingBuffer(bufferSize * 6);
        recordBufferT = new RingBuffer(bufferSize * 6);

        new Thread(readRunnable).start();

        // Stays true until onSyncFinished or onSyncFailed starts the devices.
        SWRecordService.isStopping = true;
        // With two devices, index 0 feeds S and index 1 feeds T, and mixLoop mixes them. With one
        // device, mainCallback is used, and flushRunnable starts only in video mode.
        if (tws) {
            DeviceController.getInstance().setDeviceIndex(1);
            DeviceController.getInstance().setDataCallback(timestampCallbackS, 0);
            DeviceController.getInstance().setDataCallback(timestampCallbackT, 1);
            new Thread(mixRunnable).start();
        } else {
            DeviceController.getInstance().setDataCallback(mainCallback, 0);
            if (this.videoMode) {
                new Thread(flushRunnable).start();
            }
        }

        // If the recorder is in a bad state, it is released, rebuilt and started once more; a
        // second failure propagates to the caller.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioRecord.release();
            initAudioRecord();
            audioRecord.startRecording();
        }
    }

    @Override
    public void startRecord(boolean video) {
        // Two-device mode is chosen whenever device index 1 is connected.
        if (DeviceController.getInstance().isConnected(1)) {
            startRecording(video, true);
        } else {
            startRecording(video, false);
        }
    }

    private DeviceMode timestampCallbackS = new DeviceMode() {
        @Override
        public void onData(byte[] swissData, long length, long timestamp) {
            if (!recording || swissData == null || length <= 0) return;

            // Latched from the first packet received while recording, even if that packet is
            // dropped for being before startTimestamp; no silence is added in that case.
            if (firstTimestampS == 0) {
                firstTimestampS = timestamp;
            }

            try {
                if (startTimestamp == 0 || timestamp < startTimestamp) {
                    return;
                }

                // On the first packet, if it comes after startTimestamp, gap times 192 bytes of
                // silence go into streamBufferS, in pieces no larger than the packet. A gap of 30
                // gives 5760 bytes, written as 4096 plus 1664 for 4096-byte packets. There is no
                // 10000 cap here, and the silence bypasses pendingSkipS and recordBufferS.
                if (firstTimestampS == timestamp && firstTimestampS > startTimestamp) {
                    micDelay = (int) (firstTimestampS - startTimestamp);

                    if (micDelay > 0) {
                        silenceBytesS = (int) (micDelay * bytesPerMs);
                    }

                    while (silenceBytesS > 0) {
                        if (silenceBytesS < swissData.length) {
                            synchronized (syncLock) {
                                if (streamBufferS != null) {
                                    streamBufferS.write(new byte[silenceBytesS], silenceBytesS);
                                }
                            }
                            silenceBytesS = 0;
                        } else {
                            synchronized (syncLock) {
                                if (streamBufferS != null) {
                                    streamBufferS.write(new byte[swissData.length], swissData.length);
                                }
                            }
                            silenceBytesS -= swissData.length;
                        }
                    }
                }

                synchronized (SwissRecordDevice.this.syncLock) {
                    writeStreamS(swissData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    private DeviceMode timestampCallbackT = new DeviceMode() {

        @Override
        public void onData(byte[] swissData, long length, long timestamp) {

            if (!recording || swissData == null || length <= 0) return;

            if (firstTimestampT == 0) {
                firstTimestampT = timestamp;
            }

            try {
                if (startTimestamp == 0 || timestamp < startTimestamp) {
                    return;
                }

                // Same delay padding as the S callback, using tDelay and streamBufferT.
                if (firstTimestampT == timestamp && firstTimestampT > startTimestamp) {
                    tDelay = (int) (firstTimestampT - startTimestamp);
                    if (tDelay > 0) {
                        silenceBytesT = (int) (tDelay * bytesPerMs);
                    }
                    // 生成静音填充，用于填充延时
                    while (silenceBytesT > 0) {
                        if (silenceBytesT < swissData.length) {
                            synchronized (SwissRecordDevice.this.syncLock) {
                                if (streamBufferT != null) streamBufferT.write(new byte[silenceBytesT], silenceBytesT);
                            }
                            silenceBytesT = 0;
                        } else {
                            synchronized (SwissRecordDevice.this.syncLock) {
                                if (streamBufferT != null) streamBufferT.write(new byte[swissData.length], swissData.length);
                            }
                            silenceBytesT = silenceBytesT - swissData.length;
                        }
                    }
                }
                synchronized (SwissRecordDevice.this.syncLock) {
                    writeStreamT(swissData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    public boolean isReady() {
        // Always false, so RecordManager.isRecordReady reports false whenever this device is used.
        return false;
    }

    @Override
    public void onSyncFinished(int idx) {
        DebugLog.e(TAG, "ntpSyncFinish");
        // In two-device mode, both devices start only once both indexes are marked; otherwise the
        // reporting device starts at once. Each start uses the codeRate current at that moment.
        ntpSynced[idx] = true;
        if (tws) {
            if (ntpSynced[0] && ntpSynced[1]) {
                SWRecordService.isStopping = false;
                DeviceController.getInstance().startRecord(codeRate, 0);
                DeviceController.getInstance().startRecord(codeRate, 1);
            }
        } else {
            SWRecordService.isStopping = false;
            DeviceController.getInstance().startRecord(codeRate, idx);
        }
    }

    @Override
    public void onSyncFailed(int idx) {
        DebugLog.e(TAG, "ntpSyncFailed");
        // A failed sync is handled exactly like a finished one, so recording still starts.
        ntpSynced[idx] = true;
        if (tws) {
            if (ntpSynced[0] && ntpSynced[1]) {
                SWRecordService.isStopping = false;
                DeviceController.getInstance().startRecord(codeRate, 0);
                DeviceController.getInstance().startRecord(codeRate, 1);
            }
        } else {
            SWRecordService.isStopping = false;
            DeviceController.getInstance().startRecord(codeRate, idx);
        }
    }

    @Override
    public void setCodeRate(Bitrate bitrate) {
        codeRate = bitrate;
    }

    @Override
    public void stop() {
        DebugLog.e(TAG, "StopRecord");
        // Clearing the flag ends the read, mix and flush loops, which then drain their buffers and
        // call onFinished. Device 1 is stopped only in two-device mode.
        recording = false;
        SWRecordService.isStopping = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DeviceController.getInstance().stopRecord(codeRate, 0);
        if (tws) {
            DeviceController.getInstance().stopRecord(codeRate, 1);
        }
    }

    @Override
    public void release() {
        // Only the local AudioRecord is released here; the remote devices are stopped by stop().
        if (audioRecord != null) {
            audioRecord.release();
        }
    }
}
