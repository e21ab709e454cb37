package com.solvifen.swiss.device;

/**
 * One frame read from the device, stamped with the time base and the microseconds since it was set.
 */
public class ResultPacket {
    private byte[] data;
    private long timestamp;
    private long elapsedMicros;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getElapsedMicros() {
        return elapsedMicros;
    }

    public void setElapsedMicros(long elapsedMicros) {
        this.elapsedMicros = elapsedMicros;
    }
}
