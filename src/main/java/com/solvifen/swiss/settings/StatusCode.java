/*
 * Lists result codes with their own numbering from 0 to 15. fromValue does not use that numbering;
 * it translates signed device status bytes to a constant. Only -32 maps to SUCCESS, and -1 to -8
 * map to the OTA errors in order.
 */
package com.solvifen.swiss.settings;

public enum StatusCode {
    SUCCESS(0),
    NO_FILE(1),
    IO_ERROR(2),
    FAIL(3),
    STATE_ERROR(4),
    NO_SUPPORT(5),
    TIME_OUT(6),
    OTA_LENGTH_ERROR(7),
    OTA_CHECKSUM_ERROR(8),
    OTA_INVALID_PTR_ERROR(9),
    OTA_FLASH_OPEN_ERROR(10),
    OTA_FLASH_WRITE_ERROR(11),
    OTA_LENGTH_OVERFLOW(12),
    OTA_FLASH_CLAIM_ERROR(13),
    OTA_FLASH_INVALID_LEN(14),
    OTA_UNKNOWN_ERROR(15);

    private StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private int value;

    // Device status codes arrive as signed byte values
    public static StatusCode fromValue(int value) {
        // A status byte 0xE0 read as a Java byte is -32 and gives SUCCESS. NO_FILE through
        // TIME_OUT and FAIL are never returned here. An input of 0 or 3 gives OTA_UNKNOWN_ERROR,
        // not SUCCESS or FAIL, as do -16 and every other unmatched value.
        switch (value) {
            case -32:
                return SUCCESS;
            case -16:
                return OTA_UNKNOWN_ERROR;
            case -1:
                return OTA_LENGTH_ERROR;
            case -2:
                return OTA_CHECKSUM_ERROR;
            case -3:
                return OTA_INVALID_PTR_ERROR;
            case -4:
                return OTA_FLASH_OPEN_ERROR;
            case -5:
                return OTA_FLASH_WRITE_ERROR;
            case -6:
                return OTA_LENGTH_OVERFLOW;
            case -7:
                return OTA_FLASH_CLAIM_ERROR;
            case -8:
                return OTA_FLASH_INVALID_LEN;
            default:
                return OTA_UNKNOWN_ERROR;
        }
    }
}
