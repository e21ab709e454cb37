package com.solvifen.swiss.media;

/**
 * The device's audio codecs.
 */
public class Codec {

    public enum EncoderQuality {
        SMARTQCELT,
        QCELT
    }
}
