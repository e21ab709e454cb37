package com.solvifen.swiss.core.audio;

import com.solvifen.swiss.core.settings.PowerState;
import com.solvifen.swiss.settings.BitmapState;

/**
 * The last step of a channel's 16-bit PCM: the gain and the volume (0 to 100), or silence while
 * the codec is OFF.
 */
public class CodecManager {
    private int volume = 100;
    private PowerState powerState = PowerState.OPEN;

    public byte[] processFrame(byte[] pcm, int sampleRate, double gain) {
        if (pcm == null) {
            return null;
        }
        if (powerState == PowerState.OFF) {
            return new byte[pcm.length];
        }
        double scale = gain * volume / 100.0;
        if (scale == 1.0) {
            return pcm;
        }
        byte[] out = new byte[pcm.length];
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
            int scaled = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * scale)));
            out[i] = (byte) scaled;
            out[i + 1] = (byte) (scaled >> 8);
        }
        return out;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * The PCM pass-through has no encoder presets.
     */
    public void setEncoderMode(int preset) {
    }

    public void setPowerState(PowerState powerState) {
        this.powerState = powerState;
    }

    /**
     * Which inputs are active changes nothing in the PCM the device already mixed.
     */
    public void setBitmapState(BitmapState state) {
    }

    public void release() {
        powerState = PowerState.OPEN;
    }
}
