/*
 * Runs as a foreground service that turns events into recording actions and app broadcasts. The
 * events come from an external device (button presses, double clicks, connection changes, battery
 * reports) and from phone calls and screen state. onCreate builds the notification, sound,
 * receivers, listeners and ServiceRecorderManager. onStartCommand then attaches the listeners to
 * DeviceController and starts the storage timer, so device events arrive only after a start
 * command. Every trigger goes through toggleRecording, whose outcome depends on whether the app is
 * in the foreground, and state is shared with the app through public static fields.
 */
package com.solvifen.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.torbelio.cameraview.internal.CountDownLayout;
import com.torbelio.cameraview.utils.DebugLog;
import com.torbelio.record.R;
import com.solvifen.alaya.receiver.CallStateManager;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.callback.Callback;
import com.solvifen.io.encoder.AudioOutput;
import com.solvifen.util.DateUtils;
import com.solvifen.util.LogUtils;
import com.solvifen.util.SpUtils;
import com.solvifen.util.SystemUtils;
import com.solvifen.util.TaskExecutor;
import com.solvifen.recorder.AbsRecorderManager;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.service.ServiceRecorderManager.RecordState;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.listener.DataListener;
import com.solvifen.swiss.core.listener.DeviceEventCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SWRecordService extends Service implements CallStateManager.CallStateListener {
    private static final String LOG_TAG = "SWRecordService";
    /**
     * Both must be granted before any trigger can toggle recording; hasPermissions exempts the
     * storage one on API 33 and later.
     */
    public String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Created in each onCreate; switchRecordState returns without effect while it is null.
     */
    public static ServiceRecorderManager recordManager;
    /**
     * Empty means no accepted device. onConnectState sets it, and toggles, call handling and
     * button handlers return early while it is empty.
     */
    public static String deviceName = "";
    private static Callback doubleClickListener;
    private Context appContext;
    private boolean screenOff = false;
    private SoundPool soundPool;
    private int beepSoundId;
    private Vibrator vibrator;
    private ScreenStateReceiver screenReceiver;
    private DeviceEventListener buttonListener;
    private BatteryListener batteryListener;
    /**
     * Cleared when a service take starts and filled by the create-file listener set in onCreate.
     */
    public static AudioOutput currentFile;
    /**
     * True while a take that the device button started runs (the activities read it under this name).
     */
    public static boolean recordStopped = false;
    public static boolean recordDisabled = false;
    /**
     * Firmware version with its dots removed and parsed as an int, so "1.2.3" becomes 123. It
     * stays -1 until a connected device reports a non-empty version.
     */
    public static int deviceVision = -1;
    public static int batteryLevel = 0;
    public static boolean isLocked = false;
    public static boolean isUploading = false;
    /**
     * Indexed by the connection slot passed to onConnectState, so only slots 0 and 1 fit.
     */
    public static boolean[] deviceConnected = new boolean[2];
    public static int pendingRecordCount = 0;
    public static boolean isRecordingBusy = false;
    public static boolean isStorageFull = false;
    public static boolean isStopping = false;
    private IntentFilter intentFilter;
    /**
     * Reset by each onStartCommand, so the low-battery beep and vibration fire at most once per
     * start.
     */
    private boolean lowBatteryWarned = false;
    /**
     * Reset whenever the storage timer is rescheduled, giving one low-space broadcast per
     * schedule.
     */
    boolean usableSpaceWarned = false;
    private Timer diskCheckTimer;

    /**
     * Shared entry for button, double-click and call triggers. It has no effect while stopping,
     * locked, uploading or storage-full, without permissions, without a device, or when
     * DateUtils.isWithinIntervalB(1100) is true. Low storage blocks only a start: that check and
     * the call-state refresh run only when neither recorder is active, so a running take can
     * always be stopped.
     */
    private void toggleRecording() {
        if (isStopping ||
                isLocked || isUploading || isStorageFull) {
            return;
        }
        if (!hasPermissions(appContext, requiredPermissions)) {
            return;
        }
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }

        if (DateUtils.isWithinIntervalB(1100)) {
            return;
        }

        if (!AbsRecorderManager.recording && RecordState.START != ServiceRecorderManager.state) {
            if (isStorageLow(RecordManager.getInstance().isVideoMode())) {
                return;
            }
            CallStateManager.getInstance().updateCallState();
        }

        // In the background the service acts itself: it stops a running AbsRecorderManager take
        // and clears its UI flags, or else tells the UI and flips the service recorder. In the
        // foreground it only broadcasts, and the receiving screen does the work.
        if (SystemUtils.isAppInBackground(appContext)) {
            DebugLog.i(LOG_TAG, "后台");
            DebugLog.e(LOG_TAG, "onRecord: " + AbsRecorderManager.recording);
            if (AbsRecorderManager.recording) {
                AbsRecorderManager.recording = false;
                CountDownLayout.isCountingDown = false;
                AudioWave.showIcon = false;
                RecordManager.getInstance().stopRecord();
            } else {
                sendCommandBroadcast("action_command_bulet_background_audiowow");
                switchRecordState();
            }
        } else {
            DebugLog.i(LOG_TAG, "前端");
            if (RecordState.START == ServiceRecorderManager.state) {
                // While the service recorder runs, the audio command goes out 500 ms later instead
                // of at once.
                TaskExecutor.getInstance().schedule(() -> sendAudioCommand(), 500);
            } else {
                sendCommandBroadcast("action_command_bulet_audiowow");
            }
        }
    }

    /**
     * Thresholds are 300 MiB in video mode and 100 MiB otherwise; min is a long, so the
     * multiplication stays in long range. With 200 MiB free, video mode returns true and audio
     * mode false.
     */
    public static boolean isStorageLow(boolean isVid) {
        File sdcard = Environment.getExternalStorageDirectory();
        long space = sdcard.getUsableSpace();
        long min = isVid ? 300 : 100;
        return space < min * 1024 * 1024;
    }

    /**
     * From API 26 a start must go through startForegroundService, which onCreate answers with
     * startForeground.
     */
    private void startServiceCompat() {
        Intent intent = new Intent(appContext, SWRecordService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void sendAudioCommand() {
        sendCommandBroadcast("action_command_bulet_audiowow");
    }

    /**
     * Every command carries the current deviceName under "device_name".
     */
    private void sendCommandBroadcast(String action) {
        Intent intent2 = new Intent(action);
        intent2.putExtra("device_name", deviceName);
        sendBroadcast(intent2);
    }

    /**
     * STOP starts a new take and clears currentFile so the create-file listener supplies the new
     * file; any other state stops with stop(true).
     */
    public static void switchRecordState() {
        if (recordManager == null)
            return;

        if (RecordState.STOP == ServiceRecorderManager.state) {
            currentFile = null;
            recordStopped = true;
            recordManager.start();
        } else {
            recordManager.stop(true);
            recordStopped = false;
        }
    }

    public static void setButtonListener(Callback callback) {
        doubleClickListener = callback;
    }

    /**
     * Cancelling the old timer first keeps repeated onStartCommand calls from stacking timers.
     * Checks run on the Timer's own thread, first after 2 s and then every 20 s, with the same
     * 300/100 MiB thresholds as isStorageLow. A failing check stops a running service take and
     * sends the warning once.
     */
    private void scheduleStorageCheck() {
        usableSpaceWarned = false;
        if (diskCheckTimer != null) {
            diskCheckTimer.cancel();
        }
        diskCheckTimer = new Timer();
        diskCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                File sdcard = Environment.getExternalStorageDirectory();
                long space = sdcard.getUsableSpace();
                long min = RecordManager.getInstance().isVideoMode() ? 300 : 100;
                if (space < min * 1024 * 1024) {
                    if (RecordState.START == ServiceRecorderManager.state) {
                        switchRecordState();
                    }
                    if (!usableSpaceWarned) {
                        usableSpaceWarned = true;
                        Intent intent = new Intent();
                        // setPackage limits the broadcast to this app's receivers.
                        intent.setPackage(appContext.getPackageName());
                        intent.setAction("action_usable_space_audiowow");
                        appContext.sendBroadcast(intent);
                    }
                }
            }
        }, 2000, 20000);
    }

    /**
     * Creates a silent IMPORTANCE_NONE channel and puts the service in the foreground with
     * notification id 2. It is only called on API 26 and later, where NotificationChannel exists.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        String appName = getString(R.string.background);
        String channelId = "com.solvifen.audiowow";
        NotificationChannel chan = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(chan);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle("App is running in background")
                .setPriority(1)
                .setCategory("service")
                .build();
        startForeground(2, notification);
    }

    /**
     * new Handler() binds to the calling thread's Looper; onLowMemory runs on the main thread, so
     * the restart runs there 500 ms later.
     */
    public void restartServiceLater() {
        new Handler().postDelayed(() -> {
            startServiceCompat();
        }, 500);
    }

    /**
     * Called from onTaskRemoved; on API 26 and later the notification is removed with
     * stopForeground(true) before stopping.
     */
    public void stopMyself() {
        DebugLog.i(LOG_TAG, "SWRecordService stopMyself");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf(2);
        } else {
            stopSelf(2);
        }
    }

    /**
     * Forwards to toggleRecording only when a device is set, either recorder is active,
     * key_record_call is enabled and CallStateManager still reports inCall; toggleRecording's own
     * gates still apply.
     */
    @Override
    public void onIdle() {
        if (!"".equals(SWRecordService.deviceName)) {
            if (AbsRecorderManager.recording ||
                    RecordState.START == SWRecordService.recordManager.state) {
                if (SpUtils.getBoolean("key_record_call", false) &&
                        CallStateManager.getInstance().inCall)
                    toggleRecording();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public boolean hasPermissions(Context activity, String[] permissions) {
        for (String p : permissions) {
            // from API 33 on there is no READ_EXTERNAL_STORAGE to grant
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_EXTERNAL_STORAGE.equals(p)) continue;
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Registered on the service itself and unregistered in onDestroy.
     */
    public void registerScreenReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver();
        appContext.registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.error(LOG_TAG, "onCreate");
        // On API 26 and later startForeground comes first, since the service may have been started
        // with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        appContext = this;
        // Allows up to 10 simultaneous streams on the system stream; the beep is loaded once here
        // and played by BatteryListener.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        beepSoundId = soundPool.load(appContext, R.raw.beep, 1);
        vibrator = (Vibrator) appContext.getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        registerScreenReceiver();
        // Created here but attached to DeviceController only in onStartCommand.
        buttonListener = new DeviceEventListener();
        batteryListener = new BatteryListener();
        recordManager = new ServiceRecorderManager();
        recordManager.setOnCreateFileListener(file -> {
            currentFile = file;
            LogUtils.info(LOG_TAG, "currentFileName = " + currentFile.getName());
        });
        CallStateManager.getInstance().setServiceListener(this);
        if (hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE})) CallStateManager.getInstance().startListening(this);
    }

    @Override
    public void onRinging() {

    }

    /**
     * When a call goes off-hook and a device is set: with key_record_call on and nothing
     * recording, it toggles and logs auto_record. If a take is already running, it only logs
     * "recording" or "ignore" depending on that setting.
     */
    @Override
    public void onOffhook() {
        if (!"".equals(SWRecordService.deviceName)) {
            if (!AbsRecorderManager.recording) {
                if (SpUtils.getBoolean("key_record_call", false)) {
                    toggleRecording();
                    MobclickAgent.onEvent(appContext, "event_voice_call", "auto_record");
                    DebugLog.e(LOG_TAG, "电话录音");
                }
            } else {
                if (SpUtils.getBoolean("key_record_call", false)) {
                    MobclickAgent.onEvent(appContext, "event_voice_call", "recording");
                } else {
                    MobclickAgent.onEvent(appContext, "event_voice_call", "ignore");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.error(LOG_TAG, "onDestroy");
        unregisterReceiver(screenReceiver);
        // Cancelling the timer stops storage checks from running against a destroyed service.
        if (diskCheckTimer != null) {
            diskCheckTimer.cancel();
            diskCheckTimer = null;
        }
        intentFilter = null;
        screenReceiver = null;
        buttonListener = null;
        batteryListener = null;
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public void onLowMemory() {
        restartServiceLater();
    }

    /**
     * Runs on every start: it resets the battery warning, gives the manager its context, restarts
     * the storage timer and reattaches both listeners. Returning 0 is START_STICKY_COMPATIBILITY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.error(LOG_TAG, "onStartCommand");
        lowBatteryWarned = false;
        recordManager.setContext(appContext);
        scheduleStorageCheck();
        DeviceController.getInstance().setDeviceEventCallback(buttonListener);
        DeviceController.getInstance().setDataListener(batteryListener);
        return 0;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stopMyself();
    }

    /**
     * Screen-off and a home-key press both send the same home command.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // 设备屏幕从息屏状态变为开闭状态
                case Intent.ACTION_SCREEN_ON:
                    screenOff = false;
                    break;
                // 设备屏幕从开屏状态变为闭屏状态
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    DebugLog.e(LOG_TAG, "锁屏");
                    sendCommandBroadcast("action_press_home_audiowow");
                    break;
                case Intent.ACTION_USER_PRESENT:
                    DebugLog.e(LOG_TAG, "解屏");
                    screenOff = false;
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    // The "homekey" reason marks a home-button press among system-dialog closes.
                    if ("homekey".equals(reason)) {
                        sendCommandBroadcast("action_press_home_audiowow");
                    }
                    break;
            }
        }
    }

    private class DeviceEventListener implements DeviceEventCallback {

        @Override
        public void onDeviceStateChanged(int i) {
            if (recordDisabled) {
                return;
            }
            if (deviceName.equals("")) {
                return;
            }
            DebugLog.e(LOG_TAG, "一键录音");

            toggleRecording();
        }

        // 双击处理，可定制化处理
        @Override
        public void onDeviceEvent(int i) {
            if (isLocked || isUploading || isStorageFull) {
                return;
            }
            if (recordDisabled) {
                return;
            }
            // key_double_click defaults to 1. Only 3 maps a double click to recording; any other
            // value runs the registered callback, if there is one.
            int doubleClickType = SpUtils.getInt("key_double_click", 1);
            if (doubleClickType == 3) {
                DebugLog.e(LOG_TAG, "双击录音");
                toggleRecording();
            } else if (doubleClickListener != null) {
                doubleClickListener.execute();
            }
        }

        @Override
        public void onConnectState(String deviceN, boolean connect, int i) {
            DebugLog.e(LOG_TAG, "deviceN: " + deviceN + ", connect: " + connect + ", i: " + i);
            // A connect from a name other than the two accepted ones, or an empty name, is refused
            // by disconnecting that slot, and no state changes. Otherwise the name, slot flag and
            // RecordManager are updated and the UI is told. Losing the device or its name while
            // the service recorder runs stops the take.
            if (connect && !deviceN.equals("OnyxGO") && !deviceN.equals("AudioWow") && !deviceN.equals("")) {
                DeviceController.getInstance().disconnect(i);
                return;
            } else {
                deviceName = deviceN;
                deviceConnected[i] = connect;
                RecordManager.getInstance().initDevice(deviceName);
                Intent intent = new Intent("action_modify_device_audiowow");
                intent.putExtra("device_name", deviceName);
                intent.putExtra("connect_state", connect);
                intent.putExtra("key_connect_pos", i);
                sendBroadcast(intent);
                if ((TextUtils.isEmpty(deviceName) || !connect) && RecordState.START == ServiceRecorderManager.state) {
                    recordStopped = false;
                    recordManager.stop(true);
                }
            }

            if (!connect) {
                return;
            }

            // The version must hold only digits and dots, or parseInt throws
            // NumberFormatException; "2.1.5" becomes 215.
            String version = DeviceController.getInstance().getDeviceInfo().getFirmwareVersion();
            if (!TextUtils.isEmpty(version)) {
                deviceVision = Integer.parseInt(version.replace(".", ""));
            }
            LogUtils.info(LOG_TAG, "deviceVision = " + deviceVision);
        }

        @Override
        public void onDeviceStatus(int i) {
            if (recordDisabled) {
                return;
            }
            if (deviceName.equals("")) {
                return;
            }
            toggleRecording();
        }

        @Override
        public void onDeviceInfo(String sn, int i) {

        }
    }

    private class BatteryListener implements DataListener {

        /**
         * Stores each reported level and ignores the slot index. At 20 or below, the first report
         * since the last onStartCommand beeps and vibrates, and tells the UI only when the app is
         * in the foreground.
         */
        @Override
        public void onData(int level, int index) {
            batteryLevel = level;
            LogUtils.info(LOG_TAG, "deviceBattery = " + batteryLevel);
            if (batteryLevel <= 20 && !lowBatteryWarned) {
                // Full left and right volume, priority 0, no loop, playback rate 2.0 (double
                // speed).
                soundPool.play(beepSoundId, 1, 1, 0, 0, 2.0f);
                // The pattern waits 500 ms, then vibrates for 2000 ms; -1 means no repeat.
                vibrator.vibrate(new long[]{500, 2000}, -1);
                lowBatteryWarned = true;

                if (!SystemUtils.isAppInBackground(appContext)) {
                    sendBroadcast(new Intent("action_battery_modify_audiowow"));
                }

            }
        }
    }
}
