/*
 * Holds the process-wide framing counters that FrameEncoder reads and maps an integer packet type
 * to a new encoder. DFU_BEGIN, DFU_DATA and DFU_END get an OtaPacketBuilder, the three NTP types a
 * TimestampPacketBuilder, SN_AUTH_RESPONSE an AuthResponsePacketBuilder, and every other listed
 * type a PairPacketBuilder.
 */
package com.solvifen.swiss.sdk.frame;

import com.solvifen.swiss.sdk.common.protocol.PacketEnums;
import com.solvifen.swiss.sdk.protocol.frame.AuthResponsePacketBuilder;
import com.solvifen.swiss.sdk.protocol.frame.OtaPacketBuilder;
import com.solvifen.swiss.sdk.protocol.frame.PairPacketBuilder;
import com.solvifen.swiss.sdk.protocol.frame.TimestampPacketBuilder;

public class PacketFactory {
    /**
     * Eagerly created single instance; the counters below are static, so they are shared no matter
     * which instance is used.
     */
    private static PacketFactory INSTANCE = new PacketFactory();

    /**
     * Read and post-incremented by FrameEncoder for header byte 5, which resets it to 0 once it
     * exceeds 255.
     */
    public static int sequenceNumber = 0;

    /**
     * Written into header byte 6; only its low 8 bits are kept.
     */
    public static int channelId = 0;
    
    public static long timestamp = 0L;

    public static PacketFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 根据报文类型，创建对应的报文编码器
     */
    public Frame createEncoder(int packetType) {
        FrameEncoder encoder = null;
        PacketEnums.PacketType type = PacketEnums.PacketType.fromValue(packetType);
        // Values that fromValue cannot map return null instead of an encoder.
        if (type == null) return null;
        switch (type) {
            //固件升级
            case DFU_BEGIN:
                // Each call builds a new encoder, so callers never share its length and header
                // scratch fields.
                encoder = new OtaPacketBuilder();
                break;
            case DFU_DATA:
                encoder = new OtaPacketBuilder();
                break;
            case DFU_END:
                encoder = new OtaPacketBuilder();
                break;
            case AUDIO_BEGIN:
                encoder = new PairPacketBuilder();
                break;
            case AUDIO_END:
                encoder = new PairPacketBuilder();
                break;
            case MIC_PARAM:
                encoder = new PairPacketBuilder();
                break;
            case SPK_PARAM:
                encoder = new PairPacketBuilder();
                break;
            case MONITOR:
                encoder = new PairPacketBuilder();
                break;
            case HEARING_AID:
                encoder = new PairPacketBuilder();
                break;
            case AGC_PARAM:
                encoder = new PairPacketBuilder();
                break;
            case ANS_PARAM:
                encoder = new PairPacketBuilder();
                break;
            case EFFECT_PARAM:
                encoder = new PairPacketBuilder();
                break;
            case EXTEND_PARAMTERS:
                encoder = new PairPacketBuilder();
                break;
    
            case NTP_SYNC:
                encoder = new TimestampPacketBuilder();
                break;
    
            case NTP_DELAY_RESP:
                encoder = new TimestampPacketBuilder();
                break;
            case NTP_DELAY_RESP_FINAL:
                encoder = new TimestampPacketBuilder();
                break;

            case SN_AUTH_RESPONSE:
                encoder = new AuthResponsePacketBuilder();
                break;
            case EARSET_MODE:
                encoder = new PairPacketBuilder();
                break;
            // PacketType values not listed above leave encoder null, so the caller gets null.
            default:
                break;
        }
        return encoder;
    }
}
