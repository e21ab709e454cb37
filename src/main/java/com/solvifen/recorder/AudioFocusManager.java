/*
 * Requests and releases transient audio focus through one lazily created shared instance.
 * requestFocus builds the system focus listener on its first call and forwards gain events to the
 * caller's start and loss events to its pause. abandonFocus hands that same listener back, and it
 * does nothing until focus has been requested at least once.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.media.AudioManager;

import com.torbelio.record.RecordConfig;

public class AudioFocusManager {
    private static AudioFocusManager instance = null;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }

        return instance;
    }

    public void abandonFocus() {
        if (this.audioManager != null && this.focusListener != null) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }

    }

    public int requestFocus(final AudioFocusListener audioListener) {
        if (this.audioManager == null) {
            // The system audio manager is fetched from the app-wide context on first use and kept.
            this.audioManager = (AudioManager) RecordConfig.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }

        // Built only once, so later calls keep forwarding to the audioListener passed on the first
        // call.
        if (this.focusListener == null) {
            this.focusListener = focusChange -> {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if (audioListener != null) {
                            audioListener.start();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (audioListener != null) {
                            audioListener.pause();
                        }
                }

            };
        }

        // Returns the AudioManager result code for a transient request on the music stream.
        return this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public interface AudioFocusListener {
        void pause();

        void start();
    }
}
