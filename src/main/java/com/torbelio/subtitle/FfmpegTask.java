package com.torbelio.subtitle;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.d;

/**
 * Runs d.e with the given arguments on a background thread. onPostExecute passes its integer
 * result and d.h() to the callback on the main thread.
 */
public class FfmpegTask extends AsyncTask<String, Integer, Integer> {
    private final FfmpegCallback callback;

    public FfmpegTask(final FfmpegCallback executeCallback) {
        this.callback = executeCallback;
    }

    @Override
    protected Integer doInBackground(final String... arguments) {
        return d.e(arguments);
    }

    @Override
    protected void onPostExecute(final Integer returnCode) {
        if (this.callback != null) {
            this.callback.onResult(returnCode, d.h());
        }
    }
}
