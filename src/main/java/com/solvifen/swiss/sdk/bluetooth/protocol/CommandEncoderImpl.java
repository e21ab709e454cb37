package com.solvifen.swiss.sdk.bluetooth.protocol;

import com.solvifen.swiss.sdk.bluetooth.request.PacketRequest;
import com.solvifen.swiss.sdk.common.protocol.PacketEnums.PacketType;
import com.solvifen.swiss.sdk.frame.Frame;
import com.solvifen.swiss.sdk.frame.PacketFactory;

/**
 * Builds a command's frame. A type that is a packet type goes with its own code: firmware data as
 * its raw bytes, the other firmware steps, the clock sync and audio begin and end with their
 * value; a setting with a code of its own as the pair (code, value). Every other setting goes as
 * EXTEND_PARAMTERS with the pair (its type as the key, value).
 */
public class CommandEncoderImpl implements CommandEncoder {

    @Override
    public <T> byte[] encode(int type, T value) {
        PacketType packetType = PacketType.fromValue(type);
        PacketRequest request;
        if (packetType == PacketType.DFU_DATA) {
            request = new PacketRequest(type, type, (byte[]) value, 0, 0);
        } else if (packetType != null) {
            request = new PacketRequest(type, type, null, type, (Integer) value);
        } else {
            int extend = PacketType.EXTEND_PARAMTERS.getValue();
            request = new PacketRequest(extend, extend, null, type, (Integer) value);
        }
        Frame frame = PacketFactory.getInstance().createEncoder(request.getType());
        return frame == null ? null : frame.encode(request);
    }
}
