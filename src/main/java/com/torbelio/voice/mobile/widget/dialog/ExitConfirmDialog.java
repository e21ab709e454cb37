/*
 * Shows a two-button confirmation dialog asking whether to exit while recording; the cancel button
 * gets no listener, and the OK button runs the caller's listener.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.mackie.onyxgo.R;
import com.solvifen.util.ResourceUtils;

/**
 * 退出二次性确认
 */
public class ExitConfirmDialog
{
    public static void showExitConfirm(Activity activity, View.OnClickListener listener) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(ResourceUtils.getString(R.string.record_audio_recording_sure_to_exit)).
                setCancelButton(null, ResourceUtils.getString(R.string.cancel)).
                setConfirmButton(listener, ResourceUtils.getString(R.string.ok)).showDialog();
    }
}
