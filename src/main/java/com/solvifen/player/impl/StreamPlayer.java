/*
 * Streams a file read through WavFileReader to a stereo 48000 Hz AudioTrackDevice in 4096-byte
 * blocks on a TaskExecutor thread, with the same position, seek and progress bookkeeping as
 * AacPlayer. The constructor opens the reader to learn the duration. start() runs a StreamRunnable
 * that reopens the file, seeks to the saved position and loops until stop(), release() or the end
 * callback clears playing. Each pass sleeps 14 ms for 48000 Hz sources and 18 ms otherwise to pace
 * the writes.
 */
package com.solvifen.player.impl;

import com.solvifen.audio.device.AudioTrackDevice;
import com.solvifen.audio.source.WavFileReader;
import com.solvifen.player.AudioPlayer;
import com.solvifen.util.LogUtils;
import com.solvifen.util.TaskExecutor;

import java.io.IOException;

/**
 * 音频播放助手
 */

public class StreamPlayer implements AudioPlayer {
    public static final String TAG = "h";

    public static final int PROGRESS_SCALE = 1000;
    private PlaybackCallback callback;
    private WavFileReader reader;
    private String filePath;
    private AudioTrackDevice audioWriter;
    private int sampleRate = 48000;
    private volatile boolean playing = false;
    private long duration = 0;      //文件时长，毫秒
    private long position = 0;              //文件位置,毫秒
    /**
     * Grows by 4096 each pass, whatever read() filled.
     */
    private long bytesRead = 0;
    private long lastNotifiedBytes = 0;
    private long notifyThresholdBytes = sampleRate * 2; // 设置回调不要过于频繁，设置一个阈值，限制回调频率
    private boolean seekPending = false;

    public  StreamPlayer(String path) {
        this.filePath = path;
        reader = new WavFileReader();
        // Opened here to read the duration; the worker opens it again on each start().
        reader.open(this.filePath);
        duration = reader.getDuration();
        reader.setReadCallback(this::onReadEnd);
        audioWriter = new AudioTrackDevice();
        audioWriter.initTrack(2, sampleRate);
    }

    /**
     * false only stops the reader and keeps the track for the next start(); true closes the reader
     * and releases the track.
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
     * Unlike AacPlayer, the track is kept here, so the next start() reuses it.
     */
    private void onReadEnd() {
        LogUtils.error(TAG, "onReadEnd");
        playing = false;
        position = 0;
        bytesRead = 0;
        lastNotifiedBytes = 0;
        if(callback!=null) {
            callback.onComplete();
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        LogUtils.error(TAG, "release");
        closeResources(true);
    }

    /**
     * @param progress 0~1000
     */
    @Override
    public void seekTo(long progress) {
        LogUtils.error(TAG, "seek = " + progress);
        bytesRead = 0;
        lastNotifiedBytes = 0;
        // Example: progress 250 of a 60000 ms file gives 15000 ms; the running loop seeks there
        // because seekPending is now false.
        position = progress * duration / PROGRESS_SCALE;
        seekPending = false;
        LogUtils.error(TAG, "readDuration = " + position);
        if(position > duration) {
            position = duration;
        }
    }

    @Override
    public void start() {
        LogUtils.error(TAG, "start");
        playing = true;
        StreamRunnable runnable = new StreamRunnable();
        TaskExecutor.getInstance().execute(runnable);
    }

    @Override
    public void stop() {
        LogUtils.error(TAG, "stop");
        playing = false;
        // Example: 96000 bytes read since start add 500 ms, so the next start() resumes 500 ms
        // later.
        position += bytesRead * 500 / notifyThresholdBytes;
        bytesRead = 0;
        lastNotifiedBytes = 0;
    }

    private class StreamRunnable implements Runnable {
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
                // Resumes at the saved position; seekPending blocks a second seek in the loop.
                if(position > 0) {
                    seekPending = true;
                    reader.seek(position);
                }
                // 初始化播放器(如果还没初始化)
                if (audioWriter == null) {
                    audioWriter = new AudioTrackDevice();
                    audioWriter.initTrack(2, sampleRate);
                }
                while (playing) {
                    if ((position >= 0) && !seekPending) {
                        seekPending = true;
                        reader.seek(position);
                    }
                    // A new zeroed block each pass, so any part read() leaves unfilled is written
                    // as silence.
                    byte[] audioData = new byte[4096];
                    // 获取数据
                    reader.read(audioData);
                    bytesRead += audioData.length;
                    // 向audioTrack写
                    audioWriter.writePcm(audioData);
                    // 定时更新进度
                    if(bytesRead - lastNotifiedBytes > notifyThresholdBytes) {
                        if(callback != null) {
                            // Example: position 15000 with 192000 bytes read reports 15000 + 1000
                            // = 16000 ms.
                            callback.onProgress(position + bytesRead * 500 / notifyThresholdBytes);
                        }
                        lastNotifiedBytes = bytesRead;
                    }
                    // 按采样率短暂休眠
                    if(reader.getSampleRate() == 48000) {
                        Thread.sleep(14);
                    } else {
                            Thread.sleep(18);
                    }
                }
                // A normal end and any exception both stop the reader and keep the track.
                closeResources(false);
            } catch (Exception e) {
                e.printStackTrace();
                closeResources(false);
            }
        }
    }

}
