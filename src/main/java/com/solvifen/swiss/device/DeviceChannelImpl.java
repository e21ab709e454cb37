/*
 * Connects one Bluetooth device through a link, encodes and sends commands to it, and turns
 * incoming packets into processed audio frames. Parameter type 3 configures the encoder, bumps a
 * generation counter, sets running and starts two threads: a producer that reads packets from the
 * link into a queue, and a consumer that decodes, re-encodes and post-processes them through the
 * CodecManager before passing them to the DeviceMode listener. Type 4 clears running and marks the
 * codec stopped. A bit set of start, stop, read and write flags lets the encoder be stopped only
 * when no read or write is in progress. getFrame shares the link with the producer under readLock.
 */
package com.solvifen.swiss.device;

import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.solvifen.swiss.core.audio.CodecManager;
import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.settings.BitmapState;
import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.util.LogUtils;
import com.solvifen.swiss.core.util.VersionComparator;
import com.solvifen.swiss.media.AudioBuffer;
import com.solvifen.swiss.media.Codec.EncoderQuality;
import com.solvifen.swiss.sdk.bluetooth.ConnectionCallback;
import com.solvifen.swiss.sdk.bluetooth.GuardedLink;
import com.solvifen.swiss.sdk.bluetooth.Link;
import com.solvifen.swiss.sdk.bluetooth.MultiDeviceManager;
import com.solvifen.swiss.sdk.bluetooth.decoder.Decoder;
import com.solvifen.swiss.sdk.bluetooth.decoder.DecoderImpl;
import com.solvifen.swiss.sdk.bluetooth.encoder.Encoder;
import com.solvifen.swiss.sdk.bluetooth.encoder.EncoderImpl;
import com.solvifen.swiss.sdk.bluetooth.protocol.CommandEncoder;
import com.solvifen.swiss.sdk.bluetooth.protocol.CommandEncoderImpl;
import com.solvifen.swiss.sdk.command.DeviceSupport;
import com.solvifen.swiss.sdk.command.NtpSyncManager;
import com.solvifen.swiss.sdk.config.BluetoothConstants;
import com.solvifen.swiss.sdk.engine.DeviceEngine;
import com.solvifen.swiss.sdk.common.util.ErrorReporter;
import com.solvifen.swiss.sdk.status.DeviceStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 设备通道实现
 */
public class DeviceChannelImpl implements DeviceChannel {

    /**
     * 数据帧写入
     */
    private static final int FLAG_WRITE = 0x2;

    /**
     * 数据帧读取
     */
    private static final int FLAG_READ = 0x4;
    /**
     * 编解码正在运行.
     */
    private static final int FLAG_START = 0x1;

    /**
     * 编解码结束,等待资源回收.
     */
    private static final int FLAG_STOP = 0x8;

    public static final String TAG = DeviceChannelImpl.class.getSimpleName();

    /**
     * 设备蓝牙对象
     */
    private BluetoothDevice device;

    /**
     * Only the Bluetooth name is set here; the firmware version read from it picks which frame
     * pipeline runs, and the link callback resets it on disconnect.
     */
    private DeviceInfo deviceInfo;

    /**
     * Passed to the engine at construction; getFrame adds encoded byte counts to it, and
     * processAudioFrame compares its elapsed time with minInterval.
     */
    private DeviceStatus statistics;

    /**
     * connectionState moves from IDLE to CONNECTING in connect, then to CONNECTED or back to IDLE
     * in the link callback.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_CONNECTING = 1;

    public static final int STATE_CONNECTED = 2;

    private int connectionState = STATE_IDLE;

    /**
     * True from parameter type 3 until type 4 or a disconnect; both worker loops exit once it is
     * false, and it also gates encoding in processAudioFrame and decodeFrame.
     */
    private boolean running = false;

    /**
     * Each start increments this, and each worker keeps the value it saw when it began, so threads
     * from an earlier start exit even if running is already true again. Example: workers from the
     * first start hold 1; a second start makes it 2, and the old pair leaves its loops.
     */
    private volatile int generation = 0;

    /**
     * 连接设备音频压缩工具
     */
    private Encoder encoder;

