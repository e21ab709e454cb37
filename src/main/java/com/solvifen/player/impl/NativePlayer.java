/*
 * Plays a file through Android's MediaPlayer, prepared synchronously in the constructor, and
 * reports progress by polling its current position on a TaskExecutor thread every
 * PROGRESS_INTERVAL_MS while playing is true. stop() pauses the player, so start() resumes from
 * there. Completion and release() clear playing, which ends the polling loop.
 */
package com.solvifen.player.impl;

import android.media.MediaPlayer;

import com.solvifen.player.AudioPlayer;
import com.solvifen.util.TaskExecutor;

import java.io.IOException;

public class NativePlayer implements AudioPlayer{

    public static final int PROGRESS_SCALE = 1000;

    private MediaPlayer player;
    private String filePath;
    private long duration = 0;
    private volatile boolean playing = false;
    private PlaybackCallback callback;
    /**
     * Polling period in milliseconds; static and not final, so it is shared by every instance.
     */
    public static  int PROGRESS_INTERVAL_MS = 20;

    public NativePlayer(String filePath) {
        this.filePath = filePath;
        prepare();
    }

    private void prepare() {
        player = new MediaPlayer();
        try {
            player.setDataSource(this.filePath);
            player.setOnCompletionListener((MediaPlayer mp) -> onCompletion(mp));
            player.prepare();
            // Cached for seekTo, while getDuration() asks the player each time.
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void onCompletion(MediaPlayer mp) {
        playing = false;
        if(callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public void release() {
        playing = false;
        player.release();
    }

    @Override
    public void seekTo(long progress) {
        // Example: progress 500 of a 90000 ms file seeks to 45000 ms.
        long pos = duration * progress / PROGRESS_SCALE;
        player.seekTo((int)pos);
    }

    @Override
    public void start() {
        player.start();
        playing = true;
        ProgressRunnable runnable = new ProgressRunnable();
        TaskExecutor.getInstance().execute(runnable);
    }

    @Override
    public void stop() {
        playing = false;
        player.pause();
    }

    public class ProgressRunnable implements Runnable{

        @Override
        public void run() {
            while (playing) {
                long progress = player.getCurrentPosition();
                if(callback != null) {
                    callback.onProgress(progress);
                }
                try {
                    Thread.sleep(PROGRESS_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // One final 0 is sent once the loop ends.
            if(callback != null) {
                callback.onProgress(0);
            }
        }
    }
}
