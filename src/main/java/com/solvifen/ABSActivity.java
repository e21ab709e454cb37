/*
 * Base class for the app's screens. It subscribes each screen to the recorder's broadcasts for as
 * long as the screen exists, and turns each broadcast into a call on a hook that subclasses fill
 * in. onCreate registers the inner receiver and onDestroy unregisters it, so overrides must keep
 * calling super. Back presses, whether they arrive through onBackPressed or onKeyDown, are routed
 * to exitActivity. onResume starts a device connection when none is named, and clears the
 * recording icon once after a take has stopped, by reading and resetting flags held statically on
 * the service.
 */
package com.solvifen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.torbelio.record.R;
import com.solvifen.audio.device.RecordManager;
import com.solvifen.util.BluetoothUtils;
import com.solvifen.util.LogUtils;
import com.solvifen.util.SystemUtils;
import com.solvifen.util.TaskExecutor;
import com.solvifen.service.SWRecordService;
import com.solvifen.service.ServiceRecorderManager;
import com.solvifen.swiss.device.DeviceController;

public abstract class ABSActivity extends FragmentActivity {

    private BlueReatedReceiver receiver;
    /**
     * Refers to this same instance and is set in onCreate; the receiver and onResume use it as the
     * screen to check.
     */
    public ABSActivity activity;
    /**
     * Replaced in onCreate by the subclass's class name relative to the package, so log lines show
     * which screen wrote them.
     */
    private String tag = "ABSActivity";
    /**
     * Copied from the service when the screen is created, then overwritten by the name carried in
     * device and recording broadcasts. It can become null when a broadcast lacks that extra.
     */
    public String deviceName = "";

    @Override
    public void onBackPressed() {
        // exitActivity finishes, or a subclass guards it first (a take in progress asks).
        exitActivity();
    }

    /**
     * 子Activity 需要重写该方法
     */
    public void exitActivity() {
        finish();
    }

    /**
     * 属性初始化
     */
    public abstract void initViews();

