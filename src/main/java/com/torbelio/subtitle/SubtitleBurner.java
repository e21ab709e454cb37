/*
 * Burns an SRT file into a video by running FFmpeg on a background thread, reporting progress,
 * success or error to a SubtitleBurnListener. burnSubtitles copies bundled fonts into the cache
 * directory, picks a font size from the frame shape and rotation, builds a double-space-separated
 * argument string and hands it to FfmpegTask. FFmpeg's statistics callback drives onProgress, and
 * FfmpegTask's main-thread result drives onSuccess or onError. setListener must be called first,
 * since the listener is used without a null check.
 */
package com.torbelio.subtitle;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.mackie.onyxgo.R;
import com.solvifen.io.files.FileUtils;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.core.capture.record.VideoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;

public class SubtitleBurner {

    private Activity activity;
    private Toast toast;
    private SubtitleBurnListener listener;

    public SubtitleBurner(Activity activity) {
        this.activity = activity;
    }

    /**
     * For example, a 16:9 frame at rotation 90 gives 8, the same frame at 0 or 180 gives 26, and
     * any shape other than the three listed gives 15.
     */
    private int pickFontSize(int vsize, int rotation) {
        int fontSize;
        RecordConfig.FrameSize frameSize = RecordConfig.FrameSize.fromValue(vsize);
        switch (frameSize) {
            case FRAME_1_1: // 1:1
                fontSize = 14;
                break;
            case FRAME_4_3: // 4:3
                if (rotation == 0 || rotation == 180) {
                    fontSize = 16;
                } else {
                    fontSize = 12;
                }
                break;
            case FRAME_16_9: // 16:9
                if (rotation == 0 || rotation == 180) {
                    fontSize = 26;
                } else {
                    fontSize = 8;
                }
                break;
            default:
                fontSize = 15;
        }
        return fontSize;
    }

    /**
     * Called from FfmpegTask's onPostExecute on the main thread; a non-zero code passes FFmpeg's
     * last command output to the listener as the error text.
     */
    private void onFfmpegFinished(int rc, String output) {
        if (rc == 0) {
            showToast("完成");
            listener.onSuccess();
        } else {
            listener.onError(output);
        }
    }

    /**
     * The percent is statistics.getTime() × 100 ÷ input duration, rounded half up. For example, 15000 of
     * 60000 gives 25. Values of 100 or more are not reported.
     */
    private void onStatistics(String inputPath, Statistics statistics) {
        int timeInMilliseconds = statistics.getTime();
        File inputVideo = new File(inputPath);
        // A new MediaPlayer is prepared on each statistics report just to read the input duration
        // in milliseconds, and it is released in finally whether or not that succeeds.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(inputVideo.getPath());
            player.prepare();
            long duration = player.getDuration();
            String percent = new BigDecimal(timeInMilliseconds)
                    .multiply(new BigDecimal(100))
                    .divide(new BigDecimal(duration), 0, BigDecimal.ROUND_HALF_UP)
                    .toString();
            if (Integer.parseInt(percent) < 100) {
                showToast("视频合成进度：" + percent + "%");
                listener.onProgress(Integer.valueOf(percent));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
    }

    private void showToast(String message) {
    }

    private void copyRawResource(Activity activity, int resourceResId, File target) throws IOException {
        InputStream in = activity.getResources().openRawResource(resourceResId);
        // Any existing target is deleted first, so the copy always starts from an empty file.
        if (target.exists()) {
            target.delete();
        }

        FileOutputStream out = new FileOutputStream(target);

        try {
            byte[] buff = new byte[1024];
            int read;
            // Copies in 1024-byte chunks; a read error is printed and leaves a partial file, and
            // both streams are still closed in finally.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            in.close();
            out.flush();
            out.close();
        }
    }

    private void installFonts(Activity activity) throws IOException {
        // Both fonts go into the app cache directory, which is then registered with FFmpeg as its
        // font directory together with a name mapping.
        File fontDirectory = activity.getCacheDir();

        copyRawResource(activity, R.raw.fzhtk, new File(fontDirectory, "方正黑体_GBK.ttf"));
        copyRawResource(activity, R.raw.truenorg, new File(fontDirectory, "truenorg.otf"));

        HashMap<String, String> map = new HashMap();
        map.put("MyFontName", "Doppio One");

        Config.setFontDirectory(activity, fontDirectory.getAbsolutePath(), map);

    }

    public void burnSubtitles(String inputPath, int vSize, String subtitlesPath, String outPath) {
        int width = VideoHelper.getVideoWidth(inputPath);
        int rotation = VideoHelper.getVideoRotation(inputPath);

        File outputFile = new File(outPath);
        FileUtils.createParentDirs(outputFile);
        String fontSize = String.valueOf(pickFontSize(vSize, rotation));

        File file = new File(subtitlesPath);
        // A missing subtitle file reports an error and returns before fonts are installed or
        // FFmpeg is started.
        if (!file.exists()) {
            listener.onError("srt file is null");
            showToast("srt file is null " + subtitlesPath);
            return;
        }
        try {
            // A font copy failure is only printed, and the burn continues with whatever fonts are
            // present.
            installFonts(activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clears statistics from any earlier FFmpeg run before this one starts.
        Config.resetStatistics();

        // Arguments are separated by double spaces so split("  ") keeps them apart; single spaces
        // inside a value survive. -b:v receives the source's bitrate, which getVideoWidth reads.
        String command = String.format("-y  -i  %s  -c:v  libx264  -preset:v  ultrafast  -tune:v  zerolatency  -threads  20  -thread_type  20  -r  30  -b:v  %s  -vf  subtitles=%s:force_style='FontName=方正黑体_GBK,FontSize=%s,Alignment=2,MarginV=20,OutlineColour=&H333333,BorderStyle=1,OutLine=0.2,Shadow=0'  %s",
                inputPath,
                String.valueOf(width),
                subtitlesPath,
                fontSize,
                outPath);

        new FfmpegTask((rc, output) -> onFfmpegFinished(rc, output)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command.split("  "));

        // Each statistics report is tied to this call's inputPath, so progress is measured against
        // this input's duration.
        Config.enableStatisticsCallback((statistics -> onStatistics(inputPath, statistics)));
        Config.enableLogCallback(message -> Log.d("AudioWow", "FFmpeg: " + message.getText()));
    }

    public void setListener(SubtitleBurnListener listener) {
        this.listener = listener;
    }

    public interface SubtitleBurnListener {
        void onSuccess();
        void onProgress(int progress);
        void onError(String error);
    }
}
