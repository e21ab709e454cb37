/*
 * Records device audio into one file and registers that file when recording ends. start() sets the
 * shared state to START, starts the RecordManager device, opens an AudioOutput in the format saved
 * in preferences and installs a listener whose data callback appends each PCM buffer and counts
 * its bytes. stop() only sets the state to STOP and returns the count. The next data callback sees
 * STOP and calls stopRecord(), which closes the output, adds it through FileBeanManager and
 * renames it with an extension matching its format.
 */
package com.solvifen.service;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.audio.device.SwissRecordDevice;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.io.encoder.AacOutput;
import com.solvifen.io.encoder.AudioOutput;
import com.solvifen.io.encoder.Mp3Output;
import com.solvifen.io.encoder.WavOutput;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.util.LogUtils;
import com.solvifen.util.SpUtils;
import com.solvifen.swiss.device.DeviceController;

import java.io.File;
import java.io.IOException;

public class ServiceRecorderManager {
    public static final String TAG = "ServiceRecorderManager";
    private Context context;
    /**
     * Static, so every instance shares it; the data callback reads it to decide whether to keep
     * writing or to finish.
     */
    public static RecordState state = RecordState.STOP;

    public enum RecordState {
        START, STOP
    }

    private AudioOutput fileWriter;
    private OnCreateFileListener fileCreateListener;
    /**
     * Guarded by countLock because the data callback adds to it while stop() reads and clears it.
     */
    private long bytesWritten;
    private final Object countLock = new Object();
    /**
     * Read from preferences when the writer is created; stopRecord uses it for both the record's
     * AudioType and the file extension.
     */
    private int writerFormat = 1;
    private String contentType = "3D";
    private boolean fromService;

    /**
     * Null or empty buffers are skipped, and a failed write is only printed, so the count grows
     * only by bytes the writer accepted without throwing.
     */
    private void writePcm(byte[] buffer) {
        try {
            if (buffer != null && buffer.length > 0) {
                fileWriter.write(buffer);
                synchronized (countLock) {
                    bytesWritten += buffer.length;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startRecord() {
        LogUtils.error(TAG , "_startRecord: ");
        RecordManager.getInstance().startRecord(false);
        SwissRecordDevice.startTimestamp = SystemClock.elapsedRealtime();
        DeviceController.getInstance().setRecordStartTime(SwissRecordDevice.startTimestamp);
        // The writer is created before the listener is registered, so the first data callback
        // finds it. If creation fails, the device is stopped at once.
        createWriter(2, 48000, contentType);
        if (fileWriter == null && RecordManager.getInstance().isRecording()) RecordManager.getInstance().stopRecord();
        RecordManager.getInstance().setRecordListener(new RecordManager.RecordListener() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onVolume(int left, int right) {

            }

            @Override
            public void onData(byte[] buffer) {
                // An empty device name has the same effect as stop(): the file is finished.
                if (RecordState.START == state && fileWriter != null && !"".equals(SWRecordService.deviceName)) {
                    writePcm(buffer);
                } else {
                    // Later callbacks also land here; because stopRecord is synchronized and
                    // clears fileWriter, the file is finalized once.
                    stopRecord();
                }
            }
        });
    }

    private Thread workerThread;
    private synchronized void stopRecord() {
        // If the last stop() passed false, this block and the writer block below are skipped, so
        // the device keeps running and the file stays open.
        if (fromService && RecordManager.getInstance().isRecording()) RecordManager.getInstance().stopRecord();
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (fromService && fileWriter != null) {
            try {
                fileWriter.stop();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                String fileName = buildFileName(fileWriter.getPath());
                RecordConfig.AudioType audioType = RecordConfig.AudioType.fromValue(writerFormat);
                FileBean record = FileBeanManager.getInstance().addRecord(fileWriter.getPath(),
                        RecordConfig.getFrameSize(), audioType, CallStateManager.getInstance().callState);
                if (!TextUtils.isEmpty(fileName)) {
                    String value;
                    // Video records get .mp4 whatever the audio format.
                    if (record.isVideo()) {
                        value = fileName + ".mp4";
                    } else {
                        // The extension comes from the format the open writer was created with
                        // (1 wav, 2 mp3, otherwise aac).
                        if (writerFormat == 1) {
                            value = fileName + ".wav";
                        } else if (writerFormat == 2) {
                            value = fileName + ".mp3";
                        } else {
                            value = fileName + ".aac";
                        }
                   }
                    // Skipped when no name can be derived, so the record keeps the name addRecord
                    // gave it.
                    record = FileBeanManager.getInstance().renameRecord(record, value);
                }
                FileBeanManager.getInstance().save(record);
                fileWriter = null;
            }
        }
    }

    // Takes the file's base name and inserts '_' after its 8th character, keeping the first 14 characters.
    private String buildFileName(final String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        final int slashIndex = path.lastIndexOf(File.separator);
        final int dotIndex = path.lastIndexOf(".");
        if (slashIndex >= 0 && dotIndex >= 0) {
            final String value = path.substring(slashIndex + 1, dotIndex);
            // A base name of ABCDEFGHIJKLMN returns ABCDEFGH_IJKLMN; the base name needs at least
            // 14 characters, or substring throws.
            return value.substring(0, 8) + "_" + value.substring(8, 14);
        }
        return "";
    }

    private void createWriter(int channelCount, int sampleRate, String type) {
        try {
            // Drops the old reference without stopping it.
            if (fileWriter != null) fileWriter = null;
            // The default, 1, selects WAV; a value that maps to neither WAV nor MP3 falls through
            // to AAC.
            writerFormat = SpUtils.getInt("key_audio_format", 1);
            RecordConfig.AudioType audioType = RecordConfig.AudioType.fromValue(writerFormat);
            switch (audioType) {
                case TYPE_WAV:
                    fileWriter = new WavOutput();
                    break;
                case TYPE_MP3:
                    fileWriter = new Mp3Output();
                    break;
                default:
                    fileWriter = new AacOutput(null);
                    break;
            }
            fileWriter.start(this.context, channelCount, sampleRate, type);
            // The listener hears only about a writer whose start() succeeded.
            if (fileCreateListener != null) fileCreateListener.onFileCreated(fileWriter);
        } catch (Exception e) {
            e.printStackTrace();
            // A null writer makes startRecord stop the device and sends every data callback down
            // the stop path.
            fileWriter = null;
        }
    }

    /**
     * Empty when no writer is open, which is before start() or after stopRecord has finished the
     * file.
     */
    public String getFileName() {
        if (fileWriter != null) {
            return fileWriter.getName();
        }
        return "";
    }

    public String getFilePath() {
        if (fileWriter != null) {
            return fileWriter.getPath();
        }
        return "";
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnCreateFileListener(OnCreateFileListener fileCreateListener) {
        this.fileCreateListener = fileCreateListener;
    }

    public void start() {
        state = RecordState.START;
        startRecord();
    }

    /**
     * Returns the bytes counted since the previous stop() and resets the count to zero; the file
     * is finalized later, by the next data callback.
     */
    public long stop(boolean fromService) {
        this.fromService = fromService;
        state = RecordState.STOP;
        long result;
        synchronized (countLock) {
            result = bytesWritten;
            bytesWritten = 0;
        }
        return result;
    }

    /**
     * Called with each new writer right after it starts, before the data listener is installed.
     */
    public interface OnCreateFileListener {
        void onFileCreated(AudioOutput output);
    }
}
