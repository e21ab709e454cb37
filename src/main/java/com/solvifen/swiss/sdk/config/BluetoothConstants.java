package com.solvifen.swiss.sdk.config;

import com.solvifen.swiss.media.Codec.EncoderQuality;

import java.util.UUID;

/**
 * The device's audio format and its serial port service.
 */
public class BluetoothConstants {
    public static final int SAMPLE_RATE = 48000;
    public static final int SAMPLE_BITS = 16;
    public static final EncoderQuality DEFAULT_CODEC = EncoderQuality.QCELT;
    /**
     * The Serial Port Profile.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
