/*
 * Defines what the recording screen calls on any recorder: starting video or audio-only takes,
 * stopping, reading path, channel mode and duration, and passing activity results.
 */
package com.solvifen.recorder;

import android.content.Intent;

import com.torbelio.cameraview.size.Size;

public interface RecorderManager {
    boolean startRecording(int bitrate, Size size);

    boolean startAudioRecording();

    void stop();

    void onFileSaved(String fileName, long filesize);

    String getFilePath();

    String getChannelMode();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isRecording();

    void setAccompanimentPath(String accompanimentPath);

    long getDuration();
}
