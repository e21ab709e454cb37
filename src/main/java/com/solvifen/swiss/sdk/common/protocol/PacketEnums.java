package com.solvifen.swiss.sdk.common.protocol;

/**
 * The command codes of the frame protocol.
 */
public class PacketEnums {

    /**
     * A command's code, the command header's last byte. Settings without a code of their own go
     * as EXTEND_PARAMTERS with their key.
     */
    public enum PacketType {
        DFU_BEGIN(0),
        DFU_DATA(1),
        DFU_END(2),
        AUDIO_BEGIN(3),
        AUDIO_END(4),
        MIC_PARAM(5),
        SPK_PARAM(6),
        MONITOR(7),
        HEARING_AID(8),
        AGC_PARAM(9),
        ANS_PARAM(10),
        EFFECT_PARAM(11),
        EXTEND_PARAMTERS(12),
        EARSET_MODE(13),
        SN_AUTH_RESPONSE(27),
        NTP_SYNC(22),
        NTP_DELAY_RESP(24),
        NTP_DELAY_RESP_FINAL(25),
        BLUETOOTH_OTA(48);

        private final int value;

        PacketType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a code that no command has.
         */
        public static PacketType fromValue(int value) {
            for (PacketType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum SnType {
        SN_AUTH_RESPONSE(1);

        private final int value;

        SnType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Whether the app runs in the foreground, for the device's command 29.
     */
    public enum BackgroundMode {
        FOREGROUND(0),
        BACKGROUND(1);

        private final int value;

        BackgroundMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
