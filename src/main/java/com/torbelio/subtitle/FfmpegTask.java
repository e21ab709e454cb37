package com.torbelio.subtitle;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs FFmpeg.execute with the given arguments on a background thread. onPostExecute passes its
 * integer result and FFmpeg.getLastCommandOutput() to the callback on the main thread.
 */
public class FfmpegTask extends AsyncTask<String, Integer, Integer> {
    private final FfmpegCallback callback;

    public FfmpegTask(final FfmpegCallback executeCallback) {
        this.callback = executeCallback;
    }

    @Override
    protected Integer doInBackground(final String... arguments) {
        return FFmpeg.execute(arguments);
    }

    @Override
    protected void onPostExecute(final Integer returnCode) {
        if (this.callback != null) {
            this.callback.onResult(returnCode, FFmpeg.getLastCommandOutput());
        }
    }
}
