/*
 * Records device audio into a WAV, AAC or MP3 file and feeds the same PCM to a wave view. There
 * are two ways to start. startRecording begins device capture itself, while startAudioRecording
 * takes over from the background service, reusing its open file and carrying over its byte count.
 * Both run through initWriter, which picks or reuses the writer, and then startPcmCapture, which
 * installs the device listener that writes each chunk. stopRecord reports the stop, closes the
 * writer and resets the wave view and counters.
 */
package com.solvifen.recorder;

import android.app.Activity;
import android.content.Intent;

import com.torbelio.cameraview.size.Size;
import com.torbelio.record.R;
import com.torbelio.record.RecordConfig;
import com.solvifen.alaya.views.PcmSink;
import com.solvifen.io.encoder.AacOutput;
import com.solvifen.io.encoder.AudioOutput;
import com.solvifen.io.encoder.Mp3Output;
import com.solvifen.io.encoder.WavOutput;
import com.solvifen.util.CustomToast;
import com.solvifen.util.SpUtils;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.service.SWRecordService;

import java.io.IOException;

public class RecordAudioManager extends AbsRecorderManager {
    /**
     * Set by initWriter on each start. It is true when the take continues the service's recording.
     */
    public static boolean fromService = false;
    private String TAG2 = RecordAudioManager.class.getSimpleName();
    private PcmSink waveView;
    private long writtenBytes = 0L;
    private Thread recordThread;
    private AudioOutput audioWriter;

    public RecordAudioManager() {
    }

    /**
     * byUIRecord true shows the time progress and starts the device. False is the service
     * hand-over, which reuses the service file and does not start the device here. If no writer
     * opens, nothing is captured and false is returned.
     */
    private boolean startRecordInternal(boolean byUIRecord) {
        this.waveView.setShowTimeProgress(byUIRecord);
        this.waveView.setTimerListener(new RecordAudioManager.RecordTimerListener());
        boolean ret = this.initWriter(!byUIRecord);
        if (!ret) {
            return false;
        } else {
            this.startPcmCapture(byUIRecord);
            return true;
        }
    }

    private boolean initWriter(boolean serviceRecord) {
        fromService = serviceRecord;

        try {
            // An already open writer is kept, so a repeated start keeps writing to the same file
            // until stopRecord clears it.
            if (this.audioWriter == null) {
                // reuse the file already opened by the background service
                if (serviceRecord) {
                    this.audioWriter = SWRecordService.currentFile;
                }

                if (this.audioWriter == null) {
                    // The stored format defaults to 1, which gives WAV. A value of 0 picks AAC and
                    // any other value picks MP3.
                    if (SpUtils.getInt("key_audio_format", 1) == 1) {
                        this.audioWriter = new WavOutput();
                    } else if (SpUtils.getInt("key_audio_format", 1) == 0) {
                        this.audioWriter = new AacOutput(null);
                    } else {
                        this.audioWriter = new Mp3Output();
                    }

                    this.audioWriter.start(RecordConfig.getAppContext(), 2, 48000, this.channelMode);
                    // A new file is announced with size 0. closeWriter later reports its final
                    // size.
                    this.onFileSaved(this.audioWriter.getName(), 0L);
                }

                this.outputPath = this.audioWriter.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.audioWriter = null;
        }

        boolean ret = this.audioWriter != null;
        if (!ret) {
            CustomToast.showMessageRes(R.string.str_file_init_fail_tip);
        }

        return ret;
    }

    /**
     * The final byte count is reported before stop. If either call throws, audioWriter is still
     * cleared.
     */
    private void closeWriter() {
        if (this.audioWriter == null) {
            return;
        }

        try {
            this.onFileSaved(this.audioWriter.getName(), this.audioWriter.getBytesWritten());
            this.audioWriter.stop();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            this.audioWriter = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFileSaved(String name, long fileSize) {
    }

    @Override
    public boolean startAudioRecording() {
        boolean ret = true;
        if (SWRecordService.recordManager != null) {
            // Takes the byte count the service recorder returns on stopping, so the duration
            // continues from there instead of from zero.
            this.writtenBytes = SWRecordService.recordManager.stop(false);
            this.updateDuration(this.writtenBytes);
        }

        ret = this.startRecordInternal(false);
        return ret;
    }

    @Override
    public boolean startRecording(int videoRecordingBitrate, Size videoSize) {
        return this.startRecordInternal(true);
    }

    @Override
    public String getFilePath() {
        if (this.audioWriter != null) {
            // Refreshed only while a writer is open. After stopRecord, the last known path is
            // returned.
            this.outputPath = this.audioWriter.getPath();
        }

        return this.outputPath;
    }

    @Override
    public void stopRecord() {
        // The base stop reports to the callback before the writer is closed and its final size is
        // reported.
        super.stopRecord();
        this.closeWriter();
        this.writtenBytes = 0L;
        if (this.waveView != null) {
            this.waveView.reset();
        }

        if (this.recordThread != null) {
            this.recordThread.interrupt();
            this.recordThread = null;
        }

    }

    protected void startPcmCapture(boolean byUIRecord) {
        super.onStartRecord();
        if (this.waveView != null) {
            this.waveView.start(2, 48000);
        }

        if (byUIRecord) {
            // Only the UI path starts the device. The service path only shows the carried-over
            // duration on the wave view.
            RecordManager.getInstance().startRecord(false);
        } else if (this.waveView != null) {
            this.waveView.setDataTime(this.getDuration());
        }

        RecordManager.getInstance().setRecordListener(new RecordManager.RecordListener() {
            @Override
            public void onVolume(int leftVolume, int rightVolume) {
            }

            @Override
            public void onFinished() {
                // When the device signals the end, the take stops the same way as a user stop, and
                // the writer is closed.
                RecordAudioManager.this.stopRecord();
            }

            @Override
            public void onData(byte[] PCMData) {
                try {
                    // A chunk is dropped unless recording is on, a writer is open, a device name
                    // is set and the chunk is not empty. Nothing is written without a wave view,
                    // and only while its index is 0.
                    if (RecordAudioManager.recording && RecordAudioManager.this.audioWriter != null && !"".equals(SWRecordService.deviceName) && PCMData != null && PCMData.length > 0) {
                        if (RecordAudioManager.this.waveView != null && RecordAudioManager.this.waveView.getIndex() == 0) {
                            // The byte count grows before the write, so the duration counts a
                            // chunk even if writing it then throws. The exception is only printed,
                            // and the next chunk is still handled.
                            RecordAudioManager.this.writtenBytes += (long) PCMData.length;
                            RecordAudioManager.this.updateDuration(RecordAudioManager.this.writtenBytes);
                            RecordAudioManager.this.waveView.writePcm(PCMData);
                            RecordAudioManager.this.audioWriter.write(PCMData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void init(Activity context, RecordCallback recordeCallBack, PcmSink iawave) {
        super.init(context, recordeCallBack);
        this.waveView = iawave;
    }


    private class RecordTimerListener implements PcmSink.TimerListener {
        private RecordTimerListener() {
        }

        @Override
        public void onTick() {
            if (RecordAudioManager.this.callback != null) {
                RecordAudioManager.this.callback.onRecordTick(true);
            }

        }
    }
}
