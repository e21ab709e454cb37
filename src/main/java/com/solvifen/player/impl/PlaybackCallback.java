/*
 * Receives playback progress, in milliseconds in the shown players, and a notice when playback
 * ends.
 */
package com.solvifen.player.impl;

public interface PlaybackCallback {
    void onProgress(long progress);
    void onComplete();
}
