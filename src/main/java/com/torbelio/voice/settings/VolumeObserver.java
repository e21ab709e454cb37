/*
 * Listens on an activity for the system's volume-changed broadcast and forwards only changes to
 * the music stream. The level is read from AudioManager, not from the broadcast. A registered flag
 * makes register and unregister idempotent, so either may be called repeatedly, for example from
 * paired lifecycle callbacks. The listener can be set or replaced at any time and is null-checked
 * on each broadcast.
 */
package com.torbelio.voice.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Tells its listener the music stream's volume (0 to the stream's maximum) each time the system
 * announces a change of it, between register and unregister.
 */
public class VolumeObserver {
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Activity activity;
    private VolumeChangeListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the stream-type extra yields -1, which matches no stream, so it is
            // ignored.
            if (listener != null && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                listener.onVolumeChanged(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    public VolumeObserver(Activity activity) {
        this.activity = activity;
    }

    public void setListener(VolumeChangeListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            // the system's own broadcast
            activity.registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED_ACTION), Context.RECEIVER_EXPORTED);
            registered = true;
        }
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the flag prevents that.
        if (registered) {
            activity.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }
}
