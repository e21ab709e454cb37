/*
 * Adds file handling to the recording base. When a recording finishes, onRecordFileSaved stores a
 * record for the path once and renames it from the file's name. For MP4 files it also writes a
 * thumbnail on a background thread. It keeps the chosen video frame size and asks for confirmation
 * before leaving during a recording. Basic settings returned from another screen are applied to
 * the recorder as its accompaniment path, and again on resume while idle.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.torbelio.library.utils.SelectItemLists;
import com.solvifen.util.BitmapUtils;
import com.torbelio.voice.effects.MediaFileUtils;
import com.torbelio.voice.mobile.widget.dialog.ExitConfirmDialog;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.util.SpUtils;

/**
 * 全局录制activity基类
 */
public abstract class BaseRecordActivity extends AbsRecordActivity {
    public static final int REQUEST_RENAME = 3006;
    public static final int REQUEST_FIRST_WORK = 3007;
    protected String basicSettings = "";
    protected int displayRotation = 0;
    protected int videoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected RecordConfig.FrameSize videoFrameSize = RecordConfig.FrameSize.FRAME_16_9;
    //当前录制文件名称--当前录制的文件
    private String pendingFileName;
    //进行文件存储时，判断recordFilePath是否变化
    private String lastRecordPath = "";

    /**
     * Joins the first 8 characters and the next 6 with an underscore, so the name needs at least
     * 14 characters or substring throws. Example: "ABCDEFGHIJKLMN" becomes "ABCDEFGH_IJKLMN".
     */
    private String buildFileName(String suffixFileName) {
        return suffixFileName.substring(0, 8) + "_" + suffixFileName.substring(8, 14);
    }

    private void onStopConfirmed(View view) {
        requestRecordToggle(false);
    }

    /**
     * Adds a record for recordFilePath with the frame size, audio type and call state. A .mp4 path
     * marks it as video; any other is audio and gets the polled duration if above zero. Nothing is
     * saved when addRecord returns null.
     */
    private void saveRecordFile(String pendingName) {
        FileBean fileBean = FileBeanManager.getInstance().addRecord(recordFilePath, videoFrameSize, SelectItemLists.getAudioType(), CallStateManager.getInstance().callState);
        if (fileBean != null) {
            if (recordFilePath.endsWith(".mp4")) {
                fileBean.setVideo(true);
            } else {
                fileBean.setVideo(false);
                if (elapsedTime > 0) {
                    fileBean.setDuration(elapsedTime);
                }
            }
            if (!TextUtils.isEmpty(pendingName)) {
                // Extension by type: mp4 for video, then wav or mp3 by audio type, else aac.
                // Example: "ABCDEFGH_IJKLMN" with WAV audio becomes "ABCDEFGH_IJKLMN.wav", and the
                // record is renamed before saving.
                pendingName += fileBean.isVideo() ? ".mp4" : SelectItemLists.getAudioType() == RecordConfig.AudioType.TYPE_WAV ? ".wav" :
                        SelectItemLists.getAudioType() == RecordConfig.AudioType.TYPE_MP3 ? ".mp3" : ".aac";
                fileBean = FileBeanManager.getInstance().renameRecord(fileBean, pendingName);
            }
            FileBeanManager.getInstance().save(fileBean);
        }
    }

    @Override
    protected void onRecordFileSaved(final String recordPath) {
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        // A repeated call for the same path does nothing, so one file is not stored twice.
        if (lastRecordPath.equals(recordPath)) {
            return;
        }
        lastRecordPath = recordPath;
        pendingFileName = MediaFileUtils.getFileNameWithoutExtension(recordPath);
        saveRecordFile(buildFileName(pendingFileName));
        if (recordPath.endsWith(".mp4")) {
            //生成视频缩略图
            new Thread(() -> {
                // The thumbnail is 270 by 480; a null bitmap skips saving the image.
                Bitmap bitmap = BitmapUtils.getVideoThumbnail(recordPath, 270, 480);
                if (bitmap != null) {
                    BitmapUtils.saveBitmap(MediaFileUtils.createImagePath(recordPath), bitmap);
                }
            }).start();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        displayRotation = getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void exitActivity() {
        if (isRecording()) {
            // During a recording, leaving asks first. Confirming stops the recording through the
            // normal toggle and does not close the screen.
            ExitConfirmDialog.showExitConfirm(baseActivity, v -> onStopConfirmed(v));
        } else {
            super.exitActivity();
        }
    }

    protected void setVideoFrameSize(RecordConfig.FrameSize frame_size) {
        // Only 1:1 and 4:3 are kept. Any other value, null included, falls back to 16:9, which is
        // then saved under frame_size.
        if ((frame_size != RecordConfig.FrameSize.FRAME_1_1) && (frame_size != RecordConfig.FrameSize.FRAME_4_3)) {
            frame_size = RecordConfig.FrameSize.FRAME_16_9;
        }
        SpUtils.putInt("frame_size", frame_size.getValue());
        videoFrameSize = frame_size;
    }

    /**
     * @param connect 是否连上
     */
    @Override
    public void onDeviceChanged(String deviceName, boolean connect, int pos) {
        super.onDeviceChanged(deviceName, connect, pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_FIRST_WORK is handled whatever the result code: the first time only, the
        // first_work flag is stored and onFirstWorkStart runs. A successful REQUEST_RENAME returns
        // key_basic, which marks the settings applied when it is not empty and goes to the
        // recorder.
        if (REQUEST_FIRST_WORK == requestCode) {
            if (SpUtils.getBoolean("first_work", false) == false) {
                SpUtils.putBoolean("first_work", true);
                onFirstWorkStart();
            }
        } else if (Activity.RESULT_OK == resultCode && null != data) {
            if (REQUEST_RENAME == requestCode) {
                basicSettings = data.getStringExtra("key_basic");
                setBasicSettingsApplied(!TextUtils.isEmpty(basicSettings));
                if (recorder != null) {
                    recorder.setAccompanimentPath(basicSettings);
                }
            }
        }
    }

    protected abstract void setBasicSettingsApplied(boolean applied);

    protected void onFirstWorkStart() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the save that was waiting on storage permission, using the name kept by
        // onRecordFileSaved.
        if (requestCode == REQUEST_SAVE_PERMISSIONS) {
            saveRecordFile(buildFileName(pendingFileName));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the basic settings on resume, but never during a recording.
        if (recorder != null && (!TextUtils.isEmpty(basicSettings)) && (!isRecording())) {
            recorder.setAccompanimentPath(basicSettings);
        }
    }
}
