/*
 * Builds an auth-response frame. Its payload is a copy of Frame.EMPTY_PAYLOAD with the request
 * payload written in from offset 4.
 */
package com.solvifen.swiss.sdk.protocol.frame;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.common.protocol.PacketEnums;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.FrameEncoder;

public class AuthResponsePacketBuilder extends FrameEncoder {

    private byte[] payload3 = null;

    @Override
    public byte[] encode(PacketRequest request) {
        // Kept in a field for encodePayload, so calls on one instance must not overlap.
        payload3 = request.getPayload();
        return super.encode(request);
    }

    @Override
    public byte[] encodePayload(PacketRequest request) {
        byte[] response = new byte[Frame.EMPTY_PAYLOAD.length];
        // Any other request type gets a zero-filled array of the same length.
        if (PacketEnums.SnType.SN_AUTH_RESPONSE.getValue() == request.getType()) {
            System.arraycopy(Frame.EMPTY_PAYLOAD, 0, response, 0, Frame.EMPTY_PAYLOAD.length);
            System.arraycopy(payload3, 0, response, 4, payload3.length);
        }

        return response;
    }

}
