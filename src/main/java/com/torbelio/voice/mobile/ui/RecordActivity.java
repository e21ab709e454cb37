/*
 * Drives a recording screen with two pages, audio recording and camera video recording, and keeps
 * the connected external devices, settings panels and update prompts in step with it. The bottom
 * tabs and the view pager choose the mode through setCameraOpen, which rebuilds the camera state
 * and picks or reuses a recorder through createRecorder. Recording start and stop callbacks swap
 * the controls between idle and recording layouts. Device connections feed a queue that is checked
 * for firmware updates one device at a time and then for an app update. Panels are created lazily,
 * and a back press or an outside tap closes them before anything else.
 */
package com.torbelio.voice.mobile.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.mackie.onyxgo.R;
import com.torbelio.cameraview.CameraListener;
import com.torbelio.cameraview.CameraOptions;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.controls.Facing;
import com.torbelio.cameraview.controls.Grid;
import com.torbelio.cameraview.controls.Mode;
import com.torbelio.cameraview.filter.Filter;
import com.torbelio.cameraview.filter.FilterGroup;
import com.torbelio.cameraview.filter.Filters;
import com.torbelio.cameraview.filter.NoFilter;
import com.torbelio.cameraview.filter.PreviewFilter;
import com.torbelio.cameraview.size.Size;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.BaseMode;
import com.torbelio.library.percent.PercentLayoutHelper.PercentLayoutInfo.PercentVal;
import com.torbelio.library.percent.PercentRelativeLayout;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.AppUpdateChecker;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.StatusBarHelper;
import com.torbelio.library.utils.TestRecordTimer;
import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.settings.VolumeObserver;
import com.solvifen.util.BitmapUtils;
import com.torbelio.voice.effects.MediaFileUtils;
import com.torbelio.voice.effects.ScreenUtils;
import com.torbelio.voice.mobile.base.AbsRecordActivity;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.net.FirmwareCallback;
import com.torbelio.voice.mobile.base.net.FirmwareChecker;
import com.torbelio.voice.mobile.widget.dialog.CameraSettingsPanel;
import com.torbelio.voice.mobile.widget.dialog.DismissListener;
import com.torbelio.voice.mobile.widget.dialog.FilterPanel;
import com.torbelio.voice.mobile.widget.dialog.RecordSettingsPanel;
import com.torbelio.voice.mobile.widget.dialog.UpdateDialog;
import com.torbelio.voice.mobile.widget.dialog.VideoSettingsPanel;
import com.solvifen.alaya.receiver.HeadsetReceiver;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.alaya.views.SoundDanceView;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.SpUtils;
import com.solvifen.util.SystemUtils;
import com.solvifen.util.TimeFormatUtils;
import com.solvifen.recorder.RecordAudioManager;
import com.solvifen.recorder.RecordScreenManager;
import com.solvifen.recorder.RecordVideoManager;
import com.solvifen.recorder.RecorderManager;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.settings.MediaKey;
import com.solvifen.swiss.core.listener.ModeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class RecordActivity extends BaseRecordActivity implements View.OnClickListener, View.OnTouchListener
{

    public static final String TAG = RecordActivity.class.getSimpleName();

    /**
     * Handler message that re-posts itself every 30 seconds to save the current settings while
     * idle; the first post is made in startOrientationListener, and handleOtherMessage re-posts
     * it.
     */
    private static final int MSG_KEEP_ALIVE = 3013;

    /**
     * Request codes that tell onRequestPermissionsResult which step of the camera-then-audio
     * permission chain has answered.
     */
    private final int requestCodeCamera = 1001;
    private final int requestCodeAudio = 1002;

    /**
     * Must run before initViews, which sets listeners on the views looked up here. Both page
     * layouts are inflated once and kept in pageViews, so the pager shows the same two view
     * objects for the whole life of the activity.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData()
    {
        /* 底部布局 */
        bottomLayout = ViewUtils.findViewById(activity, R.id.record_bottom_layout);
        videoLeftView = ViewUtils.findViewById(activity, R.id.video_record_left_view);
        /* 录制控制按钮 */
        recordControl = ViewUtils.findViewById(activity, R.id.ll_control_record);
        /* 录制时间 */
        timeText = ViewUtils.findViewById(activity, R.id.video_record_time);

        topListView = ViewUtils.findViewById(activity, R.id.fl_record_top_list);
        topSettingView = ViewUtils.findViewById(activity, R.id.fl_record_top_setting);
        topLeftText = ViewUtils.findViewById(activity, R.id.tv_record_top_left);
        deviceLeftDot = ViewUtils.findViewById(activity, R.id.device_left_dot);
        notConnectView = ViewUtils.findViewById(activity, R.id.not_connect_view);
        notConnectView.setOnClickListener(this);

        /*----------初始化音频录制页面布局----------*/
        audioRecordView = View.inflate(activity, R.layout.layout_audio_record, null);
        /*----------初始化视频录制页面布局----------*/
        videoRecordView = View.inflate(activity, R.layout.layout_video_record, null);

        pageViews[0] = audioRecordView;
        pageViews[1] = videoRecordView;

        audioWave = ViewUtils.findChildViewById(audioRecordView, R.id.aw_audio_wave);
        adjustWaveLayout();
        cameraView = ViewUtils.findChildViewById(videoRecordView, R.id.gl_surface_view);
        blurPreview = ViewUtils.findChildViewById(videoRecordView, R.id.blur_preview);
        blurPreview.setOnTouchListener(this);
        audioSetView = ViewUtils.findViewById(activity, R.id.ll_audio_set);
        videoSetView = ViewUtils.findViewById(activity, R.id.ll_video_set);
        recordSettingView = ViewUtils.findViewById(activity, R.id.ll_control_record_setting);
        cameraSwitchView = ViewUtils.findViewById(activity, R.id.ll_control_camera_switch);
        soundDanceView = ViewUtils.findChildViewById(videoRecordView, R.id.audio_record_volume_left);
        secondSoundDanceView = ViewUtils.findChildViewById(videoRecordView, R.id.audio_record_volume_right);
        soundDanceView.setMaxLevel(54);
        secondSoundDanceView.setMaxLevel(54);

        recordPager = ViewUtils.findViewById(activity, R.id.record_view_pager);
        recordPager.setAdapter(pageAdapter);

        bottomTabs = ViewUtils.findViewById(activity, R.id.record_bottom_tab);
        bottomTabs.setupWithViewPager(recordPager);
        // Each tab gets a custom view whose text view carries the tab index as its tag;
        // onTabViewClick reads that tag to run the permission checks.
        for (int i = 0; i < bottomTabs.getTabCount(); i++)
        {
            TabLayout.Tab tab = bottomTabs.getTabAt(i);
            if (tab != null)
            {
                if (tab.getCustomView() == null)
                {
                    View tabView = createTabView(i);
                    tab.setCustomView(tabView);
                }
                ((View) tab.getCustomView().getParent()).setEnabled(false);
                if (i == 0)
                {
                    tab.getCustomView().setAlpha(1f);
                }
                else
                {
                    tab.getCustomView().setAlpha(0.4f);
                }
            }
        }
        // The listener is added after the alpha setup, so the initial state (audio tab at full
        // opacity, the other at 0.4) is set directly rather than through onTabSelected.
        bottomTabs.addOnTabSelectedListener(tabSelectedListener);
        recordPager.setCurrentItem(0);

        // Starts in audio mode; the video layout and filter below are still prepared so that the
        // camera view is ready when the video tab is chosen.
        openCamera = false;
        applyVideoSize(RecordConfig.getFrameSize(), true);
        applyCameraFilter();
    }

    /**
     * The audio recorder draws into the audio page's waveform view.
     */
    private RecorderManager createAudioRecorder()
    {
        RecordAudioManager audioRecorder = new RecordAudioManager();
        audioRecorder.init(activity, this, audioWave);
        return audioRecorder;
    }

    private RecorderManager createAlternateRecorder()
    {
        RecordScreenManager manager = new RecordScreenManager();
        manager.init(activity, this, audioWave);
        return manager;
    }

    /**
     * The video recorder gets the camera view, both level meters and a callback that creates the
     * effect panel on demand.
     */
    private RecorderManager createVideoRecorder()
    {
        RecordVideoManager videoRecorder = new RecordVideoManager();
        videoRecorder.init(activity, this, cameraView, soundDanceView, secondSoundDanceView,
            () -> ensureEffectPanel());
        return videoRecorder;
    }

    /**
     * Inflates the custom tab view; the index both picks the title from tabTitles and is stored as
     * the tag that onTabViewClick reads back.
     */
    private View createTabView(int index)
    {
        View view = View.inflate(activity, R.layout.item_record_bottom, null);
        TextView tabText = ViewUtils.findChildViewById(view, R.id.item_record_bottom_tv);
        tabText.setTag(index);
        tabText.setText(tabTitles[index]);
        tabText.setOnClickListener(tabClickListener);
        return view;
    }

    /**
     * Only when appFlag is set and the screen is not tall, the waveform's height becomes 1.2 times
     * the screen width; otherwise the layout file's height stays.
     */
    private void adjustWaveLayout()
    {
        if (KsongApplication.appFlag && !ScreenUtils.isTallScreen())
        {
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) audioWave.getLayoutParams();
            // With a 1080 px wide screen this makes the waveform 1296 px high.
            params.getPercentLayoutInfo().heightPercent = new PercentVal(1.2f, BaseMode.BASE_SCREEN_WIDTH);
            audioWave.setLayoutParams(params);
        }
    }

    /**
     * Sets displayRotation to 0 to 3 from the sensor angle and starts the periodic settings save.
     */
    private void startOrientationListener()
    {
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL)
        {

            @Override
            public void onOrientationChanged(int rotation)
            {
                if (rotation == ORIENTATION_UNKNOWN)
                {
                    return;
                }
                // Angles under 10 or over 350 map to 0. Inside the range only the bands 80–100,
                // 170–190 and 260–280 give 1, 2 and 3; any other angle keeps the last value. For
                // example 95 gives 1, while 45 leaves displayRotation unchanged.
                if (rotation <= 350 && rotation >= 10)
                {
                    if (rotation > 80 && rotation < 100)
                    {
                        displayRotation = 1;
                    }
                    else if (rotation > 170 && rotation < 190)
                    {
                        displayRotation = 2;
                    }
                    else if (rotation > 260 && rotation < 280)
                    {
                        displayRotation = 3;
                    }
                }
                else
                {
                    displayRotation = 0;
                }

            }
        };

        // Devices without an orientation sensor get a disabled listener, so displayRotation then
        // stays at its last value.
        if (orientationListener.canDetectOrientation())
        {
            orientationListener.enable();
        }
        else
        {
            orientationListener.disable();
        }

        // First keep-alive message, due after 2 × 15 × 1000 = 30000 ms; handleOtherMessage
        // schedules each later one.
        handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 2 * 15 * 1000);
    }

    @Override
    protected void setBasicSettingsApplied(boolean addAccomMusic)
    {
    }

    public void updateViews()
    {
    }

    /**
     * Switches the controls to the recording layout: top buttons, tabs and settings entries are
     * hidden and the record button shows its end icon.
     */
    @Override
    protected void onRecordStarted()
    {
        // The timer is only started when the device at index 1 is connected. Its task runs on the
        // Timer's own thread, first after 3 s and then every 1 s, and checks isRecording on each
        // run so that nothing is sent once recording has ended.
        if (DeviceController.getInstance().isConnected(1)) {
            TimerTask task = new TimerTask()
            {

                @Override
                public void run()
                {
                    // 录制期间定时向两台设备发送 STOP 键
                    if (isRecording())
                    {
                        DeviceController.getInstance().sendMediaKey(MediaKey.STOP, 0);
                        DeviceController.getInstance().sendMediaKey(MediaKey.STOP, 1);
                    }
                }
            };

            hideTimer = new Timer();
            // The timer is kept in hideTimer so that onRecordStopped can cancel it.
            hideTimer.schedule(task, 3 * 1000, 1000);
        }

        topSettingView.setVisibility(View.INVISIBLE);
        topListView.setVisibility(View.INVISIBLE);
        recordControl.setImageResource(R.mipmap.btn_record_end);
        deviceLeftDot.setImageResource(R.drawable.divice_name_red_dot);
        bottomTabs.setVisibility(View.INVISIBLE);

        // The elapsed-time label and the video settings entry only change in video mode; the audio
        // settings entry is hidden in both modes.
        if (openCamera)
        {
            ViewUtils.setVisible(timeText, true);
            // In 4K the camera switch button is dimmed, matching switchCamera, which refuses to
            // switch lenses while recording in 4K.
            if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_4K.getValue())
            {
                cameraSwitchView.setAlpha(0.4f);
            }

            ViewUtils.setVisible(videoSetView, false);
        }
        ViewUtils.setVisible(audioSetView, false);
        hideOpenPanels();
    }

    /**
     * Restores the idle layout. It also runs from onDeviceChanged when the main device is gone, so
     * it must work when no recording was active.
     */
    @Override
    protected void onRecordStopped()
    {
        // Cancelling and nulling the timer stops the periodic STOP keys and lets a later
        // onRecordStarted create a fresh Timer.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        // 设置图标，列表图标恢复
        ViewUtils.setVisible(topSettingView, true);
        ViewUtils.setVisible(topListView, true);
        // The idle icon depends on the mode, the same icons that setCameraOpen sets.
        if (openCamera)
        {
            recordControl.setImageResource(R.mipmap.btn_video);
        }
        else
        {
            recordControl.setImageResource(R.mipmap.btn_record_start);
        }
        deviceLeftDot.setImageResource(R.drawable.device_name_blue_dot);
        recordControl.setClickable(true);
        ViewUtils.setVisible(bottomTabs, true);
        ViewUtils.setVisible(timeText, false);
        // Undoes the 0.4 alpha set at recording start in 4K.
        if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_4K.getValue())
        {
            cameraSwitchView.setAlpha(1f);
        }

        if (openCamera)
        {
            ViewUtils.setVisible(videoSetView, true);
        }
        ViewUtils.setVisible(audioSetView, true);
        hideOpenPanels();

        soundDanceView.reset();
        secondSoundDanceView.reset();
    }

    /**
     * The device name is not used here; opening a device only moves the pager to the page that
     * matches the current mode.
     */
    @Override
    protected void openDevice(String deviceName)
    {
        recordPager.setCurrentItem(openCamera ? 1 : 0);
    }

    /**
     * One click handler serves every control registered in initViews and initData; the view id
     * picks the action.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v)
    {
        // A click within 500 ms of the previous one, as judged by isWithinInterval, is dropped so
        // that a double tap does not toggle recording twice.
        if (TimeFormatUtils.isWithinInterval(500L))
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.ll_parent:
                hideOpenPanels();
                break;
            /* 录制/停止录制 */
            case R.id.ll_control_record:
                // In video mode the record button does nothing until the camera has opened.
                if (openCamera)
                {
                    if (!cameraView.isOpened())
                    {
                        return;
                    }
                }
                // In auto-test mode the button is disabled while TestRecordTimer drives recording:
                // each tick and the stop event toggle recording, and only onFinish enables the
                // button again.
                if (ActTestSetActivity.autoTestEnabled)
                {
                    recordControl.setEnabled(false);
                    recordControl.setAlpha(0.4f);
                    TestRecordTimer.getInstance()
                        .start(new TestRecordTimer.TestRecordListener()
                        {
                            @Override
                            public void onTick()
                            {
                                requestRecordToggle(false);
                            }

                            @Override
                            public void onFinish()
                            {
                                recordControl.setEnabled(true);
                                recordControl.setAlpha(1f);
                            }

                            @Override
                            public void onStop()
                            {
                                requestRecordToggle(false);
                            }
                        });
                }
                else
                {
                    requestRecordToggle(false);
                }
                break;
            /* 作品列表 */
            case R.id.fl_record_top_list:
                // The analytics event is reported whether or not the permission check lets the
                // works list open.
                if (checkRecordPermission())
                {
                    startActivity(new Intent(activity, ActWorks.class));
                }
                AnalyticsEvents.reportEnterClips(activity);
                break;
            /* 设置 */
            case R.id.fl_record_top_setting:
                startActivity(new Intent(activity, ActSetting.class));
                break;
            /* 切换摄像头 */
            case R.id.ll_control_camera_switch:
                switchCamera();
                break;
            /* 音频设置 */
            case R.id.ll_audio_set:
                toggleAudioSettings(true);
                break;
            /* 录制设置 */
            case R.id.ll_control_record_setting:
                toggleRecordSettings(true);
                break;
            /* 视频设置 */
            case R.id.ll_video_set:
                if (!cameraView.isOpened())
                {
                    return;
                }
                toggleVideoSettings(true);
                break;
            /* 设备未连接 */
            case R.id.not_connect_view:
            case R.id.tv_record_top_left:
                // These views only lead to the Bluetooth settings when no device name is known;
                // with a connected device the click is ignored.
                if (!TextUtils.isEmpty(deviceName))
                {
                    return;
                }
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            default:
                break;
        }
    }

    // <editor-fold desc="Lifecycle">

    private boolean hideOpenPanels()
    {
        // Every open panel is hidden in one pass instead of stopping at the first, and the result
        // tells whether anything was closed.
        boolean handled = false;

        if (videoPanel != null && videoPanel.isShowing())
        {
            videoPanel.hide(true);
            handled = true;
        }
        if (audioPanel != null && audioPanel.isShowing())
        {
            audioPanel.hide(true);
            handled = true;
        }
        if (effectPanel != null && effectPanel.isShowing())
        {
            effectPanel.hide(true);
            handled = true;
        }
        if (videoSettingPanel != null && videoSettingPanel.isShowing())
        {
            videoSettingPanel.hide(true);
            handled = true;
        }
        if (audioSettingPanel != null && audioSettingPanel.isShowing())
        {
            audioSettingPanel.hide(true);
            handled = true;
        }

        return handled;
    }

    /**
     * A back press first closes any open panel; the activity only exits when none was open.
     */
    @Override
    public void exitActivity()
    {
        if (!hideOpenPanels())
        {
            super.exitActivity();
        }
    }

    /**
     * Queues newly ready devices for a firmware check, updates the connection label from the main
     * device, and refreshes the panels that are showing.
     */
    @Override
    public void onDeviceChanged(String deviceName, boolean isReady, int deviceIndex)
    {
        super.onDeviceChanged(deviceName, isReady, deviceIndex);

        // A ready device whose name is still empty is not queued, because the firmware check
        // matches queue entries to device slots by name.
        if (isReady)
        {
            if (!TextUtils.isEmpty(DeviceController.getInstance().getDeviceName(deviceIndex))) {
                // A name that is not queued yet is appended, so a reconnect never duplicates an
                // entry.
                if (!pendingDevices.contains(DeviceController.getInstance().getDeviceName(deviceIndex))) {
                    pendingDevices.add(DeviceController.getInstance().getDeviceName(deviceIndex));
                }

                // The check only runs while this screen is in front; otherwise restoreRecordState
                // runs it on the next resume.
                if (SystemUtils.isTopActivity(activity))
                {
                    checkPendingDevice();
                }
            }
        }
        else
        {
            // Any disconnect clears the service's pending record count; a disconnect of the main
            // device, index 0, also calls copyChannelState.
            SWRecordService.pendingRecordCount = 0;

            if (deviceIndex == 0)
            {
                // 主设备断开
                RecordSettingsPanel.copyChannelState();
            }
        }
        /* 设备连接标签 */
        if (DeviceController.getInstance().isConnected(0))
        {
            // The label shows the name passed to this call, but it is shown or hidden by the state
            // of device 0, not of deviceIndex.
            topLeftText.setText(deviceName);
            deviceLeftDot.setVisibility(View.VISIBLE);
            notConnectView.setVisibility(View.GONE);
        }
        else
        {
            topLeftText.setText("");
            deviceLeftDot.setVisibility(View.GONE);
            notConnectView.setVisibility(View.VISIBLE);
            // Losing the main device restores the idle controls even if no recording was running.
            onRecordStopped();
        }

        // Refreshes the screen flag that adjustWaveLayout and applyVideoSize read.
        KsongApplication.appFlag = ScreenUtils.isTallScreen();
        if (videoPanel != null && videoPanel.isShowing())
        {
            videoPanel.refreshAllState();
        }

        if (audioPanel != null && audioPanel.isShowing())
        {
            audioPanel.refreshAllState();
        }
    }

    /**
     * Handles one device per call: the head of pendingDevices is matched by name to slot 0 or 1
     * and its firmware is checked; the next device is checked after the update dialog is
     * dismissed. With an empty queue, it checks for an app update once.
     */
    private void checkPendingDevice()
    {
        // The head entry is only removed in panelDismissListener after a type 101 dialog closes,
        // so a device stays queued until its prompt has been seen.
        if (!pendingDevices.isEmpty()) {
            String deviceName = pendingDevices.get(0);
            if (!TextUtils.isEmpty(DeviceController.getInstance().getDeviceName(0)) && DeviceController.getInstance().getDeviceName(0).equals(deviceName)) {
                pendingDeviceStatus = 0;
            } else if (!TextUtils.isEmpty(DeviceController.getInstance().getDeviceName(1)) && DeviceController.getInstance().getDeviceName(1).equals(deviceName)) {
                pendingDeviceStatus = 1;
            } else {
                // A queued name that matches neither slot stops the check here and stays at the
                // head of the queue.
                pendingDeviceStatus = -1;
                return;
            }
            // The callback reads the field pendingDeviceStatus when it runs, not the value it had
            // when the request was sent.
            FirmwareChecker.requestFirmwareInfo(activity, pendingDeviceStatus, new FirmwareCallback() {
                @Override
                public void onSuccess(Object tag, int status) {
                    // 固件升级
                    showUpdatePrompt(101, pendingDeviceStatus);
                }
            });
        } else if (!KsongApplication.getAppUpdate()) {
            // Runs only while getAppUpdate is false; showUpdatePrompt with type 100 sets it, so
            // the app check runs at most once per successful response.
            AppUpdateChecker.checkUpdate(activity, new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    // 应用升级
                    showUpdatePrompt(100, 0);
                }
            });
        }
    }

    /**
     * Registers click and touch listeners on views looked up in initData, so it must run after
     * initData.
     */
    @Override
    public void initViews()
    {
        super.initViews();

        ViewUtils.findChildViewById(audioRecordView, R.id.ll_parent).setOnClickListener(this);

        cameraView.setOnTouchListener(this);

        recordControl.setOnClickListener(this);
        topSettingView.setOnClickListener(this);
        topListView.setOnClickListener(this);
        topLeftText.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        audioSetView.setOnClickListener(this);
        recordSettingView.setOnClickListener(this);
        videoSetView.setOnClickListener(this);

        // The camera view gets this activity as its lifecycle owner and is set to video mode
        // before any page is chosen.
        cameraView.setLifecycleOwner(this);
        cameraView.setMode(Mode.VIDEO);
    }

    /**
     * The order matters: layout, then view lookups and listeners, then the orientation listener
     * that starts the keep-alive loop, then the volume observer and panels that the device mode
     * listener forwards to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record);

        initData();
        initViews();

        // Also posts the first keep-alive message.
        startOrientationListener();

        if (recorderHelper == null)
        {
            recorderHelper = new VolumeObserver(activity);
        }
        recorderHelper.setListener(volumeListener);
        recorderHelper.register();

        StatusBarHelper.setStatusBarDarkMode(activity, false);

        // Each mode gets one RecordSettingsPanel over its own page; its recordStateListener is
        // stored as the status listener that the mode listener below forwards to.
        if (audioPanel == null)
        {
            audioPanel = new RecordSettingsPanel(activity, audioRecordView, false);
            setAudioStatusListener(audioPanel.recordStateListener);
        }

        if (videoPanel == null)
        {
            videoPanel = new RecordSettingsPanel(activity, videoRecordView, true);
            setVideoStatusListener(videoPanel.recordStateListener);
        }

        BaseActivity.setDevocalListener((isOriginal, devocalMode) -> setDevicePanelsVisible(isOriginal, devocalMode));
        SWRecordService.setButtonListener(() -> onDeviceButton());

        // Device mode events are passed to both status listeners, each checked for null on its
        // own.
        DeviceController.getInstance().setModeListener(new ModeListener() {

            @Override
            public void onModeChanged(boolean isMicActive, int deviceIndex) {
                if (videoStatusListener != null) {
                    videoStatusListener.onModeChanged(isMicActive, deviceIndex);
                }
                if (audioStatusListener != null) {
                    audioStatusListener.onModeChanged(isMicActive, deviceIndex);
                }
            }

            @Override
            public void onModeEnabled(boolean hasHeadset, int deviceIndex) {
                if (videoStatusListener != null) {
                    videoStatusListener.onModeEnabled(hasHeadset, deviceIndex);
                }
                if (audioStatusListener != null) {
                    audioStatusListener.onModeEnabled(hasHeadset, deviceIndex);
                }
            }

        });
    }

    /**
     * Turns off the orientation sensor, the volume observer and any running auto-test timer
     * started from the record button.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        orientationListener.disable();

        recorderHelper.unregister();

        TestRecordTimer.getInstance().stop();
    }

    /**
     * Undoes what onResume set up and stops video work before going to the background.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Pairs with the registration in onResume.
        if (headsetReceiver != null)
        {
            unregisterReceiver(headsetReceiver);
        }

        // A video recording is stopped when the screen goes to the background; an audio recording
        // keeps running.
        if (openCamera)
        {
            if (isRecording())
            {
                // 视频录制中进入后台，停止录制
                tryToggleRecording(false, true);
            }
        }

        // The current camera facing is saved before the camera is closed.
        if (cameraView != null)
        {
            SpUtils.putBoolean("key_camera_backforward", cameraView.isBackFacing());
            cameraView.close();
        }

        // An open record settings panel of the video page is toggled closed, then every other
        // panel is closed.
        if (videoPanel != null && videoPanel.isShowing())
        {
            toggleRecordSettings(true);
        }

        hideOpenPanels();

        // A running upgrade in the update dialog is stopped when leaving the screen.
        if (upgradePanel != null)
        {
            upgradePanel.stopUpgrade();
        }

        // Switched back to false in onResume.
        audioWave.setBackground(true);
    }

    /**
     * Continues the two-step permission chain started in onTabViewClick: camera first, then audio,
     * and only after audio is granted does the video tab open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestCodeCamera)
        {
            // If audio is already granted, no further request follows and the tab stays unchanged
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, requestCodeAudio);
                }
            }
            else
            {
                Toast.makeText(activity, audioRecordView.getResources().getString(R.string.need_camera_permission),
                    Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == requestCodeAudio)
        {
            // Selecting the tab runs onTabSelected, which switches to video mode; the pager is
            // moved as well.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                TabLayout.Tab tab = bottomTabs.getTabAt(1);
                if (tab != null)
                {
                    tab.select();
                }
                recordPager.setCurrentItem(1);
            }
            else
            {
                Toast.makeText(activity, audioRecordView.getResources().getString(R.string.need_audio_permission),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pairs with onPause: registers a fresh headset receiver, restores the idle state and runs the
     * pending device check.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // A new receiver is created on each resume, since onPause unregisters the previous one.
        headsetReceiver = new HeadsetReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);

        restoreRecordState();

        // The screen flag is read again 100 ms after resume.
        handler.postDelayed(() -> updateAppFlag(), 100);

        audioWave.setBackground(false);
    }

    /**
     * Shared by the camera view and the blur overlay; it returns true, so every touch is consumed
     * here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // While the blur overlay is visible during a lens switch, touches are not passed to the
        // camera.
        if (cameraView != null && blurPreview.getVisibility() != View.VISIBLE)
        {
            cameraView.onTouchEvent(event);
        }

        // When a finger lifts or the gesture is cancelled, an open video-page settings panel is
        // toggled closed.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (videoPanel != null && videoPanel.isShowing())
                {
                    toggleRecordSettings(true);
                }
                break;
        }

        return true;
    }

    // </editor-fold>

    @Override
    public void onRecordEnded()
    {
        // Only audio recordings save an image of the waveform, at a path built from the
        // recording's file path.
        if (!openCamera && audioWave != null)
        {
            String path = MediaFileUtils.createImagePath(recordFilePath);
            BitmapUtils.saveViewAsImage(audioWave, path, 500);
        }

    }

    // <editor-fold desc="Audio or Video">

    /**
     * 已连接、待检查升级的设备名。
     */
    private List<String> pendingDevices = new ArrayList<String>();
    /**
     * Slot of the device being checked: 0 or 1 for a match, -1 when the queued name matched
     * neither slot.
     */
    private int pendingDeviceStatus = 0;

    /**
     * Reacts to tab changes from both taps and pager swipes, since the tabs are linked to the
     * pager in initData.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            if (tab.getCustomView() != null)
            {
                tab.getCustomView().setAlpha(0.4f);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // The selected tab is drawn at full opacity and unselected ones at 0.4.
            if (tab.getCustomView() != null)
            {
                tab.getCustomView().setAlpha(1f);
            }
            // 第一页为音频录制，其余为视频录制
            if (tab.getPosition() == 0)
            {
                // Position 0 is audio mode and any other position is video mode; both scroll the
                // tab strip by half the tab's width.
                bottomTabs.scrollBy(tab.getCustomView().getWidth() / 2, 0);
                setCameraOpen(false);
            }
            else
            {
                bottomTabs.scrollBy(tab.getCustomView().getWidth() / 2, 0);
                setCameraOpen(true);
            }
        }
    };

    /**
     * The two pages, filled in initData with the audio layout at index 0 and the video layout at
     * index 1.
     */
    private View[] pageViews = new View[2];
    private int[] tabTitles = { R.string.str_bottom_audio_recording, R.string.str_bottom_video_recording };
    private View.OnClickListener tabClickListener = v -> onTabViewClick(v);

    /**
     * Serves the fixed views from pageViews instead of inflating new ones.
     */
    private PagerAdapter pageAdapter = new PagerAdapter()
    {

        // Removing the view from the container keeps it in pageViews, so the same view and its
        // state come back when the page is instantiated again.
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return pageViews.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // A page is identified by its view object, which isViewFromObject compares by
            // identity.
            View view = pageViews[position];
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
        {
            return view == o;
        }
    };

    /**
     * 切换到音频录制页面
     */
    public void showAudioPage()
    {
        // Moving the pager triggers onTabSelected through the linked tabs, which switches to audio
        // mode.
        if (recordPager != null)
        {
            recordPager.setCurrentItem(0);
        }
    }

    // 切换音频录制 或者 视频录制
    private void setCameraOpen(boolean open)
    {
        // The mode cannot change while recording; openCamera and the recorder stay as they are.
        if (isRecording())
        {
            return;
        }
        // Set first because createRecorder and the layout code read openCamera.
        openCamera = open;
        if (open)
        {
            if (cameraView != null)
            {
                switchCameraFacing(AbsRecordActivity.isBackCamera, false);
                cameraView.setOpenCamera(true);
                cameraView.setZoom(0);
                resetExposure();
                cameraView.getFocusLayout()
                        .refreshCameraOptions();
                cameraView.setVisibility(View.VISIBLE);
            }
            ViewUtils.setVisible(videoLeftView, true);
            ViewUtils.setVisible(videoSetView, true);
            ViewUtils.setVisible(recordSettingView, true);
            ViewUtils.setVisible(cameraSwitchView, true);
            recordControl.setImageResource(R.mipmap.btn_video);

            // createRecorder chooses by the selected tab position, not by the argument, so the tab
            // must already show the new mode when this runs.
            recorder = createRecorder();
        }
        else
        {
            // In audio mode the recorder is chosen before the camera is closed.
            recorder = createRecorder();

            if (cameraView != null)
            {
                cameraView.setOpenCamera(false);
                cameraView.close();
                cameraView.setVisibility(View.INVISIBLE);
            }

            ViewUtils.setVisible(videoLeftView, true);
            ViewUtils.setVisible(videoSetView, false);
            ViewUtils.setVisible(recordSettingView, true);
            cameraSwitchView.setVisibility(View.INVISIBLE);
            recordControl.setImageResource(R.mipmap.btn_record_start);
        }
    }

    /**
     * Only the video tab is guarded by permissions; each missing permission is requested in turn
     * and the tab change waits for onRequestPermissionsResult.
     */
    private void onTabViewClick(View v)
    {
        // The tag is the index set in createTabView.
        int index = (int) v.getTag();
        if (index == 1)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
                        requestCodeCamera);
                return;
            }
            else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO },
                        requestCodeAudio);
                return;
            }
        }
        // A null tab is skipped, but the pager is still moved.
        TabLayout.Tab tab = bottomTabs.getTabAt(index);
        if (tab != null)
        {
            tab.select();
        }
        recordPager.setCurrentItem(index);
    }

    /**
     * Sets exposure correction back to 0 and resets the focus overlay, used after a lens switch
     * and whenever video mode is set up.
     */
    private void resetExposure()
    {
        cameraView.setExposureCorrection(0f);
        cameraView.getFocusLayout().resetFocus();
    }

    /**
     * Reuses the current recorder when it already fits the selected tab; otherwise it builds a new
     * one. For example, with the video tab selected and a RecordAudioManager held, a new
     * RecordVideoManager is returned.
     */
    @Override
    protected RecorderManager createRecorder()
    {
        RecorderManager result = null;
        if (bottomTabs.getSelectedTabPosition() == 1)
        {
            // 视频
            if (recorder instanceof RecordVideoManager)
            {
                result = recorder;
            }
            else
            {
                result = createVideoRecorder();
            }
        }
        else
        {
            // 音频
            if (recorder instanceof RecordAudioManager)
            {
                result = recorder;
            }
            else
            {
                result = createAudioRecorder();
            }
        }

        return result;
    }

    private void sendDeviceBroadcast(String action)
    {
        Intent intent = new Intent(action);
        intent.putExtra("device_name", deviceName);
        sendBroadcast(intent);
    }

    // </editor-fold>

    // <editor-fold desc="Panel & Button">

    private TextView topLeftText;
    private ImageView deviceLeftDot;
    private View notConnectView;

    private View topListView;
    private View topSettingView;
    private View bottomLayout;
    private View videoLeftView;
    private View audioSetView;
    private View videoSetView;
    private View recordSettingView;
    private View cameraSwitchView;

    private View audioRecordView;
    private View videoRecordView;

    private TabLayout bottomTabs;
    private ViewPager recordPager;

    private AudioWave audioWave;
    private CameraView cameraView;
    private HeadsetReceiver headsetReceiver;
    private ImageView recordControl;
    private RecordSettingsPanel audioPanel;
    private RecordSettingsPanel videoPanel;
    private VideoSettingsPanel videoSettingPanel;
    private CameraSettingsPanel effectPanel;
    private ImageView blurPreview;

    /**
     * Repeating timer started in onRecordStarted and cancelled in onRecordStopped.
     */
    private Timer hideTimer;

    /**
     * The audio page's settings panel; it uses the same class as videoSettingPanel, created with
     * false and the audio page.
     */
    private VideoSettingsPanel audioSettingPanel;

    /**
     * Runs on every resume; the camera facing, grid, frame size and meters are only reset when
     * nothing is recording.
     */
    private void restoreRecordState()
    {
        if (!isRecording())
        {
            // The resume path sets the facing directly, without the blurred preview.
            switchCameraFacing(AbsRecordActivity.isBackCamera, true);

            // The grid setting turns on a 3 by 3 guide or turns it off.
            boolean show = SelectItemLists.isGridsOn();
            cameraView.setGrid(show ? Grid.DRAW_3X3 : Grid.OFF);

            // 从后台进来，设置为初始状态
            RecordConfig.setFrameSize(
                    RecordConfig.FrameSize.fromValue(
                            SpUtils.getInt(
                                    "frame_size",
                                    RecordConfig.FrameSize.FRAME_16_9.getValue())
                    )
            );

            // Frame size is read from the stored "frame_size" value, with 16:9 when nothing is
            // stored.
            secondSoundDanceView.reset();
            soundDanceView.reset();

            if (openCamera)
            {
                applyVideoSize(RecordConfig.getFrameSize(), true);
            }
            // Re-applies the current mode so the camera and recorder match it after the screen was
            // in the background.
            setCameraOpen(openCamera);
        }

        // Runs while recording too, so queued devices are still checked after a resume.
        checkPendingDevice();
    }

    /**
     * Called 100 ms after resume to store whether the screen is tall.
     */
    private void updateAppFlag()
    {
        KsongApplication.appFlag = ScreenUtils.isTallScreen();
    }

    /**
     * Binds the panel of the current mode to this screen's dismiss callback, orientation and
     * recording state before it is toggled.
     */
    private void setupTabSelection()
    {
        if (openCamera)
        {
            videoPanel.setOnDismissListener(panelCallback);
            videoPanel.setOrientation(videoRecordView, screenOrientation);
            videoPanel.setRecording(isRecording());
        }
        else
        {
            audioPanel.setOnDismissListener(panelCallback);
            audioPanel.setOrientation(audioRecordView, screenOrientation);
            audioPanel.setRecording(isRecording());
        }
    }

    /**
     * The 4K support flag is only refreshed while the resolution is set to 1080P.
     */
    private void initEffectPanel()
    {
        // The panel is created once and reused.
        if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_1080P.getValue())
        {
            SelectItemLists.set4KSupported(cameraView.is4KSupported());
        }
        if (effectPanel == null)
        {
            effectPanel = new CameraSettingsPanel(activity, videoRecordView, cameraView, blurPreview);
        }
    }

    /**
     * Passed to the video recorder so the effect panel exists when the recorder needs it.
     */
    private void ensureEffectPanel()
    {
        if (effectPanel == null)
        {
            initEffectPanel();
        }
    }

    /**
     * The audio settings entry opens a different panel instance per mode, each created lazily over
     * its own page; the show flag goes to hide or show unchanged.
     */
    private void toggleAudioSettings(boolean show)
    {
        // Video mode uses the panel created with true over the video page.
        if (openCamera)
        {
            if (videoSettingPanel == null)
            {
                videoSettingPanel = new VideoSettingsPanel(activity, videoRecordView, true);
            }
            videoSettingPanel.setListener(panelCallback);

            if (videoSettingPanel.isShowing())
            {
                videoSettingPanel.hide(show);
            }
            else
            {
                videoSettingPanel.show(show);
            }
        }
        else
        {
            if (audioSettingPanel == null)
            {
                audioSettingPanel = new VideoSettingsPanel(activity, audioRecordView, false);
            }
            audioSettingPanel.setListener(panelCallback);
            if (audioSettingPanel.isShowing())
            {
                audioSettingPanel.hide(show);
            }
            else
            {
                audioSettingPanel.show(show);
            }
        }
    }

    /**
     * 切换录制设置面板
     */
    private void toggleRecordSettings(boolean show)
    {
        // Refreshes the panel's listener, orientation and recording state before each toggle.
        setupTabSelection();

        if (openCamera)
        {
            // 视频录制
            if (videoPanel.isShowing())
            {
                videoPanel.hide(show);
            }
            else
            {
                videoPanel.show(show);
            }
        }
        else
        {
            // 音频录制
            if (audioPanel.isShowing())
            {
                audioPanel.hide(show);
            }
            else
            {
                audioPanel.show(show);
            }
        }
    }

    /**
     * Creates the camera effect panel if needed and toggles it; the show flag goes to hide or show
     * unchanged.
     */
    private void toggleVideoSettings(boolean show)
    {
        if (effectPanel == null)
        {
            effectPanel = new CameraSettingsPanel(activity, videoRecordView, cameraView, blurPreview);
        }

        effectPanel.setDismissListener(panelCallback);
        if (effectPanel.isShowing())
        {
            effectPanel.hide(show);
        }
        else
        {
            effectPanel.show(show);
        }

    }

    /**
     * Shared by all panels: an opened panel hides the bottom controls, and a closed one brings
     * them back after DELAY_SHORT.
     */
    private FilterPanel.FilterPanelListener panelCallback = new FilterPanel.FilterPanelListener()
    {
        @Override
        public void onPanelShown(boolean fromUser, int viewId)
        {
            bottomLayout.setVisibility(View.GONE);
            bottomTabs.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPanelHidden(boolean fromUser, int viewId)
        {
            // The controls come back 500 ms after a panel closes.
            handler.postDelayed(() -> showBottomControls(), DELAY_SHORT);
        }

        private void showBottomControls()
        {
            bottomLayout.setVisibility(View.VISIBLE);
            // The tabs stay hidden while recording, matching onRecordStarted.
            if (!isRecording())
            {
                bottomTabs.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Delays in ms: DELAY_SHORT before the bottom controls come back, DELAY_LONG between camera
     * open and removal of the blur overlay.
     */
    private static final int DELAY_SHORT = 500;
    private static final int DELAY_LONG = 800;

    // </editor-fold>

    // <editor-fold desc="Audio Volume">

    private VolumeObserver.VolumeChangeListener volumeListener = volume -> setPanelVolume(volume);
    /**
     * Observer created in onCreate, registered there and unregistered in onDestroy; its changes go
     * to both panels.
     */
    private VolumeObserver recorderHelper;

    /**
     * Every volume change goes to whichever of the two panels exist.
     */
    private void setPanelVolume(int volume)
    {
        if (audioPanel != null)
        {
            audioPanel.setMicVolume(volume);
        }
        if (videoPanel != null)
        {
            videoPanel.setMicVolume(volume);
        }
    }

    /**
     * Forwards the devocal state to both panels, passing the negation of isOriginal.
     */
    private void setDevicePanelsVisible(boolean isOriginal, int devocalMode)
    {
        if (audioPanel != null)
        {
            audioPanel.onOriginalToggled(!isOriginal, devocalMode);
        }
        if (videoPanel != null)
        {
            videoPanel.onOriginalToggled(!isOriginal, devocalMode);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Activity & Service">

    private static final int MSG_SHOW_VIEW = 7001;
    /**
     * Handler messages whose obj is the view to show or hide; a non-View obj is ignored.
     */
    private static final int MSG_HIDE_VIEW = 7002;

    /**
     * 方向监听。
     */
    private OrientationEventListener orientationListener;
    // The screen stays in portrait; the panels and sizes read it as a Configuration orientation.
    private int screenOrientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;

    /**
     * Handles this screen's three messages after the base class has seen the message.
     */
    @Override
    public void handleOtherMessage(Message msg)
    {
        super.handleOtherMessage(msg);

        switch (msg.what)
        {
            case MSG_SHOW_VIEW:
                // Visible for show, GONE for hide, so a hidden view takes no layout space.
                if (msg.obj instanceof View) {
                    ((View) msg.obj).setVisibility(View.VISIBLE);
                }
                break;
            case MSG_HIDE_VIEW:
                if (msg.obj instanceof View) {
                    ((View) msg.obj).setVisibility(View.GONE);
                }
                break;
            // While idle the current config is saved; the message is posted again in every case,
            // so the 30 s loop keeps running during recording too.
            case MSG_KEEP_ALIVE:
                if (!isRecording())
                {
                    SelectItemLists.saveConfig(SelectItemLists.getCurrentConfig());
                }
                handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 2 * 15 * 1000);
                break;
            default:
                break;
        }
    }

    /**
     * 升级弹窗显示期间 SWRecordService.isUploading 为 true，关闭后置回 false。
     */
    private UpdateDialog upgradePanel;
    /**
     * Dismissing a type 101 dialog drops the device at the head of the queue and checks the next.
     * With A and B queued, closing A's prompt removes A, then B's firmware is requested.
     */
    private DismissListener panelDismissListener = new DismissListener() {
        @Override
        public void onDismiss() {
            // Only a type 101 dialog removes a queue entry; closing an app update prompt leaves
            // the queue as it is.
            if (upgradePanel != null && upgradePanel.getType() == 101 && !pendingDevices.isEmpty()) {
                pendingDevices.remove(0);
            }
            // Cleared on every dismissal, pairing with the set in showUpdatePrompt.
            SWRecordService.isUploading = false;
            checkPendingDevice();
        }
    };

    /**
     * Reacts to the device button according to the getDoubleClick setting; values other than 0 and
     * 2 do nothing.
     */
    private void onDeviceButton()
    {
        // Value 2 switches the lens, and only in video mode.
        if (SelectItemLists.getDoubleClick() == 2)
        {
            if (openCamera)
            {
                switchCamera();
            }
        }
        else if (SelectItemLists.getDoubleClick() == 0)
        {
            // Value 0 flips the devocal state for all channels and refreshes the original buttons
            // of the panels that are showing.
            boolean reverseRd = !SelectItemLists.isDevocal();
            SelectItemLists.setDevocalAll(reverseRd);

            if (audioPanel != null && audioPanel.isShowing())
            {
                audioPanel.refreshOriginalButton();
            }
            if (videoPanel != null && videoPanel.isShowing())
            {
                videoPanel.refreshOriginalButton();
            }
        }
    }

    /**
     * Shows the update dialog for type 101 with a device slot or type 100 without one, as long as
     * this screen is in front, no dialog is already showing and the service is not locked.
     */
    private void showUpdatePrompt(int type, int devicePos) {
        // 只在当前界面位于前台时弹出更新弹窗。
        if (!SystemUtils.isTopActivity(activity)) {
            return;
        }

        // A single dialog is created lazily and reused for every prompt.
        if (upgradePanel == null) {
            upgradePanel = new UpdateDialog(activity);
        }
        if (upgradePanel.isDialogShowing()) {
            return;
        }

        // While the service is locked no prompt is shown; the device stays queued for a later
        // check.
        if (SWRecordService.isLocked) {
            return;
        }
        // checkUpdate decides whether the dialog really appears, so showing is checked again right
        // after.
        upgradePanel.setType(type).setUpgradePos(devicePos).setDismissListener(panelDismissListener).checkUpdate(false);
        if (upgradePanel.isDialogShowing()) {
            SWRecordService.isUploading = true;
        }

        // The app update flag is set even when the dialog did not appear, so checkPendingDevice
        // does not ask for an app update again.
        if (type == 100) {
            KsongApplication.setAppUpdate(true);
        }
    }

    // </editor-fold>

    public static final float DEFAULT_SCALE = 13.2F;

    private void onPreviewBitmap(Bitmap bitmap)
    {
        runOnUiThread(() -> {});
    }

    /**
     * The captured frame is handled on the UI thread because switchCameraWithBlur changes views.
     */
    private void showBlurredPreview(Bitmap blurredPreview)
    {
        runOnUiThread(() -> switchCameraWithBlur(blurredPreview));
    }

    /**
     * Flips the lens and covers the preview with a blurred copy of the last frame; switchCamera's
     * listener removes the cover once the camera has opened.
     */
    private void switchCameraWithBlur(final Bitmap blurredPreview)
    {
        // Element 0 of the facing array is flipped: BACK_NORMAL becomes FRONT and any other value
        // becomes BACK_NORMAL.
        Facing currentFacing = cameraView.getFacing()[0];
        cameraView.setFacing(
            new Facing[] { currentFacing == Facing.BACK_NORMAL ? Facing.FRONT : Facing.BACK_NORMAL },
            0,
            true);

        // The frame is scaled and blurred with the given factors before it is shown over the
        // camera.
        blurPreview.setImageBitmap(
            BitmapUtils.blurScaledBitmap(activity, blurredPreview, 0.1f, 25f));
        blurPreview.setVisibility(View.VISIBLE);

        // When idle the resolution is set to 1080P and the record size reapplied for the current
        // frame size; during a recording only the new lens is reported to analytics.
        if (!isRecording())
        {
            RecordConfig.Resolution resolution = RecordConfig.Resolution.RESOLUTION_1080P;
            SelectItemLists.setResolution(resolution.getValue());
            RecordConfig.applyRecordSize(
                    cameraView,
                    RecordConfig.getRecordSize(RecordConfig.getFrameSize(), resolution.getValue()),
                    true
            );
        }
        else
        {
            AnalyticsEvents.reportRecordSwitchLens(activity,
                    cameraView.getFacing()[0] == Facing.FRONT ? "front" : "back");
        }
    }

    // <editor-fold desc="AV Settings">

    /* 按需切换到前置或后置摄像头 */
    private void switchCameraFacing(boolean isBackCamera, boolean isResume)
    {
        // Nothing happens when the camera already faces the requested way.
        if (cameraView.getFacing()[0] == Facing.BACK_NORMAL && isBackCamera)
        {
            return;
        }
        if (cameraView.getFacing()[0] == Facing.FRONT && !isBackCamera)
        {
            return;
        }
        if (cameraView != null)
        {
            // On resume the facing is set at once; otherwise a one-time open listener hides the
            // blur overlay DELAY_LONG after the camera opens.
            if (isResume)
            {
                cameraView.setFacing(new Facing[] { isBackCamera ? Facing.BACK_NORMAL : Facing.FRONT }, 0, true);
            }
            else
            {
                // The listener is added before setFacing so the open event that follows the change
                // is caught.
                cameraView.addCameraListener(new CameraListener()
                {
                    private void hideBlurPreview()
                    {
                        blurPreview.setVisibility(View.GONE);
                        cameraSwitchView.setAlpha(1f);
                        cameraSwitchView.setClickable(true);
                    }

                    private void onOpenedOnUiThread()
                    {
                        handler.postDelayed(() -> hideBlurPreview(), DELAY_LONG);
                        // The listener removes itself after the first open, so later camera opens
                        // do not run it again.
                        cameraView.removeCameraListener(this);
                    }

                    @Override
                    public void onCameraOpened(@NonNull CameraOptions options)
                    {
                        super.onCameraOpened(options);
                        RecordActivity.this.runOnUiThread(() -> onOpenedOnUiThread());
                    }
                });
                // A frame is captured before the facing changes.
                cameraView.captureBitmap(bitmap -> onPreviewBitmap(bitmap));
                cameraView.setFacing(new Facing[] { isBackCamera ? Facing.BACK_NORMAL : Facing.FRONT }, 0, true);
            }
        }
    }

    /**
     * Installs the dual-input and preview filter group only when the camera has no filter or a
     * NoFilter; any other filter is kept.
     */
    private void applyCameraFilter()
    {
        Filter filter = cameraView.getFilter();
        if (filter == null || filter instanceof NoFilter)
        {
            FilterGroup group = new FilterGroup();
            group.addFilter(Filters.DUAL_INPUT_TEXTURE.newInstance());
            group.addFilter(new PreviewFilter());
            cameraView.setFilter(group);
        }
    }

    /**
     * Sizes the camera view and blur overlay as a percent of the screen for the frame ratio, sets
     * the meter ceilings, and reapplies the record size. The camera is closed first, so callers
     * reopen it afterwards.
     */
    public void applyVideoSize(RecordConfig.FrameSize videoSize, boolean show)
    {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) cameraView.getLayoutParams();
        // An open camera is closed before its layout and record size change.
        if (cameraView.isOpened())
        {
            cameraView.close();
        }
        float noMargin = 0.0F;
        // In portrait the height is the ratio times the screen width: on a 1080 px wide screen 1:1
        // gives 1080 px, 4:3 gives 1440 px and 16:9 gives 1920 px.
        switch (videoSize)
        {
            case FRAME_1_1:
            {
                float tallScreenMargin = 0.328F;
                // 2 is the value of Configuration.ORIENTATION_LANDSCAPE, so with screenOrientation
                // kept at portrait these width-based branches are not taken.
                if (screenOrientation == 2)
                {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    BaseMode mode = BaseMode.BASE_SCREEN_HEIGHT;
                    layoutParams.getPercentLayoutInfo().widthPercent = new PercentVal(1.0F, mode);
                    layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(0.0F, mode);
                    layoutParams.getPercentLayoutInfo().leftMarginPercent = new PercentVal(
                            !KsongApplication.appFlag ? 0.245F : tallScreenMargin, mode);
                }
                else
                {
                    // The top margin is 0.245 of the screen width, or 0.328 when appFlag is set.
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    BaseMode mode = BaseMode.BASE_SCREEN_WIDTH;
                    layoutParams.getPercentLayoutInfo().heightPercent = new PercentVal(1.0F, mode);
                    layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(
                            !KsongApplication.appFlag ? 0.245F : tallScreenMargin, mode);
                }
                // The meter ceilings follow the frame height: from 63 at 1:1, 63 × 4/3 = 84 for
                // 4:3 and 63 × 16/9 = 112 for 16:9.
                soundDanceView.setLevelMax(63);
                secondSoundDanceView.setLevelMax(63);
                break;
            }
            case FRAME_4_3:
            {
                if (screenOrientation == 2)
                {
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    BaseMode mode = BaseMode.BASE_SCREEN_HEIGHT;
                    layoutParams.getPercentLayoutInfo().widthPercent = new PercentVal(1.3333334F, mode);
                    layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(0.0F, mode);
                    layoutParams.getPercentLayoutInfo().leftMarginPercent = new PercentVal(
                            KsongApplication.appFlag ? 0.117F : noMargin, mode);
                    soundDanceView.setLevelMax(63);
                    secondSoundDanceView.setLevelMax(63);
                    break;
                }
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                BaseMode mode = BaseMode.BASE_SCREEN_WIDTH;
                // The top margin is 0.15 of the screen width when appFlag is set, otherwise 0.
                layoutParams.getPercentLayoutInfo().heightPercent = new PercentVal(1.3333334F, mode);
                layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(
                        KsongApplication.appFlag ? 0.15F : noMargin, mode);
                soundDanceView.setLevelMax(84);
                secondSoundDanceView.setLevelMax(84);
                break;
            }
            case FRAME_16_9:
            {
                if (screenOrientation == 2)
                {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    BaseMode mode = BaseMode.BASE_SCREEN_HEIGHT;
                    layoutParams.getPercentLayoutInfo().widthPercent = new PercentVal(1.7777778F, mode);
                    layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(0.0F, mode);
                    layoutParams.getPercentLayoutInfo().leftMarginPercent = new PercentVal(0.0F, mode);
                    soundDanceView.setLevelMax(63);
                    secondSoundDanceView.setLevelMax(63);
                    break;
                }
                // Only 16:9 adds the centering rule; 1:1 and 4:3 remove it, so switching back from
                // 16:9 drops the centering.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                BaseMode mode = BaseMode.BASE_SCREEN_WIDTH;
                layoutParams.getPercentLayoutInfo().heightPercent = new PercentVal(1.7777778F, mode);
                layoutParams.getPercentLayoutInfo().topMarginPercent = new PercentVal(0.0F, mode);
                soundDanceView.setLevelMax(112);
                secondSoundDanceView.setLevelMax(112);
                break;
            }
            default:
                break;
        }
        // The blur overlay gets the same layout parameters object, so it covers exactly the camera
        // frame.
        cameraView.setLayoutParams(layoutParams);
        blurPreview.setLayoutParams(layoutParams);
        setVideoFrameSize(videoSize);
        cameraView.getFocusLayout().refreshCameraOptions();
        // The record size comes from both the frame ratio and the stored resolution.
        Size size = RecordConfig.getRecordSize(videoSize, SelectItemLists.getResolution());
        RecordConfig.applyRecordSize(cameraView, size, true);
        // In video mode zoom and exposure are reset after the size change.
        if (openCamera)
        {
            cameraView.setZoom(0);
            resetExposure();
        }
    }

    /**
     * Stores and applies the new frame size, then sets up the current mode again so the camera
     * closed by applyVideoSize is set up for video once more.
     */
    public void changeFrameSize(int value)
    {
        applyVideoSize(RecordConfig.setFrameSizeValue(value), true);
        setCameraOpen(openCamera);
    }

    /**
     * Lens switches are refused while recording in 4K, the same case in which onRecordStarted dims
     * the switch button.
     */
    public void switchCamera()
    {
        // 4K 录制中不允许切换摄像头
        if (SelectItemLists.getResolution() == RecordConfig.Resolution.RESOLUTION_4K.getValue() && isRecording())
        {
            return;
        }
        if (cameraView != null)
        {
            // The one-time listener is added first; captureBitmap then leads to
            // switchCameraWithBlur, which changes the facing and so triggers the open event this
            // listener waits for.
            cameraView.addCameraListener(new CameraListener()
            {
                private void finishSwitch()
                {
                    resetExposure();
                    cameraView.getFocusLayout().refreshCameraOptions();
                    blurPreview.setVisibility(View.GONE);
                    cameraSwitchView.setAlpha(1f);
                    cameraSwitchView.setClickable(true);
                    if (effectPanel != null)
                    {
                        effectPanel.updateResolutionViews();
                    }
                }

                private void onOpenedOnUiThread()
                {
                    // The new facing is stored in the shared static flag that switchCameraFacing
                    // and setCameraOpen read later.
                    AbsRecordActivity.isBackCamera = cameraView.getFacing()[0] == Facing.BACK_NORMAL;
                    handler.postDelayed(() -> finishSwitch(), DELAY_LONG);
                    // Removed after the first open, while finishSwitch still runs DELAY_LONG later
                    // to reset exposure and focus, remove the blur and restore the switch button.
                    cameraView.removeCameraListener(this);
                }

                @Override
                public void onCameraOpened(@NonNull CameraOptions options)
                {
                    super.onCameraOpened(options);
                    RecordActivity.this.runOnUiThread(() -> onOpenedOnUiThread());
                }
            });
            // The switch only starts once a frame has been captured, so the blurred frame is ready
            // when the lens changes.
            cameraView.captureBitmap(bitmap -> showBlurredPreview(bitmap));
        }
    }

    // </editor-fold>

}
