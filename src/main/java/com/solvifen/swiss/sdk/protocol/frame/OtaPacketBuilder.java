/*
 * Builds OTA frames. Request types 0 and 2 get an 8-byte header carrying the request timestamp,
 * type 1 sends the request payload unchanged, and any other type yields null.
 */
package com.solvifen.swiss.sdk.protocol.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.common.protocol.PacketEnums;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.FrameEncoder;

public class OtaPacketBuilder extends FrameEncoder {

    private byte[] payload = null;

    @Override
    public byte[] encode(PacketRequest request) {
        // Kept in a field for encodePayload's type-1 case, so calls on one instance must not
        // overlap.
        payload = request.getPayload();
        return super.encode(request);
    }

    @Override
    public byte[] encodePayload(PacketRequest request) {

        return 0 == request.getType() || 2 == request.getType() ?
                buildHeader(request)
                : (1 == request.getType() ? payload : null);
    }

    /**
     * Bytes 2 and 3 are written after the DEFAULT_ACK copy and override whatever it placed there.
     */
    private byte[] buildHeader(PacketRequest request) {
        byte[] result = new byte[8];

        // Copy the standard header
        System.arraycopy(Frame.DEFAULT_ACK, 0, result, 0, Frame.DEFAULT_ACK.length);

        // Command type
        result[2] = (byte) PacketEnums.PacketType.BLUETOOTH_OTA.getValue();
        result[3] = (byte) 0x00;

        // 32-bit value, big endian
        int timestamp = request.getTimestamp();
        // For example, timestamp 0x01020304 is written as bytes 01 02 03 04.
        result[4] = (byte) ((timestamp >> 24) & 0xFF);
        result[5] = (byte) ((timestamp >> 16) & 0xFF);
        result[6] = (byte) ((timestamp >> 8) & 0xFF);
        result[7] = (byte) (timestamp & 0xFF);


        return result;
    }

}
