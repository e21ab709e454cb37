/*
 * Settings screen for up to two connected devices at positions 0 and 1. It shows the app version,
 * serial numbers and firmware versions, and offers firmware and app update checks, an audio format
 * choice and a call recording toggle. onCreate calls initData to bind views, then initViews to
 * load saved settings, wire clicks and start the device refresh and the app version check. Device
 * connect changes re-run refreshDeviceInfo, which fetches firmware info again and shows an update
 * marker when the server has a newer version. A firmware row opens the shared updateDialog only
 * while its marker is visible, and checkingFlags can block further taps.
 */
package com.torbelio.voice.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.mackie.onyxgo.R;
import com.torbelio.library.ui.views.SwitchButton;
import com.torbelio.library.utils.AppUpdateChecker;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.NetUtils;
import com.torbelio.library.utils.SelectItemLists;
import com.torbelio.library.utils.ShareHelper;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.net.FirmwareCallback;
import com.torbelio.voice.mobile.base.net.FirmwareChecker;
import com.torbelio.voice.mobile.widget.dialog.SelectDialog;
import com.torbelio.voice.mobile.widget.dialog.UpdateDialog;
import com.solvifen.core.capture.record.RecordConfig;
import com.solvifen.util.TimeFormatUtils;
import com.solvifen.util.CustomToast;
import com.solvifen.util.SystemUtils;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.util.VersionComparator;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设置界面
 */
public class ActSetting extends BaseActivity implements View.OnClickListener, UpdateDialog.UpdateFinishListener {

    /**
     * Fields without a suffix belong to device position 0, and fields ending in 2 belong to
     * position 1.
     */
    private TextView tvSerialNumber, tvAudioFormat, tvAppUpdate, tvFirmwareVersion, tvFirmwareUpdate;
    private TextView tvSerialNumber2, tvFirmwareVersion2, tvFirmwareUpdate2;
    /**
     * The shared dialog used for firmware updates only. App updates build a new UpdateDialog on
     * each click.
     */
    private UpdateDialog updateDialog;
    private SwitchButton swbCallRecord;