    /**
     * 音频数据解压缩工具
     */
    private Decoder decoder;

    /**
     * 设备协议命令
     */
    private CommandEncoder commandEncoder;

    /**
     * 蓝牙管道
     */
    private Link transport;

    /**
     * 音频处理工具
     */
    private CodecManager codecManager;

    /**
     * 设备数据监听回调
     */
    private DeviceMode listener;

    /**
     * Zero disables encoding on the path where sync is not armed; the stop command resets it to
     * zero.
     */
    private long minInterval = 0L;

    private DeviceEngine engine;

    /**
     * Multiplier passed to the CodecManager for each frame; 1.0 leaves the level unchanged.
     */
    private double gain = 1.0;

    /**
     * Starts equal to index but never changes; it configures the AudioBuffer and builds a
     * replacement engine.
     */
    private int channel;

    /**
     * Changed by setSessionIndex; used in the dump file name, the syncArmed slot, the
     * listed-device check and the connection callback.
     */
    private int index;

    private boolean ready = false;

    private boolean dumpEnabled = false;

    private FileOutputStream dumpStream;

    private String deviceId;

    private ConnectionCallback stateListener;

    /**
     * Last value of byte 7 of a decoded frame, kept only to log when it changes.
     */
    private int bitrate = 0;

    private Handler eventHandler, uiHandler;

    /**
     * Bit set of FLAG_START, FLAG_WRITE, FLAG_READ and FLAG_STOP, changed only through the
     * synchronized setFlag and cleared by releaseCodecIfIdle.
     */
    private int flags = 0x0;

    /**
     * 音频帧数据队列.
     */
    private Queue<ResultPacket> frameQueue;

    /**
     * Keeps the producer thread and getFrame from reading the link at the same time.
     */
    private final Object readLock = new Object();

    /**
     * 初始化设备通道
     *
     * @param eventHandler 事件处理句柄
     * @param uiHandler    回调句柄
     * @param channel      通道索引
     */
    public DeviceChannelImpl(Handler eventHandler, Handler uiHandler, int channel) {
        // Index and channel start equal; only index can be changed later.
        this.index = channel;
        this.channel = channel;
        this.eventHandler = eventHandler;
        this.uiHandler = uiHandler;
        // 音频压缩工具
        encoder = new EncoderImpl();
        // The encoder gets its sample rate and bit depth before any frame is encoded.
        encoder.configure(BluetoothConstants.SAMPLE_RATE, BluetoothConstants.SAMPLE_BITS);
        // 音频数据解压缩工具
        decoder = new DecoderImpl();
        // 设备协议命令
        commandEncoder = new CommandEncoderImpl();
        // 设备蓝牙管道
        transport = new GuardedLink();
        // 音频处理工具
        codecManager = new CodecManager();

        // 连接状态回调
        transport.setCallback(new ConnectionCallback() {
            @Override
            public void onConnectionChanged(boolean connected, int id) {
                // 更新蓝牙连接状态
                connectionState = connected ? STATE_CONNECTED : STATE_IDLE;
                // On disconnect the device is cleared so isAvailable turns false, the info and
                // statistics return to their defaults, and running is cleared so both workers
                // leave their loops.
                if (!connected) {
                    // 断开蓝牙设备,清空设备
                    device = null;
                    deviceInfo.reset();
                    statistics.reset();
                    running = false;
                }
                // 通知上层蓝牙连接状态
                if (stateListener != null) {
                    // Reports this channel's current index rather than the id the link passed in.
                    stateListener.onConnectionChanged(connected, DeviceChannelImpl.this.index);
                }
            }
        });

        // Info and statistics are created here so that engine.initialize receives non-null
        // instances.
        deviceInfo = new DeviceInfo();

        statistics = new DeviceStatus();

        // 设备引擎
        engine = new DeviceEngine();
        engine.initialize(deviceInfo, statistics, eventHandler, uiHandler, channel);
        // 音频帧数据队列
        frameQueue = new LinkedBlockingQueue<>();
    }

