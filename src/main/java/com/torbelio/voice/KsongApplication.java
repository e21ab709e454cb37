/*
 * Application subclass that sets up process-wide state at startup and exposes it through static
 * accessors. onCreate stores the application context and instance, configures recording, copies
 * bundled assets, initialises OkGo, schedules the recording service to start 500 ms later,
 * registers the music playback receiver, routes device controller errors to onErrorReport, and
 * sets up the daily log file and foreground tracking. The static getters and the app-update flag
 * methods read appContext, so they give useful results only after onCreate has run. onTerminate
 * unregisters the receiver that onCreate registered.
 */
package com.torbelio.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.lzy.okgo.OkGo;
import com.torbelio.library.utils.AssetFileHelper;
import com.torbelio.library.utils.LibraryConfig;
import com.torbelio.record.RecordConfig;
import com.torbelio.voice.adapter.ActivityLifecycleAdapter;
import com.torbelio.voice.effects.PreferenceUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.voice.mobile.entry.DownLoad;
import com.solvifen.alaya.receiver.MusicPlaybackReceiver;
import com.solvifen.common.util.DeviceUtils;
import com.solvifen.diagnostics.CrashReportHelper;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.log.LogFileManager;
import com.solvifen.util.LogUtils;
import com.solvifen.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KsongApplication extends ApiApplication {
    public static final boolean DEBUG = false;
    /**
     * Set in onCreate; the static getters and the update-flag methods read it, so before onCreate
     * they see null.
     */
    private static Context appContext;
    private static KsongApplication instance;
    private static DownLoad downLoad;
    private static MusicPlaybackReceiver receiverManager;
    private static boolean appUpdate;
    private Intent serviceIntent;
    private final String TAG = "KsongApplication";
    public static boolean isDeviceSupported;
    public static boolean appFlag;
    public static int appState;
    /**
     * Number of activities started but not yet stopped, kept by the lifecycle callbacks; 0 means
     * no activity is in the foreground.
     */
    private int activityCount = 0;

    public static DownLoad getDownLoad() {
        return downLoad;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized KsongApplication getInstance() {
        if (instance == null) instance = new KsongApplication();
        return instance;
    }

    private void copyAssets() {
        AssetFileHelper assetsCopier = new AssetFileHelper(getApplicationContext());
        try {
            // Copies the "ws" asset folder into LibraryConfig.Paths.ASSETS_DIR; an IOException is
            // only printed, so startup continues without the copy.
            assetsCopier.copyAssets("ws", LibraryConfig.Paths.ASSETS_DIR, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initLog() {
        // Gives one log file per calendar day: the name is the current date in year-month-day form
        // followed by AudioWow_log.txt, in a log folder on external storage.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        String logPath = Environment.getExternalStorageDirectory() + File.separator + "acmeAudioWow" + File.separator
                + "log";
        String fileName = date + "AudioWow_log.txt";
        LogFileManager.setLogFile(logPath, fileName);
    }

    /**
     * 获取更新状态
     */
    public static boolean getAppUpdate() {
        // The preference key ends with the current version name, so each app version keeps its own
        // flag and a new version starts at false.
        appUpdate = PreferenceUtils.getDefaultBoolean("key_app_update" + SystemUtils.getVersionName(appContext), false);
        return appUpdate;
    }

    private void startRecordService() {
        // From Android 8.0 a service started this way must use startForegroundService, and the
        // platform then requires the service to call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 如果运行的系统大于等于Android 8.0
            // 适配android8.0Service
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * 错误上报
     *
     * @param errorCode
     * @param errorMessage
     */
    private void onErrorReport(int errorCode, String errorMessage) {
        // Each device error is logged and passed to CrashReportHelper; only the two codes checked
        // below also send the action_socket_can_not_connect_audiowow broadcast.
        LogUtils.error(TAG, "onErrorReport: code ==== " + errorCode);
        LogUtils.error(TAG, "onErrorReport: message = " + errorMessage);
        CrashReportHelper.reportException(errorCode, errorMessage);
        // 连接socket失败
        if (errorCode == 100103 || errorCode == 100106) {
            // 发送socket 不可连接的广播
            Intent intent = new Intent("action_socket_can_not_connect_audiowow");
            sendBroadcast(intent);
        }
    }

    /**
     * 设置更新状态
     *
     * @param isUpdate
     */
    public static void setAppUpdate(boolean isUpdate) {
        appUpdate = isUpdate;
        // Writes under the same version-specific key that getAppUpdate reads, so both agree within
        // one app version.
        PreferenceUtils.putDefaultBoolean("key_app_update" + SystemUtils.getVersionName(appContext), appUpdate);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The context and instance are stored first because the later steps and the static getters
        // read them.
        appContext = getApplicationContext();
        instance = this;
        RecordConfig.setDebugEnabled(DEBUG);
        RecordConfig.setFolderName("acmeAudioWow");
        isDeviceSupported = DeviceUtils.isSupported();
        copyAssets();
        OkGo.init(this);

        // The intent must exist before the delayed start below, which hands it to startService or
        // startForegroundService.
        if (serviceIntent == null) {
            serviceIntent = new Intent(appContext, SWRecordService.class);
        }
        // The recording service is started 500 ms later on the main handler rather than inside
        // onCreate itself.
        ViewUtils.getMainHandler().postDelayed(this::startRecordService, 500);
        receiverManager = MusicPlaybackReceiver.getInstance();
        receiverManager.register(appContext);
        // All device SDK errors are routed to onErrorReport.
        DeviceController.getInstance().setOnErrorListener(this::onErrorReport);
        initLog();
        registerLifecycle();
    }

    private void registerLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: logs only on the 0 to 1 change; a second activity starting takes
                // the count from 1 to 2 and logs nothing.
                if (activityCount++ == 0) {
                    LogUtils.error(TAG ,"onActivityStarted: 进前台") ;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: logs only when the last started activity stops; with two started,
                // stopping one leaves 1 and logs nothing.
                if (--activityCount == 0) {
                    LogUtils.error(TAG,"onActivityStarted: 进后台") ;
                }
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection when the system reports low memory.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the receiver registered in onCreate.
        receiverManager.unregister();
    }
}
