/*
 * Offers an app or device-firmware update in a bottom sheet and then carries it out. checkUpdate
 * picks the update info for the chosen type and device index, builds the download path from the
 * server signature, and shows the prompt. Confirming either reuses a cached file whose MD5 matches
 * or runs DownloadTask on a TaskExecutor thread. The download thread and the TransferCallback
 * methods post messages, and the handler drives the progress TipDialog, checks the MD5, and starts
 * the APK install or the device upgrade. setType and setUpgradePos must be called before
 * checkUpdate, since they supply the file suffix and the firmware index it reads.
 * SWRecordService.isLocked is raised while an update is offered and lowered on cancel, finish or
 * stop.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.mackie.onyxgo.R;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.library.utils.AppUpdateChecker;
import com.torbelio.cameraview.utils.DebugLog;
import com.torbelio.voice.effects.PreferenceUtils;
import com.torbelio.voice.effects.ScreenUtils;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.base.net.FirmwareChecker;
import com.torbelio.voice.mobile.entry.impl.IUpdateBean;
import com.solvifen.util.ProgressHelper;
import com.solvifen.util.TaskExecutor;
import com.solvifen.util.CustomToast;
import com.solvifen.diagnostics.CrashReportHelper;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.core.util.VersionComparator;
import com.solvifen.swiss.settings.MediaKey;
import com.solvifen.swiss.settings.StatusCode;
import com.solvifen.swiss.core.callback.TransferCallback;
import com.solvifen.io.files.StorageDirs;
import com.solvifen.io.files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 固件和APP升级对话框
 */

public class UpdateDialog implements TransferCallback {
    public static final String TAG = "p0";
    public static final int TYPE_APK = 100; //APP更新类型
    public static final int TYPE_FIRMWARE = 101; //固件更新类型

    private int type; //APP、固件类型的更新
    private IUpdateBean updateBean;
    private DismissListener dismissListener;
    private UpdateFinishListener updateFinishListener;
    /**
     * Index of the device being updated, used for firmwareBeans, device ids and setParam.
     * Defaults to 0.
     */
    private int upgradePos = 0;

    private String filePath; //下载文件固定存放路径
    private String fileSuffix; //APP或固件的后缀名
    private Dialog dialog; //升级Dialog框
    private TipDialog progressDialog; //固件升级状态改变的提示框

