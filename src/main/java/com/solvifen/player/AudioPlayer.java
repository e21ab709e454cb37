/*
 * Common playback contract, implemented here by AacPlayer, NativePlayer and StreamPlayer:
 * callback, duration, start, stop, seek and release.
 */
package com.solvifen.player;

import com.solvifen.player.impl.PlaybackCallback;

public interface AudioPlayer {

    void setCallback(PlaybackCallback callback);
    long getDuration();
    void release();
    void seekTo(long seek);
    void start();
    void stop();
}
