/*
 * Common base for the app's screens. onCreate wires device lock, rate and signal callbacks to
 * static listeners that any screen can set, and creates an audio focus manager. onPause pauses
 * both device channels and onResume unpauses them, each also reporting analytics. onResume also
 * deletes records whose file is gone and registers the screen for call-state events. getResources
 * pins the font scale to 1, and the class also offers permission checks, tip dialogs shown only
 * from the top screen, and a lazily built ViewHelper.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.StatusBarHelper;
import com.torbelio.voice.common.utils.PermissionUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.torbelio.voice.mobile.widget.ViewHelper;
import com.torbelio.voice.mobile.widget.dialog.CommonDialog;
import com.solvifen.ABSActivity;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.util.SystemUtils;
import com.solvifen.recorder.AudioFocusManager;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.listener.LockListener;
import com.solvifen.swiss.core.listener.ModeListener;
import com.solvifen.swiss.core.listener.RateListener;
import com.solvifen.swiss.core.listener.SignalListener;

import java.io.File;
import java.util.List;

/**
 * 全局基类
 */
public abstract class BaseActivity extends ABSActivity implements CallStateManager.CallStateListener {
    /**
     * Request codes for permission prompts; subclasses match them in onRequestPermissionsResult.
     */
    public final static int REQUEST_BASE_PERMISSIONS = 0x54B;

    static final int REQUEST_SAVE_PERMISSIONS = 0xBC0;
    static final int REQUEST_VIDEO_PERMISSIONS = 0xBC1;

    static final int REQUEST_AUDIO_PERMISSIONS = 0xBC2;
    static final int REQUEST_RECORD_PERMISSIONS = 0xBC3;
    static final int REQUEST_RESERVED_PERMISSIONS = 0xBC4;
    /**
     * isCurrentActivity returns true only for this exact class name.
     */
    private static final String RECORD_ACTIVITY_NAME = "com.torbelio.voice.mobile.ui.RecordActivity";

    /**
     * Static, so one listener serves every screen. The callbacks set in onCreate read these at
     * call time, and a null listener drops the event.
     */
    private static SignalListener effectListener;
    private static RateListener reverberListener;
    private static LockListener devocalListener;

    public View rootContent;
    public BaseActivity baseActivity;
    public String className = "BaseActivity";
    public AudioFocusManager stateManager;
    protected ModeListener videoStatusListener;
    protected ModeListener audioStatusListener;
    private View wrappedView;
    private ViewHelper viewHelper;

    public static void setDevocalListener(LockListener onDevocalListener) {
        devocalListener = onDevocalListener;
    }

    public static void setEffectListener(SignalListener listener) {
        effectListener = listener;
    }

    public static void setReverbListener(RateListener listener) {
        reverberListener = listener;
    }

    @Override
    public boolean isCurrentActivity(String className) {
        return RECORD_ACTIVITY_NAME.equals(className);
    }

    @Override
    public void setRecording(boolean checkPermission) {
        // Opens the record screen, passing the flag as the auto_record extra that
        // AbsRecordActivity reads in initViews and onNewIntent.
        Intent intent = new Intent(baseActivity, RecordActivity.class);
        intent.putExtra("auto_record", checkPermission);
        startActivity(intent);
    }

    /**
     * @param connect 是否连上
     */
    @Override
    public void onDeviceChanged(String deviceName, boolean connect, int pos) {
        // On disconnect, only slot 0 reloads its device name. On connect, a named device loads its
        // saved settings, and when the app is in the background its channel is unpaused.
        if (!connect) {
            if (pos == 0) {
                SelectItemLists.loadDeviceName(0);
            }
        } else {
            if (!TextUtils.isEmpty(deviceName)) {
                SelectItemLists.loadDeviceSettings(pos);
            }
            if (!SystemUtils.isAppInForeground(baseActivity)) {
                DeviceController.getInstance().setChannelPaused(false, pos);
            }
        }
    }

    @Override
    public Resources getResources() {
        // Forces fontScale to 1 so text ignores the system font size. On API 17+ the resources
        // come from a configuration context and scaledDensity is set to density; older versions
        // update the configuration in place. Example: fontScale 1.3 and density 3.0 give
        // scaledDensity 3.0, so sp text renders like dp.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics displaymetrics = res.getDisplayMetrics();
        if (config.fontScale != 1) {
            config.fontScale = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Context configurationContext = createConfigurationContext(config);
                res = configurationContext.getResources();
                displaymetrics.scaledDensity = (displaymetrics.density * config.fontScale);
            } else {
                res.updateConfiguration(config, displaymetrics);
            }
        }
        return res;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void showUsableSpaceTip(String content) {
        // Shows the tip only when this screen is the top activity, so screens behind it do not
        // raise dialogs.
        if (SystemUtils.isTopActivity(this)) {
            CommonDialog.showMessage(baseActivity, content);
        }
    }

