/*
 * Builds a 6-byte timestamp payload: the DEFAULT_ACK prefix followed by a 32-bit big-endian time
 * value.
 */
package com.solvifen.swiss.sdk.protocol.frame;

import android.os.SystemClock;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.FrameEncoder;
import com.solvifen.swiss.sdk.frame.PacketFactory;

public class TimestampPacketBuilder extends FrameEncoder {

    @Override
    public byte[] encodePayload(PacketRequest request) {
        byte[] payload = new byte[6];

        // Start with the generic header model layout
        System.arraycopy(Frame.DEFAULT_ACK, 0, payload, 0, Frame.DEFAULT_ACK.length);

        long timestampValue = request.getTimestamp();
        // A zero timestamp is replaced by the milliseconds since PacketFactory.timestamp on the
        // elapsed-realtime clock. For example, 125000 now and 5000 stored give 120000.
        if (request.getTimestamp() == 0) {
            timestampValue = SystemClock.elapsedRealtime() - PacketFactory.timestamp;
        }

        // Pack the 32-bit timestamp into individual bytes
        payload[2] = (byte) ((timestampValue >> 24) & 0xFF);
        payload[3] = (byte) ((timestampValue >> 16) & 0xFF);
        payload[4] = (byte) ((timestampValue >> 8) & 0xFF);
        payload[5] = (byte) (timestampValue & 0xFF);

        return payload;
    }

}
