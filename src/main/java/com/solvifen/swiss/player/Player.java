/*
 * Declares the contract for a media player: loading a source from a path or an Android resource,
 * then preparing, controlling and querying playback, with callbacks for errors, preparation,
 * completion and decoded audio data.
 */
package com.solvifen.swiss.player;

import android.content.Context;

import java.io.IOException;

/**
 * 播放器的统一接口
 */

public interface Player {
    /**
     * All four error codes are negative constants, and the three starting at -200 form one numeric
     * block apart from the general unknown code.
     */
    int ERROR_UNKNOWN = -100;
    int ERROR_IO = -200;
    int ERROR_UNSUPPORTED = -201;
    int ERROR_MALFORMED = -202;

    void reset();

    void setLooping(boolean looping);

    void setOnErrorListener(ErrorListener listener);

    void resume();

    float getVolume();

    /**
     * Both source setters declare IOException, so callers must handle a failure to open the
     * source.
     */
    void setDataSource(String statusChange, boolean isMix) throws IOException;

    int getCurrentPosition();

    int getDuration();

    void setOnPreparedListener(PreparedListener listener);

    void setDataSourceResource(Context context, int resId) throws IOException;

    boolean isPlaying();

    boolean isLooping();

    void setAudioConfig(int isHeadphone, int channels);

    void setOnAudioDataListener(AudioDataListener listener);

    void flush();

    void setOnCompletionListener(CompletionListener listener);

    void setVolume(float volume);

    void pause();

    void prepare();

    void release();

    void seekTo(int position);

    void start();

    void stop();

    interface AudioDataListener {
        /**
         * Delivers audio as 16-bit signed samples in a short array, together with a size count.
         */
        void onAudioData(short[] buffer, int size);
    }

    interface ErrorListener {
        /**
         * Receives the player that raised the error, so one listener can serve several players.
         */
        void onError(Player player, int what, int extra);
    }

    interface PreparedListener {
        void onPrepared(Player player);
    }

    interface CompletionListener {
        void onCompletion(Player player);
    }
}