    /**
     * 生产者:持续读取蓝牙管道中的数据,存放进入队列中
     */
    private Runnable producerTask = new Runnable() {
        @Override
        public void run() {
            // Captured once, so a later start that bumps the generation ends this loop.
            final int gen = generation;
            while (running && gen == generation) {
                synchronized (readLock) {
                ResultPacket packet = transport.readPacket();
                // Null or empty packets are dropped instead of being queued.
                if (packet != null && packet.getData() != null && packet.getData().length > 0) {
                    if (frameQueue != null) {
                        frameQueue.offer(packet);
                    }
                }
                }
            }
        }
    };

    /**
     * 消费者:对生产者放进去的数据帧进行处理
     */
    private Runnable consumerTask = new Runnable() {
        @Override
        public void run() {
            // Same generation check as the producer, so each consumer pairs with the producer
            // started with it.
            final int gen = generation;
            while (running && gen == generation) {
                if (frameQueue != null && !frameQueue.isEmpty()) {
                    ResultPacket packet = frameQueue.poll();
                    if (packet != null && packet.getData() != null && packet.getData().length > 0) {
                        byte[] data;
                        // 固件版本不低于0.4.26时先解码帧数据再编码,否则使用旧的解码流程
                        if (VersionComparator.compare(deviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                            // 解析出音频帧数据
                            processAudioFrame(packet);
                            // 编码期间设置读取标志,结束后还原
                            setFlag(FLAG_READ, true);
                            // Encodes into a fresh 2048-byte buffer; the result is whatever the
                            // encoder returns for it.
                            byte[] buf = new byte[2048];
                            data = encoder.encode(buf);
                            setFlag(FLAG_READ, false);
                            // A stop may have arrived while READ was set, so the release check
                            // runs again once READ is cleared.
                            releaseCodecIfIdle();
                        } else {
                            data = decodeFrame(packet.getData());
                        }
                        data = codecManager.processFrame(data, encoder.getSampleRate(), gain);

                        if (listener != null) {
                            if (null != data) {
                                // the time the frame was read, in elapsedRealtime milliseconds
                                long readTimeMs = (MultiDeviceManager.baseElapsedNanos / 1000 + packet.getElapsedMicros()) / 1000;
                                listener.onData(data, data.length, readTimeMs);
                            }
                        }
                    }
                }
            }
            // Called once each time a consumer thread exits, including when a newer generation
            // replaced it.
            if (listener != null) {
                listener.onFinish();
            }
        }
    };

    /**
     * 已停止并且没有正在进行的读写时,停止编码器并清空标志
     */
    private synchronized void releaseCodecIfIdle() {
        // Needs both START and STOP set, and then neither READ nor WRITE. Example: flags 0x9 stops
        // the encoder and zeroes flags; 0xB (WRITE also set) waits until the writer clears WRITE
        // and calls this again.
        if (encoder != null && flags != 0x0 && maskFlags(FLAG_START | FLAG_STOP) == (FLAG_START | FLAG_STOP)) {
            if (maskFlags(FLAG_READ | FLAG_WRITE) == 0x0) {
                encoder.stop();
                // 在停止过程资源回收
                flags = 0x0;
            }
        }
    }

    private int maskFlags(int flag) {
        return flags & flag;
    }

    @Override
    public byte[] getFrame() {
        // Returns null when no device is set, the link is down or the channel has been released.
        if (!isAvailable() || transport == null) {
            return null;
        }
        ResultPacket packet;
        synchronized (readLock) {
            packet = transport.readPacket();
            // One socket, two readers: while the channel streams, a frame read here goes to the
            // audio consumer in its turn.
            if (running && packet != null && frameQueue != null) {
                frameQueue.offer(packet);
                return null;
            }
        }
        // Null or empty packets give no frame.
        if (packet == null || packet.getData() == null || packet.getData().length <= 0) {
            return null;
        }

        byte[] data = null;
        // 固件版本不低于0.4.26时先解码帧数据再编码,否则使用旧的解码流程
        if (VersionComparator.compare(deviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
            // 解析出音频帧数据
            processAudioFrame(packet);
            // 编码期间设置读取标志,结束后还原
            setFlag(FLAG_READ, true);
            byte[] buf = new byte[2048];
            data = encoder.encode(buf);
            setFlag(FLAG_READ, false);
            releaseCodecIfIdle();
            // Only this path adds to the byte count; the consumer thread and decodeFrame do not.
            if (data != null) {
                // 编码成功,累计数据大小
                statistics.addBytes(encoder.getOutputLength());
            }
        } else {
            data = decodeFrame(packet.getData());
        }
        // 音频数据处理
        data = codecManager.processFrame(data, encoder.getSampleRate(), gain);
        return data;
    }

    @Override
    public void setBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setEncoderMode(int preset) {
        // Recreates the manager if release has already cleared it.
        if (codecManager == null) {
            codecManager = new CodecManager();
        }
        codecManager.setEncoderMode(preset);
    }

    @Override
    public byte[] createRandomBytes(int length) {
        // The AudioBuffer singleton fills the array; a negative length throws
        // NegativeArraySizeException.
        byte[] data = new byte[length];
        AudioBuffer.getInstance().fillRandom(data);
        return data;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void setMinInterval(long interval) {
        this.minInterval = interval;
    }

    @Override
    public void setMode(int mode) {
        // Nothing to do here
    }

    @Override
    public int getSessionIndex() {
        return this.index;
    }

    @Override
    public <T> void setParameter(int type, T value) {
        // With a null value or after release, nothing is handled locally and no command is sent.
        if (value == null || commandEncoder == null || transport == null) {
            return;
        }

        if (3 == type) {
            // 配置编码器并启动音频接收和处理线程
            int quality = (Integer) value;
            EncoderQuality encoderQuality;
            // Quality 0 uses the default codec; any other quality picks the codec by firmware
            // version.
            if (quality == 0){
                encoder.setQuality(BluetoothConstants.DEFAULT_CODEC, quality, quality);
            } else {
                if (VersionComparator.compare(deviceInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                    encoderQuality = EncoderQuality.SMARTQCELT;
                } else {
                    encoderQuality = EncoderQuality.QCELT;
                }
                encoder.setQuality(encoderQuality, quality, quality);
            }
            // The dump file opens before the threads start, so the first frames can be written to
            // it.
            openDumpFile();
            setFlag(FLAG_START, true);
            // The generation is bumped before running is set and the threads start, so the new
            // threads capture the new value and older ones exit.
            generation++;
            running = true;
            if (null == frameQueue) {
                frameQueue = new LinkedBlockingQueue<>();
            }
            new Thread(producerTask).start();
            new Thread(consumerTask).start();
        } else if (4 == type) {
            // 停止音频接收
            running = false;
            setMinInterval(0L);
            // Only acts when START is set and STOP is not, so a second stop leaves the codec
            // alone. Example: flags 0x1 becomes 0x9, and releaseCodecIfIdle then stops the
            // encoder.
            if (maskFlags(FLAG_START | FLAG_STOP) == FLAG_START) {
                // 标记编码结束
                setFlag(FLAG_STOP, true);
                // 检查编码器的错误码
                int errCode = encoder.getErrorCode();
                if (errCode != 0) {
                    ErrorReporter.report(100405, String.valueOf(errCode));
                }
                releaseCodecIfIdle();

                // 清空帧数据
                if (frameQueue != null) {
                    frameQueue.clear();
                }
                closeDumpFile();
            }
        } else if (15 == type) {
            // 设备关闭命令
            int controlCode = (Integer) value;
            // Only the close code switches the manager's power state off; the command is still
            // sent either way.
            if (controlCode == PowerState.CLOSE.getValue()) {
                CodecManager engine = codecManager;
                if (null != engine) {
                    engine.setPowerState(PowerState.OFF);
                }
            }
        } else if (34 == type) {
            int code = (Integer) value;
            CodecManager engine = codecManager;
            // The power state is applied locally only for one specific device name with firmware
            // below "0.4.31", or when the index is not in the supported list.
            if ((deviceInfo.getDeviceName().equals("SmartMike+")
                    && VersionComparator.compare(deviceInfo.getFirmwareVersion(), "0.4.31") < 0)
                    || !DeviceSupport.getInstance().isDeviceListed(index)) {
                if (null != engine) {
                    engine.setPowerState(PowerState.fromCode(code));
                }
            }
        } else if (99 == type) {
            int state = (Integer) value;
            CodecManager engine = codecManager;
            if (null != engine) {
                engine.setBitmapState(BitmapState.fromValue(state));
            }
        }

        // 下发设备命令
        byte[] data = commandEncoder.encode(type, value);
        if (data == null) {
            LogUtils.info(TAG, "frameData is null, key is : " + type);
            ErrorReporter.report(100401, "frameData is null, key is : " + type);
            return;
        }
        if (transport != null) {
            // 类型1和22~25的命令以false写入,其余以true写入
            boolean confirm = (type < 22 || type > 25) && type != 1;
            transport.write(data, confirm);
        }
    }

    @Override
    public void connect(BluetoothDevice device, long connTimeouts) {
        // Proceeds only from IDLE, so a second call while connecting or connected does nothing.
        if (transport == null || connectionState != STATE_IDLE) {
            return;
        }

        // 设置连接状态
        connectionState = STATE_CONNECTING;
        this.device = device;
        if (device != null && deviceInfo != null) {
            // The device name may be null; it is stored as given.
            deviceInfo.setBluetoothName(device.getName());
        }
        transport.connect(device, connTimeouts);
    }

    @Override
    public void setGain(double rate) {
        this.gain = rate;
    }

    @Override
    public DeviceStatus getStatistics() {
        return statistics;
    }

    @Override
    public boolean isAvailable() {
        return device != null && transport.isConnected();
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void writeBuffer(byte[] data, int offset) {
        // The shared AudioBuffer is configured again on each call, using the current sample rate
        // and this channel's index.
        AudioBuffer.getInstance().configure(encoder.getSampleRate(), BluetoothConstants.SAMPLE_BITS, channel);
        AudioBuffer.getInstance().write(data, offset);
    }

    @Override
    public void disconnect() {
        if (transport != null) {
            transport.close();
        }
    }

    @Override
    public byte[] processBuffer(byte[] data, int offset) {
        // 由AudioBuffer处理音频
        AudioBuffer.getInstance().process(data);
        return data;
    }

    @Override
    public boolean isConnected() {
        // The device name comes from the info, which this class only resets, so it must be filled
        // elsewhere before this can return true.
        return device != null && transport.isConnected()
                && !TextUtils.isEmpty(deviceInfo.getDeviceName()) && ready;
    }

    @Override
    public void setDumpEnabled(boolean flag) {
        dumpEnabled = flag;
    }

    @Override
    public boolean isRecording() {
        // True only after connect and before the link reports a result.
        return device != null && connectionState == STATE_CONNECTING;
    }

    @Override
    public void setSessionIndex(int index) {
        this.index = index;
        // Keeps the engine's index in step with the channel's.
        engine.setIndex(index);
    }

    @Override
    public void setVolume(int volume) {
        if (null != codecManager) {
            codecManager.setVolume(volume);
        }
    }

    @Override
    public void setListener(DeviceMode listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        // Nulling transport makes later setParameter, connect and getFrame calls return early; the
        // encoder is stopped whatever the flags hold. A null queue makes the workers skip frames,
        // and a later type 3 creates a new one.
        device = null;
        decoder = null;
        transport.close();
        transport = null;
        encoder.stop();
        closeDumpFile();
        if (null != codecManager) {
            codecManager.release();
            codecManager = null;
        }
        if (frameQueue != null) {
            frameQueue = null;
        }
    }

    @Override
    public String getDeviceAddress() {
        return device != null ? device.getAddress() : "";
    }

    @Override
    public DeviceEngine getEngine(int channel) {
        // The channel argument is used only when a new engine is built; otherwise it is ignored.
        if (engine == null) {
            engine = new DeviceEngine();
            engine.initialize(deviceInfo, statistics, eventHandler, uiHandler, channel);
        }
        return engine;
    }

    @Override
    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    @Override
    public void write(byte[] data) {
        if (isAvailable() && transport != null) {
            // Raw writes always pass false and are dropped while the channel is unavailable.
            transport.write(data, false);
        }
    }

    @Override
    public void setStateListener(ConnectionCallback listener) {
        this.stateListener = listener;
    }

    /**
     * 打开dump文件
     */
    private void openDumpFile() {
        if (!dumpEnabled) {
            return;
        }
        // Written to external storage, named with the current time and session index, so each
        // start gets a separate file.
        File cache = new File(Environment.getExternalStorageDirectory()
                + File.separator + "orgFile " + System.currentTimeMillis() + "_" + index + ".bin");
        try {
            if (!cache.exists()) {
                cache.createNewFile();
            }
            dumpStream = new FileOutputStream(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭Dump文件
     */
    private void closeDumpFile() {
        // Returns at once when no dump is open, for example when dumping was disabled at start.
        if (null == dumpStream) {
            return;
        }
        try {
            if (null != dumpStream) {
                dumpStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dumpStream = null;
        }
    }

    /**
     * 处理音频帧数据
     *
     * @param packet 音频帧数据
     */
    private synchronized byte[] processAudioFrame(ResultPacket packet) {
        // Returns the decoded bytes, but the shown callers ignore the return value and encode
        // separately afterwards.
        if (packet == null || decoder == null || engine == null) {
            return null;
        }

        // The raw packet bytes are dumped before decoding.
        if (null != dumpStream && dumpEnabled) {
            try {
                dumpStream.write(packet.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] data = decoder.decode(packet.getData(), engine);

        if (data == null || decoder == null || encoder == null) {
            // 解码失败或编解码工具已释放
            return data;
        }

        // 检查码率的动态变化
        int bkpt = data[7] & 0xff;
        if (bitrate != bkpt) {
            LogUtils.info(TAG, "Audio Bitrate changed, oldBitrate = " + bitrate + ", newBitrate = " + bkpt);
            bitrate = bkpt;
        }

        // The decoded bytes replace the packet data before encodeFrame receives the packet.
        packet.setData(data);
        // With sync armed for this index, frames are encoded with false whatever the interval;
        // otherwise encoding waits until minInterval is non-zero and elapsed time has reached it.
        // Example: minInterval 500 with elapsed 300 returns unencoded; elapsed 600 encodes with
        // true.
        if (NtpSyncManager.syncArmed[index]) {
            if (running) {
                // 先设置写入标志,然后再编码帧数据
                setFlag(FLAG_WRITE, true);
                encoder.encodeFrame(packet, false);
                setFlag(FLAG_WRITE, false);
            } else {
                return data;
            }
        } else {
            if (minInterval == 0L || statistics.getElapsedTime() < minInterval) {
                return data;
            }

            if (running) {
                setFlag(FLAG_WRITE, true);
                encoder.encodeFrame(packet, true);
                setFlag(FLAG_WRITE, false);
            } else {
                return data;
            }
        }
        // Reached only after an encode, so a stop that came during WRITE can release the encoder
        // here.
        releaseCodecIfIdle();
        return data;
    }

    /**
     * 设置或切换状态标志
     */
    private synchronized void setFlag(int flag, boolean ready) {
        // With ready true the bit is set; with false it is masked off.
        // Example: flags 0x5 (START and READ) with READ false gives 0x1.
        flags = ready ? flags | flag : flags & ~flag;
    }

    /**
     * 执行解码工作
     *
     * @param frameData 帧数据
     * @return 解码后数据
     */
    private synchronized byte[] decodeFrame(byte[] frameData) {
        // Older-firmware path, used by both getFrame and the consumer thread.
        if (frameData == null || decoder == null || engine == null) {
            return null;
        }
        byte[] data = decoder.decode(frameData, engine);
        if (data == null || decoder == null || encoder == null) {
            return data;
        }

        // 解码成功,运行中时执行编码工作
        if (running) {
            // The first 4 decoded bytes are dropped before encoding; example: 100 bytes become 96.
            // When not running, the decoded data is returned unencoded.
            byte[] encodeData = Arrays.copyOfRange(data, 4, data.length);
            return encoder.encode(encodeData);
        }

        return data;
    }
}
