/*
 * Builds a complete frame around a subclass-supplied payload: a 9-byte header with length,
 * sequence number, channel and checksum, an 8-byte command header with length and code, the
 * payload, and one trailing checksum byte. encode sets the length fields before building either
 * header, because both builders read them.
 */
package com.solvifen.swiss.sdk.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;

public abstract class FrameEncoder implements Frame {

    private byte[] payload;

    private byte[] frameHeader;

    private byte[] commandHeader;

    private int payloadLength = -1;

    private int frameLength = -1;

    private void buildHeader() {
        frameHeader = new byte[9];
        
        System.arraycopy(FRAME_PREFIX, 0, frameHeader, 0, FRAME_PREFIX.length);
        
        // The length byte keeps only the low 8 bits of frameLength.
        if (frameLength > 0)
            frameHeader[3] = (byte) frameLength;
        // The counter is shared by all encoders through PacketFactory and resets once it passes
        // 255, so header values cycle 0 to 255.
        if (PacketFactory.sequenceNumber > 255) {
            PacketFactory.sequenceNumber = 0;
        }
        frameHeader[5] = (byte) (PacketFactory.sequenceNumber++ & 255);
        frameHeader[6] = (byte) (PacketFactory.channelId & 255);
    
        // Byte 8 holds the checksum of the first 8 header bytes.
        frameHeader[8] = ByteChecksum.calculate(frameHeader, 8);
    }

    private void buildCommandHeader(int code) {
        commandHeader = new byte[8];
        
        System.arraycopy(COMMAND_PREFIX, 0, commandHeader, 0, COMMAND_PREFIX.length);
        
        if (payloadLength > 0) {
            commandHeader[5] = (byte) (payloadLength & 255);
        }
        commandHeader[7] = (byte) (code & 255);
    }

    @Override
    public byte[] encode(PacketRequest packet) {
        payload = encodePayload(packet);
        if (null == payload) return null;
        // Counts the payload plus 6 command-header bytes: a 4-byte payload gives 10 and a frame of
        // 9 + 2 + 10 + 1 = 22, that is 9 header, 8 command, 4 payload and 1 checksum bytes.
        payloadLength = payload.length + 8 - 2;
        
        frameLength = 9 + 2 + payloadLength + 1;
        buildCommandHeader(packet.getCode());
        
        buildHeader();
        
        if (frameHeader == null || commandHeader == null)
            return null;
        byte[] output = new byte[frameLength];
        System.arraycopy(frameHeader, 0, output, 0, frameHeader.length);
        System.arraycopy(commandHeader, 0, output, 9, commandHeader.length);
        System.arraycopy(payload, 0, output, 9 + commandHeader.length, payload.length);
        // ByteChecksum gets 9 and output.length - 1 as bounds, leaving out the frame header and
        // the checksum byte itself.
        output[output.length - 1] = ByteChecksum.calculate(output, 9, output.length - 1);
        return output;
    }

    public abstract byte[] encodePayload(PacketRequest packet);

}
