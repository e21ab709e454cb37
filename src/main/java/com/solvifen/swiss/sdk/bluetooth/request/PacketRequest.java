package com.solvifen.swiss.sdk.bluetooth.request;

/**
 * One command for a frame builder: its code (the command header's last byte), its type, and its
 * content (a raw payload, or a key and a value).
 */
public class PacketRequest {
    private final int code;
    private final int type;
    private final byte[] payload;
    private final int pairId;
    private final int timestamp;

    public PacketRequest(int code, int type, byte[] payload, int pairId, int timestamp) {
        this.code = code;
        this.type = type;
        this.payload = payload;
        this.pairId = pairId;
        this.timestamp = timestamp;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPairId() {
        return pairId;
    }

    /**
     * The value the frame carries: a time, a length, a sum or a setting.
     */
    public int getTimestamp() {
        return timestamp;
    }
}
