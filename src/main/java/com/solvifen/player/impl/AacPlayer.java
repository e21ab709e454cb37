/*
 * Plays an audio file by reading frames from an AacFileReader on a TaskExecutor thread and writing
 * them as PCM to a stereo 48000 Hz AudioTrackDevice, reporting progress and completion through a
 * PlaybackCallback. The constructor fixes the duration and prepares the reader and track. start()
 * sets playing and submits a PlaybackRunnable, which loops until stop(), release() or the reader's
 * end callback clears playing. Position is kept in milliseconds: seekTo() sets it and clears
 * seekPending so the loop seeks once, and stop() adds the bytes played to it so a later start()
 * resumes there.
 */
package com.solvifen.player.impl;

import android.media.MediaPlayer;

import com.torbelio.cameraview.utils.DebugLog;
import com.solvifen.audio.device.AudioTrackDevice;
import com.solvifen.audio.source.AacFileReader;
import com.solvifen.player.AudioPlayer;
import com.solvifen.util.LogUtils;
import com.solvifen.util.TaskExecutor;

import java.io.IOException;

/**
 * 音频播放助手
 */

public class AacPlayer implements AudioPlayer {
    private static final String TAG = "AacPlayHelper";
    public static final int PROGRESS_SCALE = 1000;
    private PlaybackCallback callback;
    private AacFileReader reader;
    private String filePath;
    private AudioTrackDevice audioWriter;
    private int sampleRate = 48000;
    private volatile boolean playing = false;
    private long duration = 0;      //文件时长，毫秒
    private long position = 0;              //文件位置,毫秒
    private long bytesDecoded = 0;
    private long lastNotifiedBytes = 0;
    /**
     * With the default rate this is 96000, and the progress formula counts this many bytes as 500
     * ms.
     */
    private long notifyThresholdBytes = sampleRate * 2; // 设置回调不要过于频繁，设置一个阈值，限制回调频率
    private boolean seekPending = false;

    public AacPlayer(String path,long duration) {
        this.filePath = path;
        // A duration of 0 means unknown, so it is probed from the file, and the probe itself gives
        // 0 if it fails.
        if(duration == 0) {
            this.duration = getFileDuration(path);
        } else {
            this.duration = duration;
        }
        reader = new AacFileReader();
        reader.setDuration(this.duration);
        reader.setReadCallback(this::onReadEnd);
        audioWriter = new AudioTrackDevice();
        audioWriter.initTrack(2, sampleRate);
    }

    /**
     * destory false is the stop path: the reader is only stopped and the track kept for the next
     * start(); true closes the reader and releases the track.
     */
    private void closeResources(boolean destory) {
        playing = false;
        if (audioWriter != null && destory) {
            try {
                audioWriter.release();
                audioWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (reader != null) {
            try {
                if(destory) {
                    reader.close();
                } else {
                    reader.stop();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares a throwaway MediaPlayer only to read the length in milliseconds, returning 0 on an
     * IOException; the finally block frees the player on both paths.
     */
    public static long getFileDuration(String mUri) {
        MediaPlayer player = new MediaPlayer();
        int duration = 0;
        try {
            player.setDataSource(mUri);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            player.reset();
            player.release();
        }
        return duration;
    }

    /**
     * Zeroes position and counters so the next start() plays from the beginning, then releases the
     * track, which the worker rebuilds on its next run.
     */
    private void onReadEnd() {
        playing = false;
        position = 0;
        bytesDecoded = 0;
        lastNotifiedBytes = 0;
        if (callback != null) {
            callback.onComplete();
        }
        if (audioWriter != null) {
            try {
                audioWriter.release();
                audioWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback =callback;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        DebugLog.e(TAG, "release");
        closeResources(true);
    }

    /**
     * @param seek 0~1000
     */
    @Override
    public void seekTo(long seek) {
        LogUtils.error(TAG, "seek = " + seek);
        bytesDecoded = 0;
        lastNotifiedBytes = 0;
        // Example: seek 250 with a 120000 ms duration gives 30000 ms; clearing seekPending makes a
        // running loop jump there on its next pass.
        position = seek * duration / PROGRESS_SCALE;
        seekPending = false;
        DebugLog.e(TAG, "readDuration = " + position);
        if(position > duration) {
            position = duration;
        }
    }

    @Override
    public void start() {
        DebugLog.e(TAG, "start");
        playing = true;
        PlaybackRunnable runnable = new PlaybackRunnable();
        TaskExecutor.getInstance().execute(runnable);
    }

    @Override
    public void stop() {
        DebugLog.e(TAG, "stop");
        playing = false;
        // Example: 192000 bytes played since the last start add 192000 * 500 / 96000 = 1000 ms.
        position += bytesDecoded * 500 / notifyThresholdBytes;
        bytesDecoded = 0;
        lastNotifiedBytes = 0;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        reader.setDuration(duration);
    }

    private class PlaybackRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // 打开文件
                if(reader == null) {
                    return;
                }
                if(!reader.open(filePath)) {
                    return;
                }
                // Resumes at a position saved by stop() or seekTo(); setting seekPending keeps the
                // loop from seeking a second time.
                if(position > 0) {
                    seekPending = true;
                    reader.seek(position);
                }
                // 初始化解码播放器(如果还没初始化)
                if (audioWriter == null) {
                    audioWriter = new AudioTrackDevice();
                    audioWriter.initTrack(2, sampleRate);
                }
                while (playing) {
                    // Reached during playback after seekTo() cleared seekPending.
                    if ((position >= 0) && !seekPending) {
                        seekPending = true;
                        reader.seek(position);
                    }
                    // 解码
                    byte[] data = reader.readFrame();
                    // Empty reads leave the counters untouched and the loop polls again.
                    if(null == data || data.length <= 0) {
                        continue;
                    }
                    bytesDecoded += data.length;
                    // 向audioTrack写
                    audioWriter.writePcm(data);
                    // 定时更新进度
                    if(bytesDecoded - lastNotifiedBytes > notifyThresholdBytes) {
                        if(callback == null) {
                            continue;
                        }
                        // Example: position 30000 with 288000 bytes decoded reports 30000 + 1500 =
                        // 31500 ms.
                        callback.onProgress(position + bytesDecoded * 500 / notifyThresholdBytes);
                        lastNotifiedBytes = bytesDecoded;
                    }
                }
                // A normal end and any exception both stop the reader but keep the track.
                closeResources(false);
            } catch (Exception e) {
                e.printStackTrace();
                closeResources(false);
            }
        }
    }
}