    @Override
    public void showBatteryTip(String content) {
        if (SystemUtils.isTopActivity(this)) {
            CommonDialog.showMessage(baseActivity, content);
        }
    }

    @Override
    public void onSocketConnectFailed() {
        if (SystemUtils.isTopActivity(baseActivity)) {
            CommonDialog.showMessage(baseActivity, getString(R.string.str_bluetooth_socket_error));
            AnalyticsEvents.reportBluetoothSocketError(baseActivity);
        }
    }

    /**
     * Chooses the permission set by API level, with S taking precedence over Q. Returns true when
     * all are held; otherwise it requests them under REQUEST_BASE_PERMISSIONS and returns false.
     */
    public boolean checkPermissions(Activity activity) {
        String[] permissions = PermissionUtils.BASE_PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = PermissionUtils.BASE_PERMISSIONS_Q;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = PermissionUtils.BASE_PERMISSIONS_S;
        }
        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.checkOp(AppOpsManager.OPSTR_CAMERA, activity.getApplicationInfo().uid, activity.getPackageName());
        appOpsManager.checkOp(AppOpsManager.OPSTR_RECORD_AUDIO, activity.getApplicationInfo().uid, activity.getPackageName());
        appOpsManager.checkOp(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName());
        appOpsManager.checkOp(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName());

        if (PermissionUtils.hasPermissions(activity, permissions)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_BASE_PERMISSIONS);
            return false;
        }
    }

    public ViewHelper getViewHelper() {
        // Built on the first call around the first child of the content view, then reused. The
        // content view must already be set, since findContentView casts the content root and reads
        // child 0.
        if (wrappedView == null) {
            wrappedView = findContentView();
            viewHelper = new ViewHelper(baseActivity, wrappedView);
        }

        return viewHelper;
    }

    protected View findContentView() {
        if (rootContent == null) {
            rootContent = findViewById(android.R.id.content);
        }
        return ((ViewGroup) rootContent).getChildAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTransparentStatusBar(this);
        StatusBarHelper.setStatusBarDarkMode(this, false);
        // baseActivity and className are set here, so anything that uses them works only after
        // onCreate.
        baseActivity = (BaseActivity) activity;
        className = baseActivity.getLocalClassName();
        // Each callback forwards to whatever static listener is set at call time, so listeners can
        // be set or cleared after this runs.
        DeviceController.getInstance().setLockCallback((channel, lock) -> {
            if (devocalListener != null) {
                devocalListener.onLock(channel, lock);
            }
        });
        DeviceController.getInstance().setRateCallback((channel, rate) -> {
            if (reverberListener != null) {
                reverberListener.onRate(channel, rate);
            }
        });
        DeviceController.getInstance().setSignalCallback((channel, signal) -> {
            if (effectListener != null) {
                effectListener.onSignal(channel, signal);
            }
        });
        // Created once per activity and kept if already set.
        if (null == stateManager) {
            stateManager = new AudioFocusManager();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.reportPause(this);
        // Pauses both channels, 0 and 1; the next onResume of any screen unpauses them.
        DeviceController.getInstance().setChannelPaused(true, 0);
        DeviceController.getInstance().setChannelPaused(true, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.reportResume(this);
        //删除不存在的文件
        List<FileBean> fileBeans = FileBeanManager.getInstance().listRecords();
        // A record with an empty path also counts as missing and is deleted. A null list skips the
        // sweep.
        if (fileBeans != null) {
            for (FileBean fileBean : fileBeans) {
                if (TextUtils.isEmpty(fileBean.getFilePath()) || !new File(fileBean.getFilePath()).exists()) {
                    FileBeanManager.getInstance().deleteRecord(fileBean.getId());
                }
            }
        }
        DeviceController.getInstance().setChannelPaused(false, 0);
        DeviceController.getInstance().setChannelPaused(false, 1);
        // Registered on each resume, so the screen in front receives the call-state callbacks.
        CallStateManager.getInstance().setPhoneListener(this);
    }

    public void setAudioStatusListener(ModeListener audioStatusListener) {
        this.audioStatusListener = audioStatusListener;
    }

    public void setVideoStatusListener(ModeListener videoStatusListener) {
        this.videoStatusListener = videoStatusListener;
    }

    @Override
    public void onRinging() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onOffhook() {
    }
}
