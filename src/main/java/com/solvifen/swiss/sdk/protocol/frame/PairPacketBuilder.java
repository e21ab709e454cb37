/*
 * Builds a 6-byte pair payload: the DEFAULT_ACK prefix, then the low 16 bits of the pair id and of
 * the timestamp, each big-endian.
 */
package com.solvifen.swiss.sdk.protocol.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.FrameEncoder;

public class PairPacketBuilder extends FrameEncoder {

    @Override
    public byte[] encodePayload(PacketRequest request) {
        byte[] pair = new byte[6];

        // Insert standard ACK structure
        System.arraycopy(Frame.DEFAULT_ACK, 0, pair, 0, Frame.DEFAULT_ACK.length);

        // Only 16 bits are kept, so pair id 0x12345 is written as 23 45.
        pair[2] = (byte) ((request.getPairId() >> 8) & 0xFF);
        pair[3] = (byte) ((request.getPairId()) & 0xFF);

        pair[4] = (byte) ((request.getTimestamp() >> 8) & 0xFF);
        pair[5] = (byte) ((request.getTimestamp()) & 0xFF);

        return pair;
    }

}
