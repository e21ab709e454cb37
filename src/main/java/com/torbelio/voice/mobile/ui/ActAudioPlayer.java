/*
 * Plays one recorded audio file full screen, keeping a 0–1000 seek bar, an elapsed-time label, a
 * rotating disc image and up to two SRT subtitle lines in step with the player. onCreate binds
 * views in initData, then initViews reads the FileBean from the intent, builds a player in
 * loadAudioSource and starts it; the player reports back through onProgress and onComplete.
 * Position is held twice: seekProgress in permille for the bar and seekTo, playPosition in
 * milliseconds for labels and subtitle lookup. Starting playback mutes device monitors, sets
 * devocal mode and requests focus, and pausing undoes this. The screen can also rename, delete,
 * share or export the file and edit the shown subtitle line.
 */
package com.torbelio.voice.mobile.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.TestRecordTimer;
import com.torbelio.subtitle.SrtUtils;
import com.torbelio.subtitle.SubtitleModel;
import com.torbelio.voice.effects.MediaFileUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.AacController;
import com.torbelio.voice.mobile.widget.dialog.InputDialog;
import com.torbelio.voice.mobile.widget.dialog.SelectDialog;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.player.AudioPlayer;
import com.solvifen.player.impl.AacPlayer;
import com.solvifen.player.impl.NativePlayer;
import com.solvifen.player.impl.PlaybackCallback;
import com.solvifen.player.impl.StreamPlayer;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.io.files.MediaScanner;
import com.solvifen.io.files.FileUtils;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.sdk.os.SafeHandler;
import com.solvifen.swiss.settings.KaraokeMode;
import com.solvifen.util.CustomToast;
import com.solvifen.util.ProgressHelper;
import com.solvifen.util.TimeFormatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ActAudioPlayer extends BaseActivity implements View.OnClickListener, PlaybackCallback, AacController.ControlListener {
    private ImageView filmBackground;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView progressText;
    private TextView durationText;
    private TextView fileNameText;
    private View subtitleButton;
    private TextView subtitleText;
    private TextView secondSubtitleText;
    private AacController aacController;
    private TextView exportButton;
    private View loadingView;
    private FileBean fileBean;
    private String filePath = "";
    private AudioPlayer audioPlayer;
    /**
     * Position in seek-bar units, 0 to 1000 (permille of the duration), and the value handed to
     * the player's seekTo. It is kept when pausing so the next start resumes from the same bar
     * position.
     */
    private long seekProgress = 0;
    private boolean isPlaying = false;
    /**
     * Length in milliseconds, taken from the FileBean or from the player when the bean holds zero.
     * While it is zero, onProgress ignores every update.
     */
    private long duration = 0;
    /**
     * Current position in milliseconds, used for the elapsed-time label and to pick the subtitle
     * line shown.
     */
    private long playPosition = 0;
    /**
     * True while the user drags the seek bar. onProgress and onComplete then leave the bar alone
     * so the drag is not overwritten.
     */
    private boolean isTracking = false;
    /**
     * Set once devocal mode has been pushed to the connected devices, so setVocalDevicesOpen
     * applies and restores it only once per play/pause cycle.
     */
    boolean devocalApplied = false;
    private ObjectAnimator rotateAnimator;
    /**
     * Parsed lazily from the primary and alternate SRT paths on first display, and reread only
     * when refreshSubtitles is forced.
     */
    private List<SubtitleModel> subtitles;
    private List<SubtitleModel> secondSubtitles;
    private SrtUtils subtitleParser;
    /**
     * Index of the subtitle entry last shown in each line. saveSubtitleText uses it as a list
     * position when an edit is saved.
     */
    private int subtitleIndex;
    private int secondSubtitleIndex;

    /**
     * Message codes posted by exportToMediaStore to report the copy result.
     */
    private static final int MSG_SAVE_SUCCESS = 3;
    private static final int MSG_SAVE_ERROR = 4;

    /**
     * Hides the loading view and shows a toast for the export result. Any other message code is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new SafeHandler<ActAudioPlayer>(this) {

        @Override
        protected void handleMessage(Message msg, ActAudioPlayer act) {
            switch (msg.what) {
                case MSG_SAVE_ERROR:
                    Toast.makeText(baseActivity, getString(R.string.str_save_file_error), Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    break;
                case MSG_SAVE_SUCCESS:
                    Toast.makeText(baseActivity, getString(R.string.str_save_file_success), Toast.LENGTH_SHORT).show();
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void initViews() {
        // The export button is shown only above Android 10, matching the same check in
        // exportToMediaStore.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            exportButton.setVisibility(View.VISIBLE);
        }
        // Without this extra fileBean stays null, and loadAudioSource dereferences it, so the
        // intent must carry it.
        fileBean = getIntent().getParcelableExtra("key_obj");
        if (fileBean != null) {
            filePath = fileBean.getFilePath();
            progressText.setText(TimeFormatUtils.formatDurationMmSs(seekProgress));
            durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
        }
        fileNameText.setText(MediaFileUtils.getFileNameWithoutExtension(filePath));
        // The player is built and started before the bar's maximum is set. startPlayback sets the
        // bar to seekProgress, which is still 0 at this point.
        loadAudioSource();
        startPlayback();
        // The bar has 1000 steps, and a value p maps to p * duration / 1000 ms; for example, p 250
        // of a 200000 ms file is 50000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update here. The preview label is clamped to the duration, but
                // the player is not moved until the finger lifts.
                if (fromUser) {
                    seekProgress = progress;
                    long animProgress = (long) ((duration * 1.0 / 1000) * progress);

                    if (animProgress > duration) {
                        animProgress = duration;
                    }
                    progressText.setText(TimeFormatUtils.formatDurationMmSs(animProgress));
                    durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            // Seeks once on release instead of on every change, then recomputes playPosition from
            // the bar and refreshes subtitles for the new time.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                int progress = ActAudioPlayer.this.seekBar.getProgress();
                seekToProgress(progress);
                playPosition = (long) ((duration * 1.0 / 1000) * progress);
                refreshSubtitles(false);
            }
        });
    }

    @Override
    public void initData() {
        // initData must run before initViews, because initViews uses the views looked up here.
        ViewUtils.findViewById(baseActivity, R.id.fl_edit).setOnClickListener(this);
        ViewUtils.findViewById(baseActivity, R.id.fl_delete).setOnClickListener(this);
        ViewUtils.findViewById(baseActivity, R.id.fl_play_pause).setOnClickListener(this);
        ViewUtils.findViewById(baseActivity, R.id.fl_send).setOnClickListener(this);
        subtitleButton = ViewUtils.findViewById(baseActivity, R.id.fl_subtitle);
        subtitleButton.setOnClickListener(this);
        ViewUtils.findViewById(baseActivity, R.id.fl_back).setOnClickListener(this);

        filmBackground = ViewUtils.findViewById(baseActivity, R.id.film_background);
        playPauseButton = ViewUtils.findViewById(baseActivity, R.id.play_pause_b);
        seekBar = ViewUtils.findViewById(baseActivity, R.id.sb_play);
        progressText = ViewUtils.findViewById(baseActivity, R.id.tv_progress);
        durationText = ViewUtils.findViewById(baseActivity, R.id.tv_duration);
        fileNameText = ViewUtils.findViewById(baseActivity, R.id.tv_file_name);
        exportButton = ViewUtils.findViewById(baseActivity, R.id.export);
        exportButton.setOnClickListener(this);
        subtitleText = ViewUtils.findViewById(baseActivity, R.id.subtitle_text);
        subtitleText.setOnClickListener(this);
        secondSubtitleText = ViewUtils.findViewById(baseActivity, R.id.subtitle_text_1);
        secondSubtitleText.setOnClickListener(this);
        aacController = ViewUtils.findViewById(baseActivity, R.id.aacController);
        aacController.setControlListener(this);
        // Makes one full turn every 5 seconds and repeats indefinitely. setPlaying starts, pauses
        // and resumes it.
        rotateAnimator = ObjectAnimator.ofFloat(filmBackground, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(5000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingView = ViewUtils.findViewById(baseActivity, R.id.create_filebean_loading);
    }

    /**
     * Records the bar value so the next startPlayback resumes there, and forwards it to the player
     * when one exists.
     */
    public void seekToProgress(int progress) {
        seekProgress = progress;
        AudioPlayer player = audioPlayer;
        if (player != null) {
            player.seekTo(seekProgress);
        }
    }

    private void togglePlayback() {
        if (!isPlaying) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }


    @Override
    public void exitActivity() {
        super.exitActivity();
    }

    @Override
    public void onBackgroundBlueRecord() {
        super.onBackgroundBlueRecord();
        if (isPlaying) {
            pausePlayback();
        }
    }

    @Override
    public void onCenterTap() {
        togglePlayback();
    }

    /**
     * Called by the player with a position in milliseconds, and keeps the bar moving forward only.
     * If the reported time lags the bar, playPosition is lifted to the bar's time plus
     * NativePlayer.PROGRESS_INTERVAL_MS when that stays within the duration. For example, a report
     * of 99000 ms on a 200000 ms file whose bar is at 500 (100000 ms) becomes 100000 plus the
     * interval.
     */
    @Override
    public void onProgress(long progress) {
        if (!isPlaying) {
            return;
        }

        if (duration <= 0) {
            return;
        }
        playPosition = progress;

        // Converts the bar value back to milliseconds.
        long progressMs = (int) (seekBar.getProgress() * (duration / 1000f));

        // Keep the reported position from lagging behind the seek bar position
        if (playPosition < progressMs) {
            if ((progressMs + NativePlayer.PROGRESS_INTERVAL_MS) <= duration) {
                playPosition = progressMs + NativePlayer.PROGRESS_INTERVAL_MS;
            }
        }
        if (playPosition > duration) {
            playPosition = duration;
        }

        // Converts back to permille; for example, 110000 ms of 200000 ms gives 550.
        long pro = (long) ((playPosition * 1.0 / duration) * 1000);


        if (!isTracking) {
            //程序拖动进度条
            if (pro < seekBar.getProgress()) {
                return;
            }
            seekBar.setProgress((int) pro);
            seekProgress = (int) pro;
            // The label and subtitle update runs through the main handler.
            ViewUtils.getMainHandler().post(() -> refreshProgressText());
        }
    }

    @Override
    public void onComplete() {
        setPlaying(false);
        ViewUtils.getMainHandler().post(() -> resumeAudioSession());
        seekProgress = 0;
        playPosition = 0;
        if (!isTracking) {
            ViewUtils.getMainHandler().post(() -> refreshTimeAfterSeek());
        }
    }

    /**
     * Looks up the line for playPosition in both subtitle files. forceUpdate rereads the files
     * first.
     */
    private void refreshSubtitles(boolean forceUpdate) {
        loadSubtitleLine(forceUpdate, fileBean.getSrtPath(), subtitleText, true);
        loadSubtitleLine(forceUpdate, fileBean.getAltSrtPath(), secondSubtitleText, false);
    }

    private void refreshTimeAfterSeek() {
        progressText.setText(TimeFormatUtils.formatDurationMmSs(playPosition));
        durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
        seekBar.setProgress(0);
    }

    private void refreshProgressText() {
        refreshSubtitles(false);
        progressText.setText(TimeFormatUtils.formatDurationMmSs(playPosition));
        durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
    }

    /**
     * Shows the first entry whose range strictly contains playPosition, so a time exactly on a
     * start or end boundary matches nothing. Each non-matching entry checked before the match
     * blanks and hides the view, so with no match the view ends hidden. An empty list, or a
     * missing file, leaves the view unchanged.
     */
    private void loadSubtitleLine(boolean forceUpdate, String path, TextView target, boolean isCurrentFile) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (isCurrentFile) {
            if (forceUpdate || subtitles == null) {
                subtitles = SrtUtils.readSubtitles(path);
            }
        } else {
            if (forceUpdate || secondSubtitles == null) {
                secondSubtitles = SrtUtils.readSubtitles(path);
            }
        }
        int curProgress = (int) playPosition;
        List<SubtitleModel> modelList = isCurrentFile ? subtitles : secondSubtitles;

        if (modelList == null) {
            return;
        }
        for (SubtitleModel model : modelList) {
            if (model.startMillis < curProgress && model.endMillis > curProgress) {
                target.setVisibility(View.VISIBLE);
                if (model.text.trim().equals("")) {
                    target.setText("          ");
                } else {
                    target.setText(model.text);
                }
                if (isCurrentFile) {
                    // Stores model.index, not the loop position; saveSubtitleText later uses it as
                    // a list position.
                    subtitleIndex = model.index;
                } else {
                    secondSubtitleIndex = model.index;
                }
                break;
            }
            target.setText("");
            target.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Actions that open a dialog or export pause first, which also restores device monitor and
        // devocal settings.
        switch (v.getId()) {
            case R.id.export:
                if (isPlaying) {
                    pausePlayback();
                }
                loadingView.setVisibility(View.VISIBLE);
                exportToMediaStore();
                break;
            case R.id.fl_back:
                exitActivity();
                break;
            case R.id.fl_delete:
                if (isPlaying) {
                    pausePlayback();
                }
                confirmDelete();
                break;
            case R.id.fl_edit:
                if (isPlaying) {
                    pausePlayback();
                }
                showRenameDialog();
                break;
            case R.id.fl_play_pause:
                togglePlayback();
                break;
            case R.id.fl_send:
                AnalyticsEvents.reportAudioShare(baseActivity);
                if (isPlaying) {
                    pausePlayback();
                }
                // With no primary SRT file the audio is shared directly. Otherwise a choice dialog
                // routes to onSaveChoice, its variant picked by whether the alternate SRT exists.
                File file1 = new File(fileBean.getSrtPath());
                if (!file1.exists()) {
                    shareFile(filePath);
                    return;
                }
                if (new File(fileBean.getAltSrtPath()).exists()) {
                    SelectDialog.showSelectDialog(baseActivity, getString(R.string.save_file), 16, -1, (type, msg) -> onSaveChoice(type, msg));
                } else {
                    SelectDialog.showSelectDialog(baseActivity, getString(R.string.save_file), 14, -1, (type, msg) -> onSaveChoice(type, msg));
                }
                break;
            case R.id.subtitle_text:
                // Taps within 800 ms of the last accepted click are ignored.
                if (TimeFormatUtils.isClickIntervalElapsed(800)) {
                    if (isPlaying) {
                        pausePlayback();
                    }
                    showSubtitleEditDialog(true);
                }
                break;
            case R.id.subtitle_text_1:
                if (TimeFormatUtils.isClickIntervalElapsed(800)) {
                    if (isPlaying) {
                        pausePlayback();
                    }
                    showSubtitleEditDialog(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefills the dialog with the text currently shown in the chosen line; the confirmed text
     * goes to applySubtitleEdit.
     */
    private void showSubtitleEditDialog(boolean isCurrentFile) {
        String subtitle = isCurrentFile ? this.subtitleText.getText().toString() : this.secondSubtitleText.getText().toString();
        InputDialog.showSubtitleEditDialog(baseActivity, getString(R.string.edit_subtitle), subtitle,
                getString(R.string.str_modify_subtitle_hint),
                getString(R.string.str_modify_subtitle_hint),
                (msg, dialog1) -> applySubtitleEdit(isCurrentFile, msg, dialog1),
                null);
    }

    private void applySubtitleEdit(boolean isCurrentFile, String msg, Dialog dialog1) {
        if (isCurrentFile) {
            saveSubtitleText(msg, subtitleText, subtitles, subtitleIndex, fileBean.getSrtPath());
        } else {
            saveSubtitleText(msg, secondSubtitleText, secondSubtitles, secondSubtitleIndex, fileBean.getAltSrtPath());
        }
        dialog1.dismiss();
    }

    private void showRenameDialog() {
        InputDialog.showRenameDialog(baseActivity, getString(R.string.str_file_rename), MediaFileUtils.getFileNameWithoutExtension(filePath),
                getString(R.string.str_please_input_new_name),
                (msg, dia) -> renameFile(msg, dia), null);
    }

    /**
     * Keeps the old directory and extension (.wav, .mp3, otherwise .aac); for example, /rec/a.mp3
     * renamed to b becomes /rec/b.mp3. An existing target only shows a toast and leaves the dialog
     * open. Otherwise the record is renamed and the player rebuilt for the new path.
     */
    private void renameFile(String msg, Dialog dia) {
        String suffix = "";
        if (fileBean.getFilePath().endsWith(".wav")) {
            suffix = ".wav";
        } else if (fileBean.getFilePath().endsWith(".mp3")) {
            suffix = ".mp3";
        } else {
            suffix = ".aac";
        }
        int index = fileBean.getFilePath().lastIndexOf("/");
        String last = fileBean.getFilePath().substring(0, index + 1);
        String outPath = last + msg + suffix;
        if (new File(outPath).exists()) {
            Toast.makeText(baseActivity, baseActivity.getResources().getString(R.string.duplicate_naming), Toast.LENGTH_SHORT).show();
            return;
        }
        fileBean = FileBeanManager.getInstance().renameRecord(fileBean, msg + suffix);
        // loadAudioSource rereads the record by id and releases the old player, so the new path is
        // used from here on.
        loadAudioSource();
        fileNameText.setText(msg);
        dia.dismiss();
        CustomToast.showMessage(getString(R.string.str_save_file_success));
        AnalyticsEvents.reportAudioRename(baseActivity);
    }

    private void confirmDelete() {
        SelectDialog.showSelectDialog(baseActivity, null, 2, 0,
                (selectPosition, selectMsg) -> deleteCurrentFile(selectPosition, selectMsg));
    }


    /**
     * Ignores both dialog arguments, removes the record by id and leaves the screen before showing
     * the toast.
     */
    private void deleteCurrentFile(int selectPosition, String names) {
        FileBeanManager.getInstance().deleteRecord(fileBean.getId());
        exitActivity();
        CustomToast.showMessage(getString(R.string.str_delete_success));
        AnalyticsEvents.reportAudioDelete(baseActivity);
    }

    // Turns the devocal mode on the connected devices on while playing and restores the saved setting afterwards
    private void setVocalDevicesOpen(boolean open) {
        // Devocal is applied only when not already applied, to each connected device in slots 0
        // and 1.
        if (!devocalApplied && !open) {
            if (DeviceController.getInstance().isConnected(0)) {
                DeviceController.getInstance().setKaraokeMode(KaraokeMode.DEVOCAL_OPEN, 0);
            }
            if (DeviceController.getInstance().isConnected(1)) {
                DeviceController.getInstance().setKaraokeMode(KaraokeMode.DEVOCAL_OPEN, 1);
            }
            devocalApplied = true;
        }
        // Restoring rewrites the stored devocal choice to all devices and clears the flag, so a
        // second restore does nothing.
        if (devocalApplied && open) {
            SelectItemLists.setDevocalAll(SelectItemLists.isDevocal());
            devocalApplied = false;
        }
    }

    /**
     * Runs when playback starts. It shows a progress indicator, sets devocal, requests focus and
     * sets monitor volume to 0 on each connected device; resumeAudioSession reverses each step.
     */
    private void pauseAudioSession() {
        ProgressHelper.getInstance().show(baseActivity);
        setVocalDevicesOpen(false);
        stateManager.requestFocus(null);
        if (DeviceController.getInstance().isConnected(0)) {
            DeviceController.getInstance().setMonitorVolume(0, 0);
        }
        if (DeviceController.getInstance().isConnected(1)) {
            DeviceController.getInstance().setMonitorVolume(0, 1);
        }
    }

    /**
     * Runs on pause, completion and destroy, restoring each connected device's monitor volume from
     * the SelectItemLists mode values. The devocal restore happens only once because of
     * devocalApplied.
     */
    private void resumeAudioSession() {
        ProgressHelper.getInstance().dismiss(baseActivity);
        stateManager.abandonFocus();
        if (DeviceController.getInstance().isConnected(0)) {
            DeviceController.getInstance().setMonitorVolume(SelectItemLists.getModeValue(1, 0), 0);
        }
        if (DeviceController.getInstance().isConnected(1)) {
            DeviceController.getInstance().setMonitorVolume(SelectItemLists.getModeValue(1, 1), 1);
        }
        setVocalDevicesOpen(true);
    }

    /**
     * Copies the recording into a new MediaStore audio entry on the calling thread, in 1 KB
     * chunks. The MIME type follows the record's file type: AAC, WAV, otherwise MPEG. On an
     * IOException the entry is deleted and an error message posted; on success a success message
     * is posted before the entry is updated.
     */
    private void exportToMediaStore() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return;
        }
        String minetype = fileBean.getFileType() == RecordConfig.AudioType.TYPE_AAC.getValue() ? "audio/aac" : fileBean.getFileType() == RecordConfig.AudioType.TYPE_WAV.getValue() ? "audio/wav" : "audio/mpeg";
        Uri uri = MediaScanner.INSTANCE.createAudioUri(baseActivity, fileBean.getFileName(), minetype);
        File file = new File(fileBean.getFilePath());
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        try (OutputStream os = resolver.openOutputStream(uri);
             InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();
            handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
        } catch (IOException e) {
            handler.sendEmptyMessage(MSG_SAVE_ERROR);
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return;
        }
        // IS_PENDING is cleared once the copy has finished.
        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
    }

    /**
     * Keeps the animator, isPlaying and the icon in step. An animator that was paused stays
     * started, so it is resumed rather than restarted from 0 degrees.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            if (rotateAnimator.isStarted()) {
                rotateAnimator.resume();
            } else {
                rotateAnimator.start();
            }
        } else {
            rotateAnimator.pause();
        }

        isPlaying = playing;
        ViewUtils.getMainHandler().post(() -> updatePlayIcon(playing));
    }

    private void updatePlayIcon(boolean playing) {
        playPauseButton.setBackgroundResource(playing ? R.mipmap.play_icon_pause : R.mipmap.play_icon_play);
    }

    /**
     * Releases any previous player and rereads the record by id, so a rename is picked up. The
     * player is chosen by extension: .wav uses StreamPlayer, .mp3 uses NativePlayer, and anything
     * else uses AacPlayer with the stored duration. A zero stored duration is replaced by the
     * player's and written back to the bean, then the new player is seeked to seekProgress.
     */
    private void loadAudioSource() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        fileBean = FileBeanManager.getInstance().findById(fileBean.getId());
        filePath = fileBean.getFilePath();
        if (fileBean.getFilePath().endsWith(".wav")) {
            audioPlayer = new StreamPlayer(filePath);
        } else if (fileBean.getFilePath().endsWith(".mp3")) {
            audioPlayer = new NativePlayer(filePath);
        } else {
            audioPlayer = new AacPlayer(filePath, fileBean.getDuration());
        }
        duration = fileBean.getDuration();
        if (duration == 0) {
            duration = audioPlayer.getDuration();
        }
        fileBean.setDuration(duration);
        audioPlayer.setCallback(this);
        audioPlayer.seekTo(seekProgress);
    }

    private void shareFile(String path) {
        if (!new File(path).exists()) {
            return;
        }
        File file = new File(path);
        FileUtils.shareFile(baseActivity, file);
    }

    /**
     * Updates the visible text, the in-memory entry at currentIndex and the SRT file. A recordMode
     * of 0 is passed to the writer as solo.
     */
    private void saveSubtitleText(String msg, TextView showText, List<SubtitleModel> changeList, int currentIndex, String changePath) {
        showText.setBackground(null);
        showText.setText(msg);
        changeList.get(currentIndex).text = msg;
        boolean isSolo = fileBean.getRecordMode() == 0;
        SrtUtils.writeSubtitles(isSolo, changePath, changeList);
    }

    /**
     * Device setup and the playing state happen even when no player exists. Otherwise the bar and
     * player are synced to seekProgress before starting.
     */
    private void startPlayback() {
        pauseAudioSession();
        setPlaying(true);
        if (audioPlayer == null) {
            return;
        }
        seekBar.setProgress((int) seekProgress);
        audioPlayer.seekTo(seekProgress);
        if (audioPlayer != null) {
            audioPlayer.start();
        }
    }

    /**
     * Takes seekProgress from the bar so a later startPlayback resumes where the bar stands.
     */
    private void pausePlayback() {
        resumeAudioSession();
        setPlaying(false);
        seekProgress = seekBar.getProgress();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Choice 0 shares the audio, 1 both subtitle files, and 2 only the alternate one. shareFile
     * skips any path that does not exist.
     */
    private void onSaveChoice(int pos, String msg) {
        switch (pos) {
            case 0:
                shareFile(filePath);
                break;
            case 1:
                shareFile(fileBean.getSrtPath());
                shareFile(fileBean.getAltSrtPath());
                break;
            case 2:
                shareFile(fileBean.getAltSrtPath());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_audio_player);
        initData();
        initViews();
        if (TestRecordTimer.getInstance().isRunning()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioPlayer != null) {
            audioPlayer.release();
        }
        resumeAudioSession();
        rotateAnimator.end();
        rotateAnimator = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onRightTap() {
        AnalyticsEvents.reportPlayFastForward(baseActivity, "forward");
        double value = seekProgress;
        long total = duration;
        long progress = (int) (value + 1000.0 / total * 10000.0);
        seekProgress = progress;
        playPosition = progress * total / 1000L;
        if (playPosition > total) {
            playPosition = total;
        }

        if (progress > 1000) {
            seekProgress = 1000;
        }
        audioPlayer.seekTo(seekProgress);
        seekBar.setProgress((int) seekProgress);
        ViewUtils.getMainHandler().post(() -> resetPlayerUi());
    }

    @Override
    public void onLeftTap() {
        AnalyticsEvents.reportPlayFastForward(baseActivity, "backward");
        double value = seekProgress;
        long total = duration;
        long progress = (int) (value - 1000.0 / total * 10000.0);
        seekProgress = progress;
        playPosition = total * progress / 1000L;
        if (playPosition < 0) {
            playPosition = 0;
        }
        if (progress < 0) {
            seekProgress = 0;
        }
        audioPlayer.seekTo(seekProgress);
        seekBar.setProgress((int) seekProgress);
        ViewUtils.getMainHandler().post(() -> resetPlaybackViews());
    }

    /**
     * Clears any background left by subtitle editing, then redraws the subtitles and the elapsed
     * label for the new playPosition.
     */
    private void resetPlaybackViews() {
        subtitleText.setBackground(null);
        secondSubtitleText.setBackground(null);
        refreshSubtitles(false);
        progressText.setText(TimeFormatUtils.formatDurationMmSs(playPosition));
    }

    /**
     * Does the same as resetPlaybackViews, and is used after a forward jump.
     */
    private void resetPlayerUi() {
        subtitleText.setBackground(null);
        secondSubtitleText.setBackground(null);
        refreshSubtitles(false);
        progressText.setText(TimeFormatUtils.formatDurationMmSs(playPosition));
    }
}