    /**
     * Indexed by device position 0 or 1. onUpdateFinished sets an entry to true, and a disconnect
     * at that position clears it. While an entry is true, its firmware row ignores clicks. Any
     * position other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private final boolean[] checkingFlags = new boolean[2];
    /**
     * The rows for the second device. They are visible only while position 1 is connected.
     */
    private View serialNumberRow2;
    private View firmwareCheckRow2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_setting);
        // initData must run first, because initViews uses swbCallRecord, tvAudioFormat and
        // firmwareCheckRow2, which are bound there.
        initData();
        initViews();
        // Built after initViews. onDeviceChanged and onPause check it for null before using it.
        updateDialog = new UpdateDialog(baseActivity);
    }

    @Override
    public void initData() {
        TextView tvVision = ViewUtils.findViewById(baseActivity, R.id.tv_vision);
        // This installed version name is also what checkAppVersion compares against the server
        // version.
        tvVision.setText(SystemUtils.getVersionName(baseActivity));
        ViewUtils.findViewById(baseActivity, R.id.top_rl_btn).setOnClickListener(this);
        TextView tv = ViewUtils.findViewById(baseActivity, R.id.title_ecenter_tv);
        tv.setText(R.string.str_setting);
        tvSerialNumber = ViewUtils.findViewById(baseActivity, R.id.tv_serial_number);
        tvSerialNumber2 = ViewUtils.findViewById(baseActivity, R.id.tv_serial_number_2);
        tvFirmwareVersion = ViewUtils.findViewById(baseActivity, R.id.tv_firmware_version);
        tvFirmwareVersion2 = ViewUtils.findViewById(baseActivity, R.id.tv_firmware_version_2);
        tvFirmwareUpdate = ViewUtils.findViewById(baseActivity, R.id.tv_firmware_version_update);
        tvFirmwareUpdate2 = ViewUtils.findViewById(baseActivity, R.id.tv_firmware_version_update_2);
        tvAudioFormat = ViewUtils.findViewById(baseActivity, R.id.tv_audio_format);
        swbCallRecord = ViewUtils.findViewById(baseActivity, R.id.swb_call_record);
        tvAppUpdate = ViewUtils.findViewById(baseActivity, R.id.tv_app_version_update);
        
        // Initialize dual device row references (always initialize, visibility controlled elsewhere)
        serialNumberRow2 = findViewById(R.id.la_serial_number_2);
        firmwareCheckRow2 = findViewById(R.id.ll_firmware_version_check_2);
    }

    @Override
    public void onDeviceChanged(String deviceName, boolean connect, int pos) {
        super.onDeviceChanged(deviceName, connect, pos);
        refreshDeviceInfo();
        // Only a disconnect clears the flag, so a device that reconnects at that position can
        // start a new firmware check. A connect leaves the flag as it is.
        if (!connect && checkingFlags[pos]) {
            checkingFlags[pos] = false;
        }
        if (updateDialog != null) {
            // Passes the new connect state and its position to the dialog, whether or not a dialog
            // is showing.
            updateDialog.onConnectStateChanged(connect, pos);
        }
    }

    /**
     * Position 1 is tested first, so a connected second device selects the two-device layout.
     * Example: only position 0 is connected, so both second rows are hidden and the texts ending
     * in 2 keep their old values. A missing device info shows an empty firmware text only in the
     * two-device branch. The method always ends by requesting firmware info again, even when
     * nothing is connected.
     */
    private void refreshDeviceInfo() {
        // Check if dual devices are connected
        if (DeviceController.getInstance().isConnected(1)) {
            // Show dual device layout
            firmwareCheckRow2.setVisibility(View.VISIBLE);
            serialNumberRow2.setVisibility(View.VISIBLE);
            
            tvSerialNumber.setText(DeviceController.getInstance().getSerialNumber(0));
            tvSerialNumber2.setText(DeviceController.getInstance().getSerialNumber(1));

            tvFirmwareVersion.setText(DeviceController.getInstance().getDeviceInfo(0) != null
                    ? DeviceController.getInstance().getDeviceInfo(0).getFirmwareVersion() : "");
            tvFirmwareVersion2.setText(DeviceController.getInstance().getDeviceInfo(1) != null
                    ? DeviceController.getInstance().getDeviceInfo(1).getFirmwareVersion() : "");
        } else if (DeviceController.getInstance().isConnected(0)) {
            // Show single device layout
            firmwareCheckRow2.setVisibility(View.GONE);
            serialNumberRow2.setVisibility(View.GONE);
            
            tvSerialNumber.setText(DeviceController.getInstance().getSerialNumber(0));
            tvFirmwareVersion.setText(DeviceController.getInstance().getDeviceInfo(0).getFirmwareVersion());
        } else {
            tvSerialNumber.setText("");
            tvFirmwareVersion.setText("");
            firmwareCheckRow2.setVisibility(View.GONE);
            serialNumberRow2.setVisibility(View.GONE);
        }
        checkFirmwareUpdates();
    }

    /**
     * Sends two independent requests, one per position. Each callback reads
     * FirmwareChecker.firmwareBeans at its own index. Its marker is visible only when the server
     * firmware version compares greater than the device's version. If either the bean or the
     * device info is null, the marker stays GONE.
     */
    private void checkFirmwareUpdates() {
        FirmwareChecker.requestFirmwareInfo(baseActivity, 0, new FirmwareCallback() {
            @Override
            public void onSuccess(Object tag, int status) {
                super.onSuccess(tag, status);
                if (FirmwareChecker.firmwareBeans[0] != null && DeviceController.getInstance().getDeviceInfo(0) != null
                        && VersionComparator.compare(FirmwareChecker.firmwareBeans[0].getResult().getFirmwareVersion(),
                                                                   DeviceController.getInstance().getDeviceInfo(0).getFirmwareVersion()) > 0) {
                    tvFirmwareUpdate.setVisibility(View.VISIBLE);
                } else {
                    tvFirmwareUpdate.setVisibility(View.GONE);
                }
            }
        });

        FirmwareChecker.requestFirmwareInfo(baseActivity, 1, new FirmwareCallback() {
            @Override
            public void onSuccess(Object tag, int status) {
                if (FirmwareChecker.firmwareBeans[1] != null && DeviceController.getInstance().getDeviceInfo(1) != null
                        && VersionComparator.compare(FirmwareChecker.firmwareBeans[1].getResult().getFirmwareVersion(),
                                                                   DeviceController.getInstance().getDeviceInfo(1).getFirmwareVersion()) > 0) {
                    tvFirmwareUpdate2.setVisibility(View.VISIBLE);
                } else {
                    tvFirmwareUpdate2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The list position is stored directly as an AudioType value through fromValue. The dialog's
     * item order must therefore match the AudioType values.
     */
    private void onAudioFormatSelected(int selectPos, String selectMsg) {
        tvAudioFormat.setText(selectMsg);
        SelectItemLists.setAudioType(RecordConfig.AudioType.fromValue(selectPos));
    }

    @Override
    public void initViews() {
        // The switch and format text start from the values stored in SelectItemLists.
        swbCallRecord.setChecked(SelectItemLists.isRecordCall());
        tvAudioFormat.setText(SelectItemLists.getAudioTypeStringRes());
        findViewById(R.id.ll_firmware_version_check).setOnClickListener(this);
        findViewById(R.id.ll_audio_format).setOnClickListener(this);
        findViewById(R.id.ll_call_record).setOnClickListener(this);
        findViewById(R.id.ll_score).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_app_version_check).setOnClickListener(this);
        findViewById(R.id.auto_feedback).setOnClickListener(this);
        // The test row is hidden but still has its click listener, so making it visible is enough
        // to reach ActTestSetActivity.
        findViewById(R.id.auto_test).setVisibility(View.GONE);
        findViewById(R.id.auto_test).setOnClickListener(this);
        // The second firmware row has the id ll_firmware_version_check_2, so its clicks reach that
        // case in onClick.
        firmwareCheckRow2.setOnClickListener(this);
        // Called here rather than in initData, because it needs firmwareCheckRow2 and the other
        // rows already bound.
        refreshDeviceInfo();
        checkAppVersion();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every click is ignored while TimeFormatUtils.isWithinIntervalA(80L) returns true.
        if (!TimeFormatUtils.isWithinIntervalA(80L)) {
            switch (v.getId()) {
                case R.id.ll_firmware_version_check:
                    // The guards run in this order: the pending flag, then connection and device
                    // info, then marker visibility, then network. The first three return before
                    // the analytics event. With no network, a toast is shown and the event is
                    // still reported.
                    if (checkingFlags[0]) {
                        return;
                    }
                    if (!DeviceController.getInstance().isConnected() || DeviceController.getInstance().getDeviceInfo() == null
                            || tvFirmwareUpdate.getVisibility() == View.GONE) {
                        return;
                    }
                    if (!NetUtils.isNetworkAvailable(baseActivity)) {
                        CustomToast.show(R.string.network_not_link);
                    } else {
                        // Fetches firmware info again before opening the dialog. If the dialog is
                        // already updating, the callback does nothing.
                        FirmwareChecker.requestFirmwareInfo(baseActivity, 0, new FirmwareCallback() {
                            @Override
                            public void onSuccess(Object tag, int status) {
                                if (updateDialog.isUpdating()) {
                                    return;
                                }
                                // ActSetting receives onUpdateFinished, which sets the pending
                                // flag for the finished position.
                                updateDialog.setType(101)
                                        .setUpgradePos(0)
                                        .setUpdateFinishListener(ActSetting.this)
                                        .checkUpdate(true);
                            }
                        });
                    }
                    AnalyticsEvents.reportOtaUpgradeManualCheck(baseActivity);
                    break;
                case R.id.ll_firmware_version_check_2:
                    // The same guards as position 0, read from the position 1 flag and marker.
                    if (checkingFlags[1]) {
                        return;
                    }
                    // Position 1 is checked through isConnected(1) and getDeviceInfo(1), not
                    // through the connected-device getters used for position 0.
                    if (!DeviceController.getInstance().isConnected(1) || DeviceController.getInstance().getDeviceInfo(1) == null
                            || tvFirmwareUpdate2.getVisibility() == View.GONE) {
                        return;
                    }
                    if (!NetUtils.isNetworkAvailable(baseActivity)) {
                        CustomToast.show(R.string.network_not_link);
                    } else {
                        FirmwareChecker.requestFirmwareInfo(baseActivity, 1, new FirmwareCallback() {
                            @Override
                            public void onSuccess(Object tag, int status) {
                                if (updateDialog.isUpdating()) {
                                    return;
                                }
                                // Reuses the same updateDialog as position 0, so an update already
                                // running for either device blocks this one.
                                updateDialog.setType(101)
                                        .setUpgradePos(1)
                                        .setUpdateFinishListener(ActSetting.this)
                                        .checkUpdate(true);
                            }
                        });
                    }
                    AnalyticsEvents.reportOtaUpgradeManualCheck(baseActivity);
                    break;
                case R.id.ll_audio_format:
                    // The current audio type value is passed as the preselected item. The choice
                    // comes back through onAudioFormatSelected.
                    SelectDialog.showSelectDialog(baseActivity, getString(R.string.str_audio_type), 11,
                            SelectItemLists.getAudioType().getValue(),
                            (selectPos, selectMsg) -> onAudioFormatSelected(selectPos, selectMsg));
                    break;
                case R.id.ll_call_record:
                    // A tap on the row flips the switch, and the new state is saved right away.
                    swbCallRecord.setChecked(!swbCallRecord.isChecked());
                    SelectItemLists.setRecordCall(swbCallRecord.isChecked());
                    break;
                case R.id.ll_score:
                    ShareHelper.openMarket(baseActivity, getPackageName());
                    AnalyticsEvents.reportRatingApp(baseActivity);
                    break;
                case R.id.ll_user_agreement:
                    ViewUtils.openCommentWeb(baseActivity);
                    AnalyticsEvents.reportAgreement(baseActivity);
                    break;
                case R.id.ll_feedback:
                    startActivity(new Intent(baseActivity, ActFeedbackActivity.class));
                    break;
                case R.id.ll_privacy_policy:
                    startActivity(new Intent(baseActivity, ActPrivacyActivity.class));
                    break;
                case R.id.ll_app_version_check:
                    // The app update check is offered only after checkAppVersion has found a newer
                    // server version.
                    if (tvAppUpdate.getVisibility() == View.GONE) {
                        return;
                    }
                    if (!NetUtils.isNetworkAvailable(baseActivity)) {
                        CustomToast.show(R.string.network_not_link);
                    } else {
                        // A new dialog is built here, so onPause does not dismiss it and it has no
                        // finish listener.
                        new UpdateDialog(baseActivity)
                                .setType(100)
                                .setUpgradePos(0)
                                .checkUpdate(true);
                    }
                    // Reported on every click that gets past the marker check, whether or not a
                    // network is available.
                    AnalyticsEvents.reportAppUpgradeManualCheck(baseActivity);
                    break;
                case R.id.auto_feedback:
                    startActivity(new Intent(baseActivity, ActSubmitActivity.class));
                    break;
                case R.id.auto_test:
                    startActivity(new Intent(baseActivity, ActTestSetActivity.class));
                    break;
                case R.id.top_rl_btn:
                    exitActivity();
                    break;
            }
        }
    }

    /**
     * Shows the app update marker only when the server version compares greater than the installed
     * version name. Otherwise the marker is hidden.
     */
    private void checkAppVersion() {
        AppUpdateChecker.checkUpdate(baseActivity, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (VersionComparator.compare(AppUpdateChecker.getUpdateInfo().getResult().getVersion(),
                        SystemUtils.getVersionName(baseActivity)) > 0) {
                    tvAppUpdate.setVisibility(View.VISIBLE);
                } else {
                    tvAppUpdate.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onUpdateFinished(int pos) {
        // Blocks further firmware row taps for this position until that device disconnects.
        checkingFlags[pos] = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored audio type and call record setting again each time the screen
        // resumes.
        if (tvAudioFormat != null) {
            tvAudioFormat.setText(SelectItemLists.getAudioTypeStringRes());
        }
        if (swbCallRecord != null) {
            swbCallRecord.setChecked(SelectItemLists.isRecordCall());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses only the shared firmware dialog when the screen pauses.
        if (null != updateDialog)
            updateDialog.dismissDialog();
    }

}
