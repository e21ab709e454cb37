package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the OnyxGO device (hardware that can't be had here): it speaks the device's side
 * of the frame protocol over the two streams of an RFCOMM socket. It answers the connect request
 * with its identity and each clock-sync request with its time, keeps and acknowledges each
 * setting, streams its audio between audio begin and end, takes a firmware upload with a count of
 * the bytes received and its result, and sends battery, button and other events when told. Frames both ways: FF 5A, a 16-bit length, 40, a sequence number, the
 * channel, the kind, the header's checksum; then 00 00 53 53 00 len 00 code, the payload and the
 * body's checksum (each checksum makes its bytes sum to zero).
 */
public class DeviceStandIn {
    public static final int CODE_AUDIO = 3;
    public static final int CODE_NTP_REPLY = 23;
    public static final int CODE_IDENTITY = 0x40;
    public static final int CODE_BATTERY = 0x41;
    public static final int CODE_BUTTON = 0x42;
    public static final int CODE_MIC = 0x43;
    public static final int CODE_HEADSET = 0x44;
    public static final int CODE_LOCK = 0x45;
    public static final int CODE_SAMPLE_RATE = 0x46;
    public static final int CODE_SIGNAL = 0x47;
    public static final int CODE_UPLOAD = 48;
    /**
     * 10 ms of 48 kHz stereo 16-bit PCM.
     */
    public static final int FRAME_BYTES = 1920;

    private final InputStream fromPhone;
    private final OutputStream toPhone;
    private final long startTime = System.nanoTime();
    private volatile boolean running;
    private int sequence;

    public volatile String name = "OnyxGO";
    public volatile String firmwareVersion = "0.4.35";
    public volatile String hardwareVersion = "1.2.0";
    public volatile String serialNumber = "OG24A0001234";
    /**
     * While false the device ignores clock-sync requests, as one that stopped answering.
     */
    public volatile boolean answersClockSync = true;
    /**
     * The codes of the commands received, in order.
     */
    public final java.util.List<Integer> commands = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * The settings the phone sent, by key.
     */
    public final Map<Integer, Integer> settings = new ConcurrentHashMap<>();
    /**
     * The PCM the device streams between audio begin and end.
     */
    public volatile byte[] audio = new byte[0];
    /**
     * The status the device reports when a firmware upload ends whole: -32 success, or an error.
     */
    public volatile int uploadResult = -32;
    private volatile boolean streaming;
    private int uploadLength;
    private int uploadReceived;
    private int uploadSum;

    public DeviceStandIn(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = fromPhone;
        this.toPhone = toPhone;
    }

    public void start() {
        running = true;
        Thread reader = new Thread(this::readLoop, "DeviceStandIn");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
    }

    public void sendBattery(int level) {
        send(CODE_BATTERY, new byte[]{(byte) level});
    }

    /**
     * 0 one-key record, 1 double press, 2 record button.
     */
    public void sendButton(int button) {
        send(CODE_BUTTON, new byte[]{(byte) button});
    }

    public void sendMicConnected(boolean connected) {
        send(CODE_MIC, new byte[]{(byte) (connected ? 1 : 0)});
    }

    public void sendHeadsetConnected(boolean connected) {
        send(CODE_HEADSET, new byte[]{(byte) (connected ? 1 : 0)});
    }

    public void sendLock(boolean locked) {
        send(CODE_LOCK, new byte[]{(byte) (locked ? 1 : 0)});
    }

    public void sendSampleRate(int sampleRate) {
        send(CODE_SAMPLE_RATE, int32(sampleRate));
    }

    public void sendSignal(int signal) {
        send(CODE_SIGNAL, new byte[]{(byte) signal});
    }

    private void readLoop() {
        while (running) {
            try {
                byte[] frame = readFrame();
                if (frame != null) {
                    handle(frame);
                }
            } catch (EOFException e) {
                running = false; // the phone closed the link
            } catch (IOException e) {
                // a phone thread that wrote last has ended; the socket itself is still open
                sleep(5);
            }
        }
    }

    private byte[] readFrame() throws IOException {
        if ((read() & 0xFF) != 0xFF || (read() & 0xFF) != 0x5A) {
            return null;
        }
        int length = (read() & 0xFF) << 8 | (read() & 0xFF);
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x5A;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        for (int i = 4; i < length; i++) {
            frame[i] = (byte) read();
        }
        return frame;
    }

    private int read() throws IOException {
        int value = fromPhone.read();
        if (value < 0) {
            throw new EOFException();
        }
        return value;
    }

    private void handle(byte[] frame) {
        if (frame.length <= 9) {
            return; // heartbeat
        }
        if ((frame[9] & 0xFF) == 0x40 && (frame[10] & 0xFF) == 0x40) {
            if ((frame[13] & 0xFF) == 0xEA && frame[14] == 0) {
                sendIdentity();
            }
            return;
        }
        int code = frame[16] & 0xFF;
        commands.add(code);
        if (code == 22) {
            if (answersClockSync) {
                send(CODE_NTP_REPLY, int32((int) ((System.nanoTime() - startTime) / 1000000)));
            }
        } else if (code == 0) {
            // the count starts from the last upload's end, so data that overtakes its begin counts
            uploadLength = toInt(frame, 21);
        } else if (code == 1) {
            for (int i = 17; i < frame.length - 1; i++) {
                uploadSum += frame[i] & 0xFF;
            }
            uploadReceived += frame.length - 18;
            send(CODE_UPLOAD, int32(uploadReceived));
        } else if (code == 2) {
            send(CODE_UPLOAD, int32(uploadReceived == uploadLength && toInt(frame, 21) == uploadSum ? uploadResult : -2));
            uploadReceived = 0;
            uploadSum = 0;
        } else if (code == 4) {
            streaming = false;
        } else if (code != 24 && code != 25 && frame.length >= 24) {
            int key = (frame[19] & 0xFF) << 8 | (frame[20] & 0xFF);
            int value = (short) ((frame[21] & 0xFF) << 8 | (frame[22] & 0xFF));
            settings.put(key, value);
            if (code == CODE_AUDIO) {
                // the audio itself answers audio begin
                streaming = true;
                new Thread(this::stream, "DeviceStandIn-audio").start();
            } else {
                send(code, new byte[]{0, 6, frame[19], frame[20], frame[21], frame[22]});
            }
        }
    }

    /**
     * Sends the audio in 10 ms frames, each an 8-byte audio header (frame number, device time,
     * channels, bitrate) and its PCM, until audio end or the audio's end.
     */
    private void stream() {
        byte[] pcm = audio;
        int bitrate = settings.getOrDefault(CODE_AUDIO, 0);
        for (int offset = 0, number = 0; streaming && offset < pcm.length; offset += FRAME_BYTES, number++) {
            int length = Math.min(FRAME_BYTES, pcm.length - offset);
            byte[] payload = new byte[8 + length];
            payload[0] = (byte) (number >> 8);
            payload[1] = (byte) number;
            System.arraycopy(int32((int) ((System.nanoTime() - startTime) / 1000000)), 0, payload, 2, 4);
            payload[6] = 2;
            payload[7] = (byte) bitrate;
            System.arraycopy(pcm, offset, payload, 8, length);
            send(CODE_AUDIO, payload);
            sleep(10);
        }
    }

    private void sendIdentity() {
        String identity = name + "\0" + firmwareVersion + "\0" + hardwareVersion + "\0" + serialNumber;
        send(CODE_IDENTITY, identity.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes one frame to the phone.
     */
    public synchronized void send(int code, byte[] payload) {
        int length = 9 + 8 + payload.length + 1;
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] header = {(byte) 0xFF, 0x5A, (byte) (length >> 8), (byte) length, 0x40, (byte) sequence++, 0, 2, 0};
        header[8] = checksum(header, 0, 8);
        out.write(header, 0, header.length);
        byte[] body = new byte[8 + payload.length + 1];
        body[2] = 0x53;
        body[3] = 0x53;
        body[5] = (byte) (payload.length + 6);
        body[7] = (byte) code;
        System.arraycopy(payload, 0, body, 8, payload.length);
        body[body.length - 1] = checksum(body, 0, body.length - 1);
        out.write(body, 0, body.length);
        // a byte at a time, so that a refused write goes on from the byte it stopped at
        byte[] frame = out.toByteArray();
        for (int i = 0; i < frame.length && running; ) {
            try {
                toPhone.write(frame[i]);
                i++;
            } catch (IOException e) {
                running = forgetReader();
            }
        }
        try {
            toPhone.flush();
        } catch (IOException e) {
            running = false;
        }
    }

    /**
     * A pipe refuses writes once the phone thread that read from it last has ended, though the
     * phone goes on polling it from another: an RFCOMM link has no such rule, so the pipe forgets
     * that thread and the write goes on. False when the phone has closed the link.
     */
    private boolean forgetReader() {
        try {
            Field sink = PipedOutputStream.class.getDeclaredField("sink");
            Field closed = PipedInputStream.class.getDeclaredField("closedByReader");
            Field reader = PipedInputStream.class.getDeclaredField("readSide");
            sink.setAccessible(true);
            closed.setAccessible(true);
            reader.setAccessible(true);
            Object pipe = sink.get(toPhone);
            reader.set(pipe, null);
            return !closed.getBoolean(pipe);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static byte checksum(byte[] data, int from, int end) {
        int sum = 0;
        for (int i = from; i < end; i++) {
            sum += data[i];
        }
        return (byte) -sum;
    }

    private static int toInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
