/*
 * Declares the byte templates and the single encode contract from which frame encoders build
 * outgoing packets.
 */
package com.solvifen.swiss.sdk.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;

/**
 * 构造报文
 */
public interface Frame {

    /**
     * Copied into the 9-byte frame header; FrameEncoder then overwrites bytes 3, 5, 6 and 8.
     */
    byte[] FRAME_PREFIX = {(byte) 255,
            (byte) 90, (byte) 0, (byte) 22, (byte) 64, (byte) 0, (byte) 0, (byte) 2, (byte) 0};

    /**
     * Copied into the 8-byte command header; FrameEncoder then overwrites bytes 5 and 7.
     */
    byte[] COMMAND_PREFIX = {(byte) 0,
            (byte) 0, (byte) 83, (byte) 83, (byte) 0, (byte) 12, (byte) 0, (byte) 0};

    byte[] DEFAULT_ACK = {(byte) 0, (byte) 6, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    byte[] EMPTY_PAYLOAD = {(byte) 0, (byte) 20,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    /**
     * 根据原始报文内容，构造完整的待发送报文内容
     *
     * @param packetRequest
     *            原始报文内容
     * @return 返回用于发送的报文
     */
    byte[] encode(PacketRequest packetRequest);
}
