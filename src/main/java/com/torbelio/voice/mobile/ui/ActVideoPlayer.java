/*
 * Plays one recorded video handed in as a FileBean extra. It shows a seek bar, ten-second skip
 * taps and a subtitle line read from the record's SRT file, and offers rename, delete, share,
 * subtitle edit and export to the media store. onCreate calls initData to bind views, then
 * initViews to load the record and start playback. A SafeHandler reposts MSG_UPDATE_PROGRESS every
 * 20 ms while playing, and stop, finish and save results arrive as other message codes. The
 * position field is shared by the handler, seek bar, taps, pause and resume, and starting or
 * pausing playback switches connected device effects on or off.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.mackie.onyxgo.R;
import com.torbelio.library.percent.PercentRelativeLayout;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.BaseMode;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.PercentVal;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.TestRecordTimer;
import com.torbelio.subtitle.SrtUtils;
import com.torbelio.subtitle.SubtitleBurner;
import com.torbelio.subtitle.SubtitleModel;
import com.torbelio.voice.effects.MediaFileUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.AacController;
import com.torbelio.voice.mobile.widget.dialog.InputDialog;
import com.torbelio.voice.mobile.widget.dialog.LoadingDialog;
import com.torbelio.voice.mobile.widget.dialog.SelectDialog;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.core.capture.record.VideoHelper;
import com.solvifen.io.files.FileUtils;
import com.solvifen.io.files.MediaScanner;
import com.solvifen.storage.FileBeanManager;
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

public class ActVideoPlayer extends BaseActivity implements View.OnClickListener, AacController.ControlListener {
	private static final int MSG_UPDATE_PROGRESS = 0;
	private static final int MSG_PLAYBACK_STOPPED = 1;
	private static final int MSG_PLAYBACK_FINISHED = 2;
	private static final int MSG_SAVE_SUCCESS = 3;
	private static final int MSG_SAVE_FAILED = 4;
	/**
	 * This is both the polling period of the progress loop and the small step forward used when
	 * the player reports a position behind the seek bar.
	 */
	private static final int PROGRESS_INTERVAL_MS = 20;
	/**
	 * Seek bar range: progress p stands for p/1000 of the duration, e.g. 250 on a 40 000 ms clip
	 * is 10 000 ms.
	 */
	private static final int SEEK_MAX = 1000;

    private View rootView, topView, bottomView;
    private VideoView videoView;

	private ImageView playPauseButton;
	private AacController controller;
    private TextView fileNameText, exportText;
	private TextView progressText, durationText;
	private SeekBar progressBar;
	private TextView subtitleText;
	private View subtitleLayout;
	private int currentSubtitleIndex;
	private List<SubtitleModel> subtitles;
	private View loadingView;

    private int rotation;

	/**
	 * Stays -1 until the VideoView reports it; the handler and updateDuration fill it in lazily.
	 */
	private long duration = -1;
    private String filePath;
    private FileBean fileBean;
    private int frameSize;
    /**
     * Playback position in milliseconds, written by the progress loop, seek bar, skip taps and
     * pause, and read by startPlayback and onResume.
     */
    private int position = 0;
    /**
     * Records whether devocal mode was switched on for playback, so setDevocalEnabled changes
     * device state only once in each direction.
     */
    private boolean devocalMuted = false;

    /**
     * These two flags choose the result intent that exitActivity sets.
     */
    boolean deleted = false;
    boolean renamed = false;

    private SrtUtils subtitleHelper;
    /**
     * True between the start and end of a seek-bar drag, so the progress loop leaves the bar and
     * label alone while the user drags.
     */
    private boolean seeking = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new SafeHandler<ActVideoPlayer>(this) {
    	// Set to true when playback stops or finishes and nowhere set back to false; it is only
    	// checked together with a null videoView.
    	boolean completed = false;

		@Override
		public void handleMessage(android.os.Message msg, ActVideoPlayer actx) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				if (completed && videoView == null){
					return;
				}
				if (duration < 0) {
					duration = videoView.getDuration();
				}
				int curStream = videoView.getCurrentPosition();
				position = curStream;
				// Converts the bar back to milliseconds. If the player lags the bar, e.g. progress
				// 500 of a 60 000 ms clip gives 30 000 while the player says 29 900, position
				// becomes 30 020 (if within duration), so the bar does not jump back.
				int totalProgress = (int) (progressBar.getProgress() * (duration / 1000.0f));
				if (curStream < totalProgress) {
					if ((totalProgress + PROGRESS_INTERVAL_MS) <= duration) {
						position = totalProgress + PROGRESS_INTERVAL_MS;
					}
				}
				if (!seeking) {
					progressBar.setProgress((int) (position * 1.0 / duration * SEEK_MAX));
					progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
					updateSubtitleText(false);
				}
				// The loop keeps rescheduling itself; only the stop and finish cases end it by
				// removing pending update messages.
				actx.handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_INTERVAL_MS);
				break;
			case MSG_PLAYBACK_STOPPED:
				actx.handler.removeMessages(MSG_UPDATE_PROGRESS);
				completed = true;
				postPlayIcon(false);
				ProgressHelper.getInstance().dismiss(activity);
				break;
			case MSG_PLAYBACK_FINISHED:
				actx.handler.removeMessages(MSG_UPDATE_PROGRESS);
				completed = true;
				// Finishing rewinds the shared position so the next start begins at zero.
				position = 0;
				actx.progressBar.setProgress(0);
				actx.progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
				postPlayIcon(false);
				ProgressHelper.getInstance().dismiss(activity);
				break;
			case MSG_SAVE_SUCCESS:
				Toast.makeText(activity, getString(R.string.str_save_file_success), Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.GONE);
				break;
			case MSG_SAVE_FAILED:
				Toast.makeText(activity, getString(R.string.str_save_file_error), Toast.LENGTH_SHORT).show();
				loadingView.setVisibility(View.GONE);
				break;
			}

		}
	};

	/**
	 * Runs through videoView.post so the root, top and bottom views have been measured before
	 * applyVideoSize reads their heights.
	 */
	private void applyInitialVideoSize() {
		applyVideoSize(frameSize);
	}

    /**
     * Stores the duration on the record and label only when positive, since the VideoView may not
     * know it yet.
     */
    private void updateDuration() {
		duration = videoView.getDuration();
		if (duration > 0) {
			fileBean.setDuration(duration);
			durationText.setText(TimeFormatUtils.formatDurationMmSs(duration));
		}
	}

	/**
	 * Option 0 shares the raw recording, 1 shares the subtitle-burned mp4 (burning it first when
	 * missing), 2 shares the SRT file.
	 */
	private void onSendSelected(int selectPos, String selectMsg) {
		switch (selectPos) {
		case 0:
			shareFile(filePath);
			break;
		case 1:
			if (new File(fileBean.getMp4Path()).exists()) {
				shareFile(fileBean.getMp4Path());
				return;
			}
			ProgressHelper.getInstance().show(activity);
			LoadingDialog loading = new LoadingDialog();
			loading.init(activity);
			loading.show();
			SubtitleBurner burner = new SubtitleBurner(activity);
			burner.setListener(new SubtitleBurner.SubtitleBurnListener() {
				@Override
				public void onProgress(int progress) {
					// Progress and error callbacks are posted to the handler before touching the
					// dialog; onSuccess dismisses and shares directly.
					handler.post(() -> updateProgress(loading, progress));
				}

				private void updateProgress(final LoadingDialog dialog, final int progress) {
					dialog.setMessage(getString(R.string.composite_title)+" ("+progress+"%)");
				}

				@Override
				public void onError(String err) {
					handler.post(() -> {
						loading.dismiss();
						ProgressHelper.getInstance().dismiss(activity);
					});
				}

				@Override
				public void onSuccess() {
					loading.dismiss();
					ProgressHelper.getInstance().dismiss(activity);
					shareFile(fileBean.getMp4Path());
				}
			});
			// Burns the SRT onto the recording at its frame size and writes the mp4 path that
			// later share and export calls look for.
			burner.burnSubtitles(fileBean.getFilePath(), fileBean.getFrameSize(), fileBean.getSrtPath(), fileBean.getMp4Path());
			break;
		case 2:
			shareFile(fileBean.getSrtPath());
			break;
		default:
			break;
		}
	}

	private void updatePlayIcon(final boolean flag) {
		playPauseButton.setBackgroundResource(flag ? R.mipmap.play_icon_pause:R.mipmap.play_icon_play);
	}

	private void onPlaybackCompleted(MediaPlayer mp) {
        // Resetting the video path re-prepares the player at the start; the progress label is set
        // before position is zeroed, so it shows where playback ended.
        handler.sendEmptyMessageDelayed(MSG_PLAYBACK_FINISHED,PROGRESS_INTERVAL_MS);
        videoView.setVideoPath(filePath);
        if(this.duration>0){
            this.fileBean.setDuration(this.duration);
        }
        progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
        durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
        position = 0;
    }

	/**
	 * Any playback error shows a toast and closes the screen; returning true marks the error
	 * handled, so MediaPlayer does not go on to call the completion listener.
	 */
	private boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
		CustomToast.showMessageRes(R.string.str_file_falute_tip);
		exitActivity();
		return true;
	}

	/**
	 * Runs on a worker thread. The outcome is reported to the UI through the handler. The pending
	 * flag is cleared after a finished copy; a failed copy's entry is removed.
	 */
	private void copyToMediaStore(final String filePath) {
		Uri saveUri = MediaScanner.INSTANCE.insertVideo(activity, fileBean.getFileName());
		File file = new File(filePath);
		ContentValues values = new ContentValues();
		ContentResolver resolver = getContentResolver();
		try (OutputStream os = resolver.openOutputStream(saveUri);
				InputStream is = new FileInputStream(file)) {
			int len = 0;
			byte buffer[] = new byte[1024];
			// Copies in 1 KB chunks until read returns -1; a 0-byte read just loops again.
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
			handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_SAVE_FAILED);
			resolver.delete(saveUri, null, null);
			return;
		}
		// Setting is_pending to 0 makes the MediaStore entry visible to other apps; the catch
		// branch returns before reaching this.
		values.put("is_pending", 0);
		resolver.update(saveUri, values, null, null);
	}

    /**
     * Setting deleted makes exitActivity return the old path under "key_basic"; the toast and
     * analytics run after exitActivity is called.
     */
    private void deleteVideo(int selectPos, String selectMsg) {
        FileBeanManager.getInstance().deleteRecord(fileBean.getId());
        deleted = true;
        exitActivity();
		CustomToast.showMessage(getString(R.string.str_delete_success));
        AnalyticsEvents.reportVideoDelete(activity);
    }

	/**
	 * The new file keeps the directory and gets ".mp4" appended, e.g. /a/b/rec1.mp4 with input
	 * "take2" becomes /a/b/take2.mp4; if that file exists, a toast is shown and the dialog stays
	 * open.
	 */
	private void renameVideo(String modify, Dialog dialog) {
		int pos = fileBean.getFilePath().lastIndexOf("/");
		String newName = modify + ".mp4";
		String nePath = fileBean.getFilePath().substring(0, pos + 1) + newName;
		if (new File(nePath).exists()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.duplicate_naming),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// renameRecord returns the updated record, and reloadVideo then re-reads it by id and
		// switches the player to the new path at the same position.
		fileBean = FileBeanManager.getInstance().renameRecord(fileBean, newName);
		reloadVideo();
		fileNameText.setText(modify);
		renamed = true;
		dialog.dismiss();
		CustomToast.showMessage(getString(R.string.str_save_file_success));
		AnalyticsEvents.reportVideoRename(activity);
	}

	private void saveSubtitle(String modify, Dialog dialog) {
		saveSubtitleText(modify);
		dialog.dismiss();
	}

	/**
	 * Device effects are restored before pausing; the stop message then ends the progress loop,
	 * hides the progress indicator and swaps the icon.
	 */
	private void pausePlayback() {
		restoreRecordingEffects();
		if (videoView != null) {
			videoView.pause();
			position = videoView.getCurrentPosition();
		}
		handler.sendEmptyMessage(MSG_PLAYBACK_STOPPED);
	}

	/**
	 * Goes through runOnUiThread because it is reached from handler messages as well as click
	 * paths.
	 */
	private void postPlayIcon(boolean flag) {
		runOnUiThread(() -> updatePlayIcon(flag));
	}

    /**
     * Width, height and top margin are all fractions of screen width; FRAME_1_1 and unrotated 4:3
     * and 16:9 keep the 0.28 default margin.
     */
    private void applyVideoSize(int videoSize) {
		PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) videoView.getLayoutParams();
        float widthPercent = .0f, heightPercent = 1.33f, topMarginPercent = 0.28f;
        RecordConfig.FrameSize frameSize = RecordConfig.FrameSize.fromValue(videoSize);
		switch (frameSize) {
        case FRAME_1_1:
             widthPercent = 1.0f;
             heightPercent = 1.0f;
             break;
        case FRAME_4_3:
			// With a 90 or 270 degree rotation, the room between the bars is measured in root
			// widths. E.g. root 1080x2160, top 200, bottom 400 gives maxHeight about 1.444 and
			// topHeight about 0.185; 1.444 - 1.33 = 0.114 exceeds 0.15 - 0.185, so the margin is
			// 0.15.
			if(rotation==90 || rotation==270){
				float maxHeight = (float) (rootView.getHeight() - topView.getHeight() - bottomView.getHeight())/ rootView.getWidth();
				float topHeight = (float) topView.getHeight() / rootView.getWidth();
				if(maxHeight < 1.33f){
					 // When the room is under 1.33, height fills it and width shrinks to keep the
					 // 3:4 proportion, with the top bar's height as margin.
					 heightPercent = maxHeight;
					 widthPercent = maxHeight * 3/4;
					 topMarginPercent = topHeight;
					 break;
				}else{
					if(maxHeight - 1.33f > 0.15f-topHeight)
						topMarginPercent = 0.15f;
					else
						topMarginPercent = topHeight;
					widthPercent = 1.0f;
					heightPercent = 1.33f;
				}
			}else{
				widthPercent = 1.0f;
				heightPercent = 0.75f;
			}
             break;
        case FRAME_16_9:
			// Rotated 16:9 fills the room between the bars and derives width as 9/16 of it, e.g.
			// 1.444 gives about 0.8125.
			if(rotation==90 || rotation==270){
				heightPercent = (float) (rootView.getHeight() - topView.getHeight() - bottomView.getHeight())/ rootView.getWidth();
				topMarginPercent = (float) topView.getHeight() / rootView.getWidth();
				widthPercent = heightPercent * 9/16;
			}else{
				widthPercent = 1.0f;
				heightPercent = 0.5625f;
			}
            break;
        default:
            // An unknown frame size collapses the view to zero height and margin; width keeps its
            // 0 default.
            heightPercent = 0.0f;
            topMarginPercent = 0.0f;
            break;
        }
	    layoutParams.getPercentLayoutInfo().widthPercent = new PercentVal(widthPercent,BaseMode.BASE_SCREEN_WIDTH);
        layoutParams.getPercentLayoutInfo().heightPercent = new PercentVal(heightPercent,BaseMode.BASE_SCREEN_WIDTH);
	    layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(topMarginPercent,BaseMode.BASE_SCREEN_WIDTH);
        videoView.setLayoutParams(layoutParams);
		// The controller gets the same layout params object, so its tap area covers the same
		// bounds as the video.
		controller.setLayoutParams(layoutParams);
    }

    /**
     * Re-reads the record by id so a new path after rename is used; the current position is
     * captured before the path change and sought back to afterwards.
     */
    private void reloadVideo() {
		if(fileBean==null)
			return;
		fileBean = FileBeanManager.getInstance().findById(fileBean.getId());
		filePath = fileBean.getFilePath();
        position = videoView.getCurrentPosition();
        videoView.setVideoPath(filePath);
        seekVideo(position);
        // Listeners are re-attached on each reload.
        videoView.setOnCompletionListener(player -> onPlaybackCompleted(player));
        videoView.setOnErrorListener((player, what, extra) -> onPlaybackError(player, what, extra));
    }

    private void exportVideo() {
        // Export prefers an existing burned mp4, then burns one when an SRT exists, and otherwise
        // exports the raw recording.
        if (new File(fileBean.getMp4Path()).exists()) {
            exportToAlbum(fileBean.getMp4Path());
        } else if (new File(fileBean.getSrtPath()).exists()) {
            ProgressHelper.getInstance().show(activity);
            LoadingDialog loading = new LoadingDialog();
			loading.init(activity);
			loading.show();
            SubtitleBurner burner = new SubtitleBurner(activity);
            burner.setListener(new SubtitleBurner.SubtitleBurnListener() {
                @Override
                public void onProgress(int progress) {
                    handler.post(() -> updateProgress(loading, progress));
                }

                private void updateProgress(final LoadingDialog dialog, final int progress) {
					dialog.setMessage(getString(R.string.composite_title)+" ("+progress+"%)");
                }
                @Override
                public void onError(String err) {
                    handler.post(() -> {
                        loading.dismiss();
                        ProgressHelper.getInstance().dismiss(activity);
                    });
                    // Besides closing the dialogs, the failure message hides loadingView, which
                    // the export click made visible.
                    handler.sendEmptyMessage(MSG_SAVE_FAILED);
                }
                @Override
                public void onSuccess() {
					loading.dismiss();
                    ProgressHelper.getInstance().dismiss(activity);
                    exportToAlbum(fileBean.getMp4Path());
                }
            });
            burner.burnSubtitles(fileBean.getFilePath(), fileBean.getFrameSize(), fileBean.getSrtPath(), fileBean.getMp4Path());
        } else{
            exportToAlbum(fileBean.getFilePath());
        }
    }

	private void shareFile(String savePath) {
		File shareFile = new File(savePath);
		FileUtils.shareFile(activity, shareFile);
	}

    private void exportToAlbum(String saveFilePath) {
    	// Export only happens above Android Q; the copy runs on a new thread because it does
    	// blocking file I/O.
    	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
    		return;
        new Thread(() -> {
			copyToMediaStore(saveFilePath);
		}).start();
    }

    private void seekVideo(int i) {
    	videoView.seekTo(i);
	}

    private void setDevocalEnabled(boolean isOpen) {
		// Turning off sets DEVOCAL_OPEN on each connected device index 0 and 1; turning on
		// restores the saved devocal setting from SelectItemLists.
		if (!devocalMuted && !isOpen) {
			if(DeviceController.getInstance().isConnected(0))
				DeviceController.getInstance().setKaraokeMode(KaraokeMode.DEVOCAL_OPEN,0);
			if(DeviceController.getInstance().isConnected(1))
				DeviceController.getInstance().setKaraokeMode(KaraokeMode.DEVOCAL_OPEN,1);
			devocalMuted = true;
		}
		if (devocalMuted && isOpen) {
			SelectItemLists.setDevocalAll(SelectItemLists.isDevocal());
			devocalMuted = false;
		}
	}

	private void applyPlaybackEffects() {
		setDevocalEnabled(false);//消人声
		// Audio focus is requested through stateManager before each connected device gets the
		// playback value.
		stateManager.requestFocus(null);
		if(DeviceController.getInstance().isConnected(0))
			DeviceController.getInstance().setDeviceValue(0,0);
		if(DeviceController.getInstance().isConnected(1))
			DeviceController.getInstance().setDeviceValue(0,1);
	}

	private void restoreRecordingEffects() {
		// Undoes applyPlaybackEffects: gives focus back, restores each connected device's mode
		// value, then restores devocal; runs on every pause and in onDestroy.
		stateManager.abandonFocus();
		if(DeviceController.getInstance().isConnected(0))
			DeviceController.getInstance().setDeviceValue(SelectItemLists.getModeValue(1, 0),0);
		if(DeviceController.getInstance().isConnected(1))
			DeviceController.getInstance().setDeviceValue(SelectItemLists.getModeValue(1, 1), 1);
		setDevocalEnabled(true);
	}

	private void confirmDelete(){
		// The record is removed only from the dialog's callback.
		SelectDialog.showSelectDialog(activity, null, 2, 0, (i, s) -> deleteVideo(i, s));
	}

	private void showRenameDialog(){
		// The dialog is prefilled with the current file name; renameVideo handles the input.
		InputDialog.showRenameDialog(activity, getString(R.string.str_file_rename),
				MediaFileUtils.getFileNameOrEmpty(filePath),
				getString(R.string.str_please_input_new_name),
				(s, dialog) -> renameVideo(s, dialog),
				null);
	}

	private void showSubtitleEditDialog(){
		// The dialog is prefilled with the subtitle line now shown, and the result is written back
		// through saveSubtitle.
		InputDialog.showSubtitleEditDialog(activity, getString(R.string.edit_subtitle),
				subtitleText.getText().toString(),
				getString(R.string.str_modify_subtitle_hint),
				getString(R.string.str_modify_subtitle_hint),
				(s, dialog) -> saveSubtitle(s, dialog),
				null);
	}

    @Override
    public void initViews() {
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
    		exportText.setVisibility(View.VISIBLE);
    	}
        FileBean item = getIntent().getParcelableExtra("key_obj");
		this.fileBean = item;
		if (item != null) {
			filePath = fileBean.getFilePath();
			this.rotation = VideoHelper.getVideoRotation(filePath);
			frameSize = fileBean.getFrameSize();
			videoView.post(() -> applyInitialVideoSize());
			progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
            durationText.setText(TimeFormatUtils.formatDurationMmSs(fileBean.getDuration()));
            // The duration is read again after 300 ms, since the VideoView may not report it right
            // after the path is set.
            handler.postDelayed(()-> updateDuration(), 300);
		}
		fileNameText.setText(MediaFileUtils.getFileNameOrEmpty(filePath));
        reloadVideo();
        togglePlayback();
		progressBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the label follows the finger, e.g. 250 on a 40 000 ms clip
				// shows 10 000 ms; the actual seek waits for the touch to end.
				if (fromUser) {
					position = (int) (progress * duration / 1000L);
					progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
				}
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
				// The seek is skipped only when no drag was in progress and the videoView is
				// missing.
				if(!seeking&&videoView==null){
					return;
				}
				seeking = false;
				duration = videoView.getDuration();
				//位置=视频长度*进度条占比值
				position = (int) (duration * (progressBar.getProgress() * 1.0 / SEEK_MAX));
				seekVideo(position);
				// A playing video continues after the seek; a paused one stays paused.
				if (videoView.isPlaying()) {
					videoView.start();
				}
			}
		});
    }

	@Override
	public void initData() {
		// Binds every view and click target; this must run before initViews, which uses videoView,
		// exportText and the labels. The seek bar maximum is set here to SEEK_MAX.
		rootView = findViewById(R.id.ll_root);
		topView = findViewById(R.id.fl_top);
		bottomView = findViewById(R.id.fl_bottom);
		ViewUtils.findViewById(activity, R.id.fl_edit).setOnClickListener(this);
		ViewUtils.findViewById(activity, R.id.fl_delete).setOnClickListener(this);
		ViewUtils.findViewById(activity, R.id.fl_play_pause).setOnClickListener(this);
		ViewUtils.findViewById(activity, R.id.fl_send).setOnClickListener(this);
        subtitleLayout = ViewUtils.findViewById(activity, R.id.fl_subtitle);
		subtitleLayout.setOnClickListener(this);
		ViewUtils.findViewById(activity, R.id.fl_back).setOnClickListener(this);
		videoView = ViewUtils.findViewById(activity, R.id.videoView);
		playPauseButton = ViewUtils.findViewById(activity, R.id.play_pause_b);
		fileNameText = ViewUtils.findViewById(activity, R.id.tv_file_name);
		progressText = ViewUtils.findViewById(activity, R.id.tv_progress);
		durationText = ViewUtils.findViewById(activity, R.id.tv_duration);
		progressBar = ViewUtils.findViewById(activity, R.id.sb_play);
		progressBar.setMax(SEEK_MAX);
		subtitleText = findViewById(R.id.sub_text);
		subtitleText.setOnClickListener(this);
		controller = ViewUtils.findViewById(activity, R.id.aacController);
		controller.setControlListener(this);
		exportText = ViewUtils.findViewById(activity, R.id.export);
		exportText.setOnClickListener(this);
		loadingView = ViewUtils.findViewById(activity, R.id.create_filebean_loading);
	}

	@Override
	public void exitActivity() {
        // After a delete the old path goes back under "key_basic", after a rename under "key_obj";
        // if both happened, the later setResult call replaces the first.
        if (deleted)
            setResult(Activity.RESULT_OK, new Intent().putExtra("key_basic", filePath));
        if (renamed)
            setResult(Activity.RESULT_OK, new Intent().putExtra("key_obj", filePath));
        super.exitActivity();
    }

	@Override
	public void onCenterTap() {
		togglePlayback();
	}

	private void togglePlayback() {
		if (videoView.isPlaying()) {
			pausePlayback();
		} else {
			startPlayback();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fl_back:
			exitActivity();
			break;
		case R.id.fl_edit:
			if (videoView.isPlaying()) {
				pausePlayback();
			}
			showRenameDialog();
			break;
		case R.id.fl_delete:
			if (videoView.isPlaying()) {
				pausePlayback();
			}
			confirmDelete();
			break;
		case R.id.fl_send:
			AnalyticsEvents.reportVideoShare(activity);
			if (videoView.isPlaying()) {
				pausePlayback();
			}
			if (new File(fileBean.getSrtPath()).exists()) {
				SelectDialog.showSelectDialog(activity, getString(R.string.save_file), 15, -1, (i, s) -> onSendSelected(i, s));
			} else {
				shareFile(filePath);
			}
			break;
		case R.id.fl_play_pause:
			togglePlayback();
			break;
		case R.id.export:
			if(videoView.isPlaying()){
				pausePlayback();
			}
			loadingView.setVisibility(View.VISIBLE);
			exportVideo();
			break;
		case R.id.sub_text:
			if(TimeFormatUtils.isClickIntervalElapsed(800L)){
				if(videoView.isPlaying()){
					pausePlayback();
				}
				showSubtitleEditDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_video_player);
		initData();
		initViews();
		// The screen is fully set up, then finished at once if the test record timer is running.
		if (TestRecordTimer.getInstance().isRunning()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the progress loop, hides the progress indicator and restores device effects so
		// they do not stay in playback mode after the screen closes.
		super.onDestroy();
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		ProgressHelper.getInstance().dismiss(activity);
		restoreRecordingEffects();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			pausePlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The position is held at 1 ms or more before seeking, so a fresh or rewound clip seeks to
		// 1 rather than 0.
		if(position<=1){
			position = 1;
		}
		seekVideo(position);
	}

	private void startPlayback() {
		// Playback effects come first, then start, a seek back to any saved position, the progress
		// loop and the pause icon; the progress indicator shown here is dismissed by the stop and
		// finish messages.
		applyPlaybackEffects();
		ProgressHelper.getInstance().show(activity);
		videoView.start();
		if (position > 0) {
			seekVideo(position);
		}
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		postPlayIcon(true);
	}

	private void saveSubtitleText(String str) {
		subtitleText.setBackground(null);
		subtitleText.setText(str);
		// The cue at currentSubtitleIndex is edited in the cached list, and the whole list is
		// rewritten to the SRT path; the first argument is true when the record's recognition
		// language is 0.
		subtitles.get(currentSubtitleIndex).text = str;
		SrtUtils.writeSubtitles(fileBean.getRecognitionLanguage() == 0, fileBean.getSrtPath(), subtitles);
		FileBeanManager.getInstance().deleteVideoFile(fileBean.getId());
	}

	@Override
	public void onRightTap() {
		AnalyticsEvents.reportPlayFastForward(activity, "forward");
		// Skips ahead 10 s, and wraps to 0 past the end and pauses if playing, e.g. 55 000 on a 60
		// 000 ms clip becomes 0.
		position += 10 * 1000;
		if (position > duration) {
			position = 0;
		}
		seekVideo(position);
		if (videoView.isPlaying() && position == 0) {
			pausePlayback();
		}
		progressBar.setProgress((int) (position * 1.0 / duration * SEEK_MAX));
		progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
		updateSubtitleText(false);
	}

	@Override
	public void onLeftTap() {
		AnalyticsEvents.reportPlayFastForward(activity, "backward");
		// Steps back 10 s and stops at 0, e.g. 4 000 becomes 0.
		position -= 10 * 1000;
		if (position < 0) {
			position = 0;
		}
		seekVideo(position);
		progressBar.setProgress((int) (position * 1.0 / duration * SEEK_MAX));
		progressText.setText(TimeFormatUtils.formatDurationMmSs(position));
		updateSubtitleText(false);
	}

	/**
	 * Reads the SRT once and caches it, or again when load is true, then shows the cue whose
	 * bounds strictly enclose the player's current position.
	 */
	private void updateSubtitleText(boolean load) {
		if(fileBean==null)
			return;
		if (!new File(fileBean.getSrtPath()).exists()) {
			return;
		}
		if (load||subtitles==null) {
			subtitles = SrtUtils.readSubtitles(fileBean.getSrtPath());
		}
		if (subtitles == null) {
			return;
		}
		final int actualPosition = videoView.getCurrentPosition();
		for (SubtitleModel item : subtitles) {
			// Each cue checked before the match hides the text, so the line stays hidden when no
			// cue matches; currentSubtitleIndex changes only on a match.
			if (item.startMillis < actualPosition && item.endMillis > actualPosition) {
				subtitleText.setVisibility(View.VISIBLE);
				if (item.text.trim().equals("")) {
					// A blank cue is shown as a run of spaces rather than empty text.
					subtitleText.setText("          ");
				} else {
					subtitleText.setText(item.text);
				}
				currentSubtitleIndex = item.index;
				break;
			} else {
				subtitleText.setText("");
				subtitleText.setVisibility(View.GONE);
			}
		}
	}
}