    /**
     * Message ids exchanged between the background download, the device upgrade callbacks and the
     * handler below; each value only needs to be distinct.
     */
    private final int MSG_START = 0;
    private final int MSG_DOWNLOAD_PROGRESS = 1;
    private final int MSG_DOWNLOAD_DONE = 2;
    private final int MSG_DEVICE_SEARCH = 3;
    private final int MSG_UPGRADE_PROGRESS = 4;
    private final int MSG_UPGRADE_DONE = 5;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * every message posted from DownloadTask or the upgrade callbacks is handled on that thread,
     * where touching dialogs and toasts is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START: { //开始下载
                    // For firmware, the progress dialog opens with the near-device message because
                    // the download is only the first stage of the same bar.
                    ProgressHelper.getInstance().show(activity);
                    if (type == TYPE_APK) {
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = TipDialog.showProgressDialog(activity, activity.getString(R.string.str_download), 100);
                        }

                    } else {
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = TipDialog.showProgressDialog(activity, activity.getString(R.string.str_firmware_near_device_tip), 100);
                        }
                    }
                    break;
                }

                case MSG_DOWNLOAD_PROGRESS: { //下载进度
                    // msg.obj is a boxed Double from DownloadTask. The firmware bar divides it by
                    // 20, so the download fills only 0 to 5 percent: 100 becomes 5 and 50 becomes
                    // 2. The device transfer then fills 5 to 100.
                    double progress = (double) msg.obj;
                    if (type == TYPE_APK) {
                        progressDialog.setProgress((int) progress);
                    } else {
                        progressDialog.setProgress(((int) progress) / 20);
                    }
                    break;
                }

                case MSG_DOWNLOAD_DONE: { //下载结束
                    boolean downloadOK = (boolean) msg.obj; //下载结果判断
                    if (downloadOK) { //下载成功
                        if (type == TYPE_APK) {
                            // The APK path lowers the lock and closes every dialog before checking
                            // the file, and hands the file to the installer only when its MD5
                            // equals the server signature.
                            SWRecordService.isLocked = false;
                            ProgressHelper.getInstance().dismiss(activity);
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();
                            dismissDialog();
                            if (dismissListener != null) dismissListener.onDismiss();
                            String sign = FirmwareChecker.md5(new File(filePath));//计算本地文件的签名信息，和服务端比较是否一致
                            if (Objects.equals(sign, updateBean.getResult().getSign())) {
                                ViewUtils.openApkFile(activity, filePath);
                            }
                        } else {
                            // The firmware bar sits at 5, the end of the download band, while the
                            // file is verified and the device search starts.
                            progressDialog.setProgress(5);

                            //本地固件文件校验：
                            String sign = FirmwareChecker.md5(new File(filePath));//计算本地文件的签名信息，和服务端比较是否一致
                            if (Objects.equals(sign, updateBean.getResult().getSign())) {
                                handler.sendEmptyMessage(MSG_DEVICE_SEARCH); //提示搜索设备
                            } else {//下载的固件文件损坏或被劫持，不予升级
                                // Both signatures are sent with the report; the file is hashed
                                // again for the message.
                                CrashReportHelper.reportException(120103, "remote sign : " + updateBean.getResult().getSign() + ", local sign : " + FirmwareChecker.md5(new File(filePath)));
                                Toast.makeText(activity, activity.getString(R.string.str_firmware_update_failed), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }
                    } else { //下载失败提醒
                        // A null or closed progressDialog means the failure came before MSG_START,
                        // for example when the connection fails, so a standalone confirm dialog is
                        // shown. Otherwise the open progress dialog is turned into the failure
                        // message.
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            TipDialog.showConfirmDialog(activity, null, activity.getString(R.string.str_down_failed), activity.getString(R.string.dialog_bt_confirm), activity.getResources().getColor(R.color.color_font_red), null, new DismissListener() {
                                @Override
                                public void onDismiss() {
                                    if (dismissListener != null) dismissListener.onDismiss();
                                }
                            });
                        } else {
                            progressDialog.setProgress(0);
                            progressDialog.setProgressVisible(false);
                            progressDialog.setMessage(activity.getString(R.string.str_down_failed));
                            progressDialog.setConfirmVisible(true);
                            progressDialog.setOnConfirmClickListener(view -> onFailedConfirm(view));
                        }
                    }
                    break;
                }

                case MSG_DEVICE_SEARCH://搜索设备
                    ProgressHelper.getInstance().show(activity);
                    // progressDialog is null when this message comes from the cached-file path of
                    // onConfirmClick, where no download dialog was opened; after a download the
                    // existing dialog is reused and only its message changes.
                    if (progressDialog == null) {
                        progressDialog = TipDialog.showProgressDialog(activity, activity.getString(R.string.str_firmware_near_device_tip), 100);
                    } else {
                        progressDialog.setMessage(activity.getString(R.string.str_firmware_near_device_tip));
                    }
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    progressDialog.setProgress(5);
                    //升级准备工作，并执行
                    DeviceController.getInstance().startUpgrade(filePath, UpdateDialog.this, upgradePos);//异步回调
                    break;

                case MSG_UPGRADE_PROGRESS: {
                    // An Integer from onProgress, between 5 and 100.
                    int progress = (int) msg.obj;
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                }

                case MSG_UPGRADE_DONE: {
                    // The spinner and the progress dialog close for every result, so success,
                    // failure and unsupported all start from a clean screen.
                    ProgressHelper.getInstance().dismiss(activity);
                    if (progressDialog != null) {
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                    }
                    //更新完成，清除锁定标志
                    SWRecordService.isLocked = false;
                    // The status is boxed by onStatus, and TIME_OUT never reaches this
                    // case.
                    StatusCode result = (StatusCode) msg.obj;//升级结果
                    if (result == StatusCode.SUCCESS) { //固件升级成功
                        // The dismissed progress dialog is replaced by a separate confirm dialog
                        // stored in the same field, so isUpdating stays true until the user
                        // confirms.
                        progressDialog = new TipDialog(activity, true, false);
                        progressDialog.setMessage(activity.getString(R.string.dialog_firmware_update_success_title));
                        progressDialog.setCancelVisible(false);
                        progressDialog.setConfirmText(activity.getString(R.string.dialog_bt_confirm));
                        progressDialog.setConfirmTextColor(activity.getResources().getColor(R.color.color_font_white));
                        progressDialog.setConfirmVisible(true);
                        progressDialog.setOnConfirmClickListener(view -> onSuccessConfirm(view));
                        progressDialog.show();
                        if (updateFinishListener != null) {
                            // The listener receives the device index that was upgraded.
                            updateFinishListener.onUpdateFinished(upgradePos);
                        }
                        AnalyticsEvents.reportOtaUpgradeSuccess(activity);
                    } else {
                        CrashReportHelper.reportException(120102, result.name());
                        // Unsupported devices and other failures differ only in the toast text;
                        // both notify dismissListener.
                        if (result == StatusCode.NO_SUPPORT) { //设备不支持固件升级
                            Toast.makeText(activity, activity.getString(R.string.str_no_support_device), Toast.LENGTH_SHORT).show();
                            if (dismissListener != null) dismissListener.onDismiss();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.str_firmware_update_failed), Toast.LENGTH_SHORT).show();
                            if (dismissListener != null) dismissListener.onDismiss();
                        }
                    }
                    break;
                }
            }
        }

        // Clearing progressDialog makes the next MSG_START or MSG_DEVICE_SEARCH create a fresh
        // dialog instead of reusing the closed one.
        private void onSuccessConfirm(View view) {
            if (dismissListener != null) dismissListener.onDismiss();
            progressDialog = null;
        }

        private void onFailedConfirm(View view) {
            if (dismissListener != null) dismissListener.onDismiss();
            progressDialog = null;
        }
    };

    /**
     * Used for every dialog, toast, string and color lookup, and checked with isFinishing before
     * the prompt is shown.
     */
    protected Activity activity;

    /**
     * Must be called on a thread with a Looper, normally the main thread, because the handler
     * field is created here.
     */
    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * 点击升级确定后,下载
     */
    private void onConfirmClick(View v) {
        // The prompt is closed first, so the download or upgrade UI replaces it rather than
        // stacking over it.
        dismissDialog();
        DebugLog.e("UpdateDialog", "点击升级确认按钮");
        // 如果需要先更新APP，则切换为APP更新

        if (updateBean.getResult().isAppNeedUpdate()) {
            // When the firmware needs a newer app, the APK info replaces the firmware info and the
            // type becomes APK; filePath was already built from the APK signature in checkUpdate's
            // callback, so the cache check below uses the APK file.
            updateBean = AppUpdateChecker.getUpdateInfo();
            type = UpdateDialog.TYPE_APK;
        }

        // filePath names the file by its server signature, so an existing file is the same update
        // downloaded earlier; the MD5 check guards against a partial or altered copy.
        File file = new File(filePath);
        if (file.exists()) { //如果文件已存在，则进一步判断签名是否一致
            String sign = FirmwareChecker.md5(new File(filePath));
            if (Objects.equals(sign, updateBean.getResult().getSign())) {
                if (type == TYPE_APK) {
                    ViewUtils.openApkFile(activity, filePath);
                    if (dismissListener != null) dismissListener.onDismiss();
                } else {
                    // On the cached firmware path a STOP media key is sent to the device at
                    // upgradePos before the device search starts.
                    DeviceController.getInstance().sendMediaKey(MediaKey.STOP, upgradePos);
                    handler.sendEmptyMessage(MSG_DEVICE_SEARCH); //提示搜索设备
                }

            } else {//文件签名不一致，需重新下载
                // The mismatching file is removed before downloading again into the same path.
                FileUtils.deleteFile(filePath);
                TaskExecutor.getInstance().execute(new DownloadTask());
            }
        } else {
            TaskExecutor.getInstance().execute(new DownloadTask());
        }

        // The reported window type reflects any switch to APK made above.
        if (type == TYPE_APK) {
            AnalyticsEvents.reportAppUpgradeWindow(activity, "upgrade");
        } else {
            AnalyticsEvents.reportOtaUpgradeWindow(activity, "upgrade");
        }
    }

    //下载的线程
    protected class DownloadTask implements Runnable {
        /**
         * Streams the file at updateBean's URL into filePath and reports through the handler:
         * MSG_START, then progress values, then MSG_DOWNLOAD_DONE with true or false. Any
         * IOException produces a single failed MSG_DOWNLOAD_DONE.
         */
        @Override
        public void run() {
            URL url;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                DebugLog.e("UpdateDialog", "下载中。。。。" + updateBean.getResult().getFile());
                url = new URL(updateBean.getResult().getFile()); //下载文件URL
                connection = (HttpURLConnection) url.openConnection();
                // Both the connect and the read timeout are 5000 ms; a stalled read ends in the
                // IOException branch.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect(); //连接URL

                // HttpURLConnection returns -1 when the server sends no length, which the success
                // test below accepts.
                int size = connection.getContentLength(); //获取文件大小
                inputStream = connection.getInputStream(); //获取输入流

                File file = new File(filePath);
                if (FileUtils.createFile(file)) {
                    int bytesRead;
                    int totalBytesRead = 0;
                    // Each read takes at most 32 bytes; progress is sent only after large steps,
                    // so the small buffer does not flood the handler.
                    int maxBufferSize = 32;
                    byte[] buffer = new byte[maxBufferSize];

                    // MSG_START is posted only after the output file is created, so the progress
                    // dialog opens just before bytes arrive, and an immediate 0 resets the bar.
                    handler.sendEmptyMessage(MSG_START); //开始通知

                    Message msg = new Message(); //下载进度通知
                    msg.what = MSG_DOWNLOAD_PROGRESS;
                    msg.obj = 0d;
                    handler.sendMessage(msg);

                    fos = new FileOutputStream(file); //打开输出文件流
                    int lastProg = 0;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;

                        // A progress message is posted only after more than 102400 bytes since the
                        // last one. With size 1,000,000 and 102,432 bytes read, obj is 10.2432 and
                        // the APK bar shows 10.
                        if (totalBytesRead - lastProg > 100 * 1024) {
                            lastProg = totalBytesRead;
                            msg = new Message();
                            msg.what = MSG_DOWNLOAD_PROGRESS;
                            msg.obj = totalBytesRead / (double) size * 100; //计算进度 0-100
                            handler.sendMessage(msg);
                        }
                    }
                    fos.close(); //关闭输出文件流
                    inputStream.close(); //关闭输入流

                    msg = new Message(); //下载结束通知
                    msg.what = MSG_DOWNLOAD_DONE;
                    // Success needs at least one byte and, when the length is known, an exact
                    // match: size 1,000,000 with 999,968 read fails, while size -1 with any bytes
                    // read succeeds.
                    msg.obj = totalBytesRead > 0 && (size < 0 || totalBytesRead == size);
                    handler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                CrashReportHelper.reportExceptionWithCause(120101, "", e);

                Message msg = new Message(); //下载结束通知
                msg.what = MSG_DOWNLOAD_DONE;
                msg.obj = false;
                handler.sendMessage(msg);
            } finally {
                // These closes cover the exception path, where the closes inside the try were not
                // reached.
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (connection != null) connection.disconnect();
            }
        }
    }

    /**
     * 取消更新
     */
    private void onCancelClick(View view) {
        // Cancelling lowers the lock set when the prompt was shown and notifies the owner as if
        // the dialog had finished.
        SWRecordService.isLocked = false;
        dismissDialog();
        if (dismissListener != null) dismissListener.onDismiss();

        if (type == TYPE_APK) {
            AnalyticsEvents.reportAppUpgradeWindow(activity, "cancel");
        } else {
            AnalyticsEvents.reportOtaUpgradeWindow(activity, "cancel");
        }
    }

    /**
     * Acts only while a firmware update holds the lock. A disconnect aborts the upgrade when the
     * reported device is the one being upgraded, or when device index 0 is no longer connected.
     */
    public void onConnectStateChanged(boolean connected, int device) {
        if (type != TYPE_FIRMWARE || !SWRecordService.isLocked)
            return;

        if (!connected) {
            if (upgradePos == device || !DeviceController.getInstance().isConnected(0)) {
                CustomToast.show(R.string.str_firmware_update_failed_disconnect);
                stopUpgrade();
                dismissDialog();
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Setters return this so they can be chained before checkUpdate.
     */
    public UpdateDialog setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }


    public UpdateDialog setUpdateFinishListener(UpdateFinishListener listener) {
        this.updateFinishListener = listener;
        return this;
    }

    /**
     * The suffix set here is appended to the signature to build filePath in checkUpdate, so
     * setType must come first.
     */
    public UpdateDialog setType(int type) {
        this.type = type;
        this.fileSuffix = (this.type == TYPE_APK ? ".apk" : ".ota");
        return this;
    }

    /**
     * checkUpdate reads FirmwareChecker.firmwareBeans at this index, and the serial number, media
     * key, upgrade and finish listener all use it.
     */
    public UpdateDialog setUpgradePos(int upgradePos) {
        this.upgradePos = upgradePos;
        return this;
    }


    /**
     * Builds the content view for showDialog; bindViews reads updateBean, so it must already be
     * set.
     */
    private View inflateView(LayoutInflater inflater) {
        View baseView = inflater.inflate(R.layout.update_dialog, null);
        bindViews(baseView);
        return baseView;
    }

    private void bindViews(View baseView) {
        TextView title = ViewUtils.findChildViewById(baseView, R.id.update_title);
        // The title follows type as it was when the dialog was built; a later switch to APK in
        // onConfirmClick does not change it.
        title.setText(activity.getString(type == TYPE_APK ? R.string.downapk_title : R.string.downfirmware_title));
        //固件更新时如果连带有APP更新，则提示出来
        TextView tvSubTitle = ViewUtils.findChildViewById(baseView, R.id.tv_firmware_subtitle);
        boolean isNeedUpdateApp = updateBean.getResult().isAppNeedUpdate();
        tvSubTitle.setVisibility(isNeedUpdateApp ? View.VISIBLE : View.GONE);
        // The subtitle is filled with the app version but only shown when the firmware update also
        // needs a newer app.
        tvSubTitle.setText(String.format(activity.getString(R.string.downfirmware_subtitle),updateBean.getResult().getAppVersion()));
        TextView tvNewVersion = ViewUtils.findChildViewById(baseView, R.id.tv_new_version);
        // Shows the version in brackets, for example "(V" + "1.2.3" + ")" gives (V1.2.3); APK uses
        // the app version, firmware uses the firmware version.
        tvNewVersion.setText("(V" + (type == TYPE_APK ? updateBean.getResult().getVersion() : updateBean.getResult().getFirmwareVersion()) + ")");

        TextView tvContent = ViewUtils.findChildViewById(baseView, R.id.tv_new_content);
        tvContent.setText(updateBean.getResult().getInfo());
        TextView confirmButton = ViewUtils.findChildViewById(baseView, R.id.download_confirm);
        TextView cancelButton = ViewUtils.findChildViewById(baseView, R.id.download_cancel);

        cancelButton.setOnClickListener(view -> onCancelClick(view));
        // The dialog is not cancelable, so these two buttons are the only ways to close it.
        confirmButton.setOnClickListener(view -> onConfirmClick(view));

        View mUpgradeTip = ViewUtils.findChildViewById(baseView, R.id.tv_firmware_update_tip);
        mUpgradeTip.setVisibility(type == TYPE_FIRMWARE ? View.VISIBLE : View.GONE);
    }

    private UpdateDialog showDialog() {
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = inflateView(factory);
        // The dialog is stored but not shown here; checkUpdate calls show separately so it can
        // first check isFinishing.
        Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 50);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 89 percent of the screen width, for example 1080 pixels gives 961.
        lp.width = (int) (ScreenUtils.getScreenSizeFrom(activity).x * 0.89);
        lp.x = 0;
        dialog.setCanceledOnTouchOutside(false);
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setOnDismissListener(dlg -> {
        });
        this.dialog = dialog;
        return this;
    }


    //检测是否有更新出现
    public UpdateDialog checkUpdate(boolean showUpToDateMessage) {

        // An APK check ends early with dismissListener called when there is no info or no update;
        // the up-to-date message is shown only when the caller asks for it.
        if (type == TYPE_APK) { //APP更新检测
            updateBean = AppUpdateChecker.getUpdateInfo();
            if (updateBean == null || !updateBean.getResult().hasUpdate()) {
                if (showUpToDateMessage) { //显示"当前已经是最新版本"
                    TipDialog.showConfirmDialog(activity, null, activity.getString(R.string.str_app_versiong_lastest), activity.getString(R.string.dialog_bt_confirm), activity.getResources().getColor(R.color.color_font_black_dark), view -> {
                    }, null);
                }
                if (dismissListener != null) dismissListener.onDismiss();
                return this;
            }
        } else {//固件更新检测
            // upgradePos indexes FirmwareChecker.firmwareBeans, so setUpgradePos must run before
            // checkUpdate.
            updateBean = FirmwareChecker.firmwareBeans[upgradePos];
            if (updateBean == null) {
                if (dismissListener != null) dismissListener.onDismiss();
                return this;
            }

            //获取到新的固件版本，但是在设备上以及更新了，就不做提示
            if (!TextUtils.isEmpty(PreferenceUtils.getDefaultString(DeviceController.getInstance().getSerialNumber(upgradePos)))) {
                // The stored value is the firmware version last offered for this serial number,
                // written at the end of this method. If the offered version is not newer, for
                // example stored 2.0 and offered 2.0, an automatic check returns silently, so each
                // version is prompted once per device unless the user asks.
                if (VersionComparator.compare(updateBean.getResult().getFirmwareVersion(),
                        PreferenceUtils.getDefaultString(DeviceController.getInstance().getSerialNumber(upgradePos))) <= 0) {
                    if (!showUpToDateMessage) {
                        if (dismissListener != null) dismissListener.onDismiss();
                        return this;
                    }
                }
            }

            // When hasUpdate is false the caller is always notified, and the latest-version
            // message appears only on request.
            if (!updateBean.getResult().hasUpdate()) { //没有固件更新或APP更新，则执行的操作
                if (showUpToDateMessage) { //固件最新提示
                    TipDialog.showConfirmDialog(activity, null, String.format(activity.getString(R.string.str_versiong_lastest), updateBean.getResult().getFirmwareVersion()),
                            activity.getString(R.string.dialog_bt_confirm),
                            activity.getResources().getColor(R.color.color_font_black_dark), view -> {
                            },
                            null);
                }

                if (dismissListener != null) dismissListener.onDismiss();
                return this;
            }

            //如果需要更新APP，则先更新自身
            if (updateBean.getResult().isAppNeedUpdate()) {
                // The APK info is fetched asynchronously and this method returns at once; the
                // prompt is built and shown from the callback with an APK file path, while type
                // stays firmware until the user confirms.
                AppUpdateChecker.checkUpdate(activity, new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response response2) {
                        fileSuffix = ".apk";
                        filePath = StorageDirs.INSTANCE.getDownloadPath() + AppUpdateChecker.getUpdateInfo().getResult().getSign() + fileSuffix;
                        if (dialog == null) {
                            showDialog();
                        }
                        dialog.show();
                        SWRecordService.isLocked = true;
                    }
                });


                return UpdateDialog.this;
            }

        }
        // The path is the download directory plus the server signature plus the suffix, so the
        // same update always maps to the same file name.
        filePath = StorageDirs.INSTANCE.getDownloadPath() + updateBean.getResult().getSign() + fileSuffix;
        // An existing dialog is kept; dismissDialog clears the field, so after a dismissal the
        // next call builds it again from the current updateBean.
        if (dialog == null) {
            showDialog();
        }

        if (!activity.isFinishing()) { //如果activity是新isFinishing的，则出现dialog有异常
            dialog.show();
        }
        // The lock is raised even when the activity is finishing and the dialog is not shown.
        SWRecordService.isLocked = true;

        if (type == TYPE_FIRMWARE && updateBean != null) {
            // Records the offered firmware version under the device serial number, which the
            // version check above compares against on later automatic checks.
            PreferenceUtils.putDefaultString(DeviceController.getInstance().getSerialNumber(upgradePos), updateBean.getResult().getFirmwareVersion());
        }

        return this;
    }


    public void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null)
            dialog.dismiss();
        // Clearing the field makes the next checkUpdate rebuild the view rather than show stale
        // text.
        this.dialog = null;
    }


    public boolean isUpdating() {
        // True while either the prompt or the progress or result dialog is visible.
        return isDialogShowing() || (progressDialog != null && progressDialog.isShowing());
    }

    public boolean isDialogShowing() {
        Dialog dialog = this.dialog;
        return (dialog != null && dialog.isShowing());
    }

    public int getType() {
        return type;
    }

    public int getUpgradePos() {
        return upgradePos;
    }

    /**
     * 停止更新
     */
    public void stopUpgrade() {
        // Lowers the lock, closes the spinner and the progress dialog, then asks the device
        // controller to cancel the transfer.
        SWRecordService.isLocked = false;
        ProgressHelper.getInstance().dismiss(activity);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DeviceController.getInstance().cancelUpgrade();
    }

    /**
     * 升级进度响应
     *
     * @param length length
     * @param total  total
     */
    @Override
    public void onProgress(long length, long total) {
        //进度 (5% - 100%)
        Message msg = new Message();
        // Maps the transfer into 5 to 100 after the 0 to 5 download band: length 50 of total 100
        // gives 50/100*95+5 = 52.5, sent as 52; length 0 gives 5 and length equal to total gives
        // 100.
        msg.what = MSG_UPGRADE_PROGRESS;
        msg.obj = (int) (length / (double) total * 95 + 5); //计算进度 5-100
        handler.sendMessage(msg);
    }

    /**
     * 升级结果响应
     *
     * @param status 升级结果
     */
    @Override
    public void onStatus(StatusCode status) {
        // A timeout is only reported; no message is posted, so the progress dialog stays open and
        // the lock stays set.
        if (status == StatusCode.TIME_OUT) {
            CrashReportHelper.reportException(120102, status.name());
            return;
        }
        Message msg = new Message(); //升级结束通知
        msg.what = MSG_UPGRADE_DONE;
        msg.obj = status;
        handler.sendMessage(msg);
    }

    /**
     * Called on the handler thread after a successful firmware upgrade with the upgraded device
     * index.
     */
    public interface UpdateFinishListener{
        void onUpdateFinished(int pos);
    }


}
