/*
 * Works on one video path: extractFrames samples about one frame per second on a background thread
 * into a shared list and then signals the given Handler, and trimVideo runs an FFmpeg stream-copy
 * cut through FfmpegTask. getFrames returns that same list, so it should be read after
 * MSG_FRAMES_READY arrives.
 */
package com.torbelio.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * @description 视频帧处理
 */

public class VideoFrameExtractor {

    private String videoPath;
    private Context context;
    private List<Bitmap> frames;
    //消息句柄
    private Handler handler;

    public static final int MSG_FRAMES_READY = 14;
    public static final int MSG_EXTRA = 28;

    public VideoFrameExtractor(Context context, String videoPath, Handler handler) {
        this.videoPath = videoPath;
        this.context = context;
        this.handler = handler;
        this.frames = new ArrayList();
    }

    /**
     * 剪切视频
     */
    public void trimVideo(String startPosition, String endPosition) {
        String outPutPath = videoPath;
        // -c copy 直接复制音视频流
        String command = String.format("-y  -i  %s  -c  copy  -ss  %s  -to  %s  %s", videoPath, startPosition, endPosition, outPutPath);
        new FfmpegTask((rc, output) -> {

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command.split("  "));
    }

    public List<Bitmap> getFrames() {
        // Returns the live list that extractFrames clears and refills, not a copy.
        return frames;
    }


    @SuppressLint("StaticFieldLeak")
    public void extractFrames(int duration) {
        // duration is in ms. For example, 10500 gives 10 frames spaced 1050 ms apart. Below 1000
        // ms, seconds is raised to 1 so a single frame is taken.
        int seconds = Math.max(1, duration / 1000);// 视频总秒数
        int block = duration / seconds; // 每块时间(毫秒)

        new AsyncTask<Void, Void, Boolean>() {
            @SneakyThrows
            @Override
            protected Boolean doInBackground(Void... voids) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, Uri.parse(videoPath));

                    // Clearing first means a repeated call replaces the previous frames instead of
                    // appending to them.
                    frames.clear();
                    for (int i = 0; i < seconds; i++) {
                        // getFrameAtTime takes microseconds, so the millisecond offset is
                        // multiplied by 1000; OPTION_CLOSEST_SYNC returns the nearest sync frame
                        // rather than the exact time.
                        Bitmap bitmap = retriever.getFrameAtTime(1000L * block * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        frames.add(bitmap);
                    }
                } finally {
                    // Sent in finally, so the handler is notified even when setDataSource or a
                    // frame grab throws, with whatever frames were added by then.
                    handler.sendEmptyMessage(MSG_FRAMES_READY);
                    retriever.release();
                }
                return true;
            }
        }.execute();
    }


}
