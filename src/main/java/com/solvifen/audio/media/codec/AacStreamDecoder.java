package com.solvifen.audio.media.codec;

import java.io.IOException;

/**
 * Decodes a stream of ADTS AAC frames of the device's format (48 kHz stereo) into 16-bit PCM.
 */
public class AacStreamDecoder extends AacEncoder {

    public void init() {
        try {
            start(48000, 2);
        } catch (IOException e) {
            throw new IllegalStateException("no AAC decoder", e);
        }
    }

    public byte[] decode(byte[] frame, int size) {
        return process(frame, size);
    }
}