    /**
     * 属性值赋值
     */
    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        tag = this.getLocalClassName();
        deviceName = SWRecordService.deviceName;
        // The filter lists the seven actions that the receiver's branches handle; an action sent
        // but not added here never reaches onReceive.
        receiver = new BlueReatedReceiver();
        //注册广播状态监听
        IntentFilter bFilter = new IntentFilter();
        bFilter.addAction(AppConstants.ActionKeys.ACTION_COMMAND_BULLET);//记录仪开始录音
        bFilter.addAction(AppConstants.ActionKeys.ACTION_COMMAND_BULLET_BACKGROUND);//记录仪开始录音,没有动作
        bFilter.addAction(AppConstants.ActionKeys.ACTION_MODIFY_DEVICE);//设备变化
        bFilter.addAction(AppConstants.ActionKeys.ACTION_PRESS_HOME);//点击home键
        bFilter.addAction(AppConstants.ActionKeys.ACTION_BATTERY_MODIFY);//电量变化
        bFilter.addAction(AppConstants.ActionKeys.ACTION_USABLE_SPACE);//空间变化
        bFilter.addAction(AppConstants.ActionKeys.ACTION_SOCKET_CANNOT_CONNECT);//socket 连接失败
        registerReceiver(receiver, bFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 子类若改写由子类处理
     *
     * @param keyCode keycode
     * @param event   event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key here, so the framework's own back handling
                // does not run and exitActivity alone decides what happens.
                exitActivity();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置是否显示录音图标
     *
     * @param status 是否正在录音
     */
    public abstract void setRecording(boolean status);

    @Override
    protected void onResume() {
        super.onResume();
        //如果当前没有连接设备并且蓝牙可用,开始连接设备
        if ("".equals(SWRecordService.deviceName) && BluetoothUtils.isHeadsetConnected()) {
            // An empty name means the service knows of no device, and a connection is only
            // attempted when a headset is already linked over Bluetooth.
            DeviceController.getInstance().connect();
        }
        // The stop flag is consumed by the first screen that resumes while the state is START.
        // This holds even when isCurrentActivity matches that screen and nothing is cleared, so a
        // later resume returns early.
        if (ServiceRecorderManager.RecordState.START == ServiceRecorderManager.state) {
            if (!SWRecordService.recordStopped) {
                return;
            }
            SWRecordService.recordStopped = false;
            // The full class name of this screen, which the subclass compares in
            // isCurrentActivity.
            String className = activity.getComponentName().getClassName();
            if (this.isCurrentActivity(className)) {
                return;
            }
            // setRecording(false) runs 200 ms later on the task executor, not inside onResume
            // itself.
            TaskExecutor.getInstance().schedule(() -> stopRecording(), 200L);
        }

    }

    /**
     * 录音结束之后的动作
     */
    private void stopRecording() {
        setRecording(false);
    }

    /**
     * 设备开始录音之后的动作
     */
    public void onBlueRecord() {
        LogUtils.error(tag, "onBlueRecord");
        setRecording(true);
    }

    /**
     * 点击home键
     */
    public void onHomeKeyPressed() {
        LogUtils.error(tag, "onHomeBack");
    }

    /**
     * 电量变化
     *
     * @param modifyContent 提示内容
     */
    public abstract void showBatteryTip(String modifyContent);

    /**
     * 空间变化
     *
     * @param modifyContent 提示内容
     */
    public abstract void showUsableSpaceTip(String modifyContent);

    /**
     * 在onResume时调用此方法,判断给定的页面是否为当前页面
     *
     * @param activityName 页面类名
     * @return 是否为当前页面
     */
    public abstract boolean isCurrentActivity(String activityName);

    /**
     * 设备变化
     *
     * @param deviceName    设备名称
     * @param connectState  连接状态
     * @param keyConnectPos 连接位置
     */
    public abstract void onDeviceChanged(String deviceName, boolean connectState, int keyConnectPos);

    /**
     * Dispatches by comparing the action with equals; an intent whose action matches no branch is
     * ignored.
     */
    private class BlueReatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            //判断命令是那个命令
            if (AppConstants.ActionKeys.ACTION_COMMAND_BULLET.equals(action)) {//记录仪开始录音
                // The name is stored even when this screen is not on top, but onBlueRecord runs
                // only for the screen that SystemUtils reports as the top one.
                deviceName = intent.getStringExtra(AppConstants.PrefKeys.DEVICE_NAME);
                //判断当前页面显示的还是不是当前页面
                if (SystemUtils.isTopActivity(activity)) {
                    onBlueRecord();
                }
            } else if (AppConstants.ActionKeys.ACTION_COMMAND_BULLET_BACKGROUND.equals(action)) {//记录仪开始录音,没有动作
                onBackgroundBlueRecord();
            } else if (AppConstants.ActionKeys.ACTION_MODIFY_DEVICE.equals(action)) {//设备变化
                deviceName = intent.getStringExtra(AppConstants.PrefKeys.DEVICE_NAME);
                // Missing extras default to not connected and position 0.
                boolean connectState = intent.getBooleanExtra(AppConstants.PrefKeys.CONNECT_STATE, false);
                int keyConnectPos = intent.getIntExtra(AppConstants.PrefKeys.KEY_CONNECT_POS, 0);
                onDeviceChanged(deviceName, connectState, keyConnectPos);
            } else if (AppConstants.ActionKeys.ACTION_PRESS_HOME.equals(action)) {//点击home键
                onHomeKeyPressed();
            } else if (AppConstants.ActionKeys.ACTION_BATTERY_MODIFY.equals(action)) {//电量变化
                showBatteryTip(getString(R.string.str_tip_battary));
            } else if (AppConstants.ActionKeys.ACTION_USABLE_SPACE.equals(action)) {//空间变化
                // The tip text depends on whether the record manager is in video mode when the
                // broadcast arrives.
                if (RecordManager.getInstance().isVideoMode()) {
                    showUsableSpaceTip(getString(R.string.str_tip_usable_space_video));
                } else {
                    showUsableSpaceTip(getString(R.string.str_tip_usable_space_audio));
                }
            } else if (AppConstants.ActionKeys.ACTION_SOCKET_CANNOT_CONNECT.equals(action)) {//socket 连接失败
                onSocketConnectFailed();
            }
        }
    }

    /**
     * Empty by default; a subclass overrides it to react to a take started with no action.
     */
    public void onBackgroundBlueRecord() {

    }

    /**
     * socket 连接失败
     */
    public abstract void onSocketConnectFailed();
}
