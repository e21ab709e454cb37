/*
 * Builds a fixed 9-byte frame: FRAME_PREFIX, a length byte of 9, a rolling sequence number and the
 * channel id, both from PacketFactory, and a trailing checksum over the first 8 bytes.
 */
package com.solvifen.swiss.sdk.protocol.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.PacketFactory;

public class SequenceFrameBuilder implements Frame {

    @Override
    public byte[] encode(PacketRequest request) {
        byte[] packet = new byte[9];

        // Copy the frame prefix
        System.arraycopy(FRAME_PREFIX, 0, packet, 0, FRAME_PREFIX.length);
        packet[3] = (byte) 9;
        // Sequence number field, wraps around after 255
        if (PacketFactory.sequenceNumber > 255) {
            PacketFactory.sequenceNumber = 0;
        }
        packet[5] = (byte) (PacketFactory.sequenceNumber++ & 0xFF);

        // Channel ID field
        packet[6] = (byte) (PacketFactory.channelId & 0xFF);
        packet[7] = (byte) ((0) & 0xFF);

        // Calculate checksum
        packet[8] = ByteChecksum.calculate(packet, 8);

        return packet;
    }

}
