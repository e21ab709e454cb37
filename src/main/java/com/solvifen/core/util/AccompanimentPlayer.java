package com.solvifen.core.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.solvifen.util.LogUtils;

import java.io.IOException;

/**
 * Plays the backing track under a take, once, on the music stream.
 */
public class AccompanimentPlayer {
    private static final String TAG = "AccompanimentPlayer";
    private MediaPlayer player;

    /**
     * A track that cannot be played is logged and the take goes on without it.
     */
    public void play(Activity activity, String path) {
        stop();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> stop());
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "cannot play " + path + ": " + e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
