/*
 * Shows the stored FileBean records in a list and lets the user share or delete them. refreshFiles
 * scans media, loads records from FileBeanManager on a worker thread, then posts refreshWhat so
 * the handler gives fileList to the adapter on its own thread. Deletion has two paths that share
 * selectedPosition: a per-row delete sets it to that row's index, while edit mode leaves it at -1
 * so the confirm button deletes the adapter's multi-selection. Both paths run off the main thread,
 * remove records from FileBeanManager and from fileList, and then reload the list.
 */
package com.torbelio.voice.mobile.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mackie.onyxgo.R;
import com.torbelio.library.utils.AnalyticsEvents;
import com.torbelio.subtitle.SubtitleBurner;
import com.torbelio.voice.adapter.FileListAdapter;
import com.torbelio.voice.adapter.FileListListener;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.widget.dialog.LoadingDialog;
import com.torbelio.voice.mobile.widget.dialog.SelectDialog;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.io.files.FileUtils;
import com.solvifen.io.files.MediaScanner;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.util.CustomToast;
import com.solvifen.util.ProgressHelper;
import com.solvifen.util.TimeFormatUtils;
import com.solvifen.swiss.sdk.os.SafeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActWorks extends BaseActivity implements View.OnClickListener {


    // 标题上的切换标签
    private TextView leftTabText, rightTabText;
    private View leftTabLine, rightTabLine;


    private View backButton; //顶部右侧返回按钮
    private View selectButton; // 顶部全选按钮
    private View editButton;   //顶部（编辑）按钮
    private View doneButton;   // 顶部（完成）按钮
    private TextView selectAllText; // 顶部全选按钮上面的（全选）文字
    private View bottomBar;

    // 删除按钮模块
    private View deleteBackground, deleteConfirmButton, deleteCancelButton;
    private TextView deleteCountText;

    // 文件列表相关
    private List<FileBean> fileList = new ArrayList<>();
    /**
     * Message code that makes the handler push fileList into the adapter; it is sent 20 ms after a
     * load and after each tab switch.
     */
    private final int refreshWhat = 2;
    private static final int MSG_SHOW_DELETE_VIEWS = 5002;  // 显示一次删除按钮
    private static final int MSG_HIDE_DELETE_VIEWS = 5003;  // 隐藏一次删除按钮

    private FileListAdapter fileAdapter;
    private View loadingView;   // 等待转转转的创建文件对话框
    private View emptyPrompt;   // 当前没有文件提示

    /**
     * 返回时刷新文件列表的请求码
     */
    public static final int REQUEST_CODE_SAVE = 5001;

    @SuppressLint("HandlerLeak")
    private Handler handler = new SafeHandler<ActWorks>(this) {
        @Override
        protected void handleMessage(Message msg, ActWorks activity) {
            switch (msg.what) {
                case refreshWhat:
                    // loadFileList may have replaced fileList since the message was queued, so the
                    // adapter gets whatever list the field holds when the message is handled.
                    fileAdapter.setFiles(fileList);
                    if (fileAdapter.isEmpty()) {
                        emptyPrompt.setVisibility(View.VISIBLE);
                    } else {
                        emptyPrompt.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_DELETE_VIEWS:
                    deleteConfirmButton.setVisibility(View.VISIBLE);
                    deleteCancelButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_DELETE_VIEWS:
                    deleteBackground.setVisibility(View.GONE);
                    deleteConfirmButton.setVisibility(View.GONE);
                    // The offsets are reset to 0 here, after hideDeleteBar's 500 ms slide, so the
                    // buttons vanish only once the animation has ended and the next showDeleteBar
                    // starts from a known state.
                    deleteConfirmButton.setTranslationY(0);
                    deleteCancelButton.setVisibility(View.GONE);
                    deleteCancelButton.setTranslationY(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 列表里的点击将事件丢到activity里处理
     */
    private int selectedPosition = -1;// 现在被标为删除的是哪一个
    /**
     * Adapter callbacks. onDelete stores the tapped row in selectedPosition, which makes the next
     * confirm delete only that file; a share tap opens showShareOptions and reports a video or
     * audio share.
     */
    private FileListListener fileSelectListener = new FileListListener() {
        // 选择改变做出改变
        @Override
        public void onSelectAllChanged(boolean isAllSelect) {
            if (isAllSelect) {
                selectAllText.setText(getString(R.string.select_all_cancel));
            } else {
                selectAllText.setText(getString(R.string.select_all));
            }
            int selectedCount = fileAdapter.getSelectedCount();
            // For example, 3 selected files put 3 into the delete_item format string on the red
            // count.
            deleteCountText.setText(String.format(getString(R.string.delete_item), selectedCount));
        }

        @Override
        public void onShare(int position) {
            // 用来处理分享, 保存图标点击后的事情
            FileBean bean = fileAdapter.getFile(position);
            showShareOptions(bean);
            if (bean.isVideo()) {
                AnalyticsEvents.reportClipsVideoShare(baseActivity);
            } else {
                AnalyticsEvents.reportClipsAudioShare(baseActivity);
            }
        }

        @Override
        public void onDelete(int position) {
            selectedPosition = position;
            showDeleteBar();
        }
    };

    /**
     * Slides the confirm button 400 px down and the cancel button 200 px down over 500 ms. Both
     * stay visible while they move; the delayed MSG_HIDE_DELETE_VIEWS, timed to the same 500 ms,
     * hides them.
     */
    private void hideDeleteBar() {
        ObjectAnimator yAnimator1 = ObjectAnimator.ofFloat(deleteConfirmButton, "translationY", 0, 400);
        ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(deleteCancelButton, "translationY", 0, 200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(yAnimator1);
        animatorSet.setDuration(500);
        animatorSet.start();
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(yAnimator2);
        animatorSet2.setDuration(500);
        animatorSet2.start();
        // 动画结束后隐藏删除按钮
        handler.sendEmptyMessageDelayed(MSG_HIDE_DELETE_VIEWS, 500);
    }

    /**
     * 切换编辑模式
     */
    private void setEditMode(boolean isEdit) {
        // Tabs take clicks only outside edit mode.
        leftTabText.setEnabled(!isEdit);
        rightTabText.setEnabled(!isEdit);
        if (isEdit) {
            backButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Entering edit mode starts the count at 0. Leaving it restores the select-all label.
            // In both cases the adapter's edit flag, which exitActivity reads, is updated last.
            deleteCountText.setText(String.format(getString(R.string.delete_item), 0));
        } else {
            backButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            selectAllText.setText(getString(R.string.select_all));
        }
        fileAdapter.setEditMode(isEdit);
    }

    /**
     * 打开删除选择
     */
    private void showDeleteBar() {
        // Reached from a row's delete callback or from the red count. The background is shown
        // first, and its empty click listener takes taps meant for the list behind. The buttons
        // then slide up from 400 and 200 px, which is the reverse of hideDeleteBar.
        deleteBackground.setVisibility(View.VISIBLE);
        deleteConfirmButton.setVisibility(View.VISIBLE);
        deleteCancelButton.setVisibility(View.VISIBLE);
        ObjectAnimator yAnimator1 = ObjectAnimator.ofFloat(deleteConfirmButton, "translationY", 400, 0);
        ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(deleteCancelButton, "translationY", 200, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(yAnimator1);
        animatorSet.setDuration(500);
        animatorSet.start();
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(yAnimator2);
        animatorSet2.setDuration(500);
        animatorSet2.start();
    }

    /**
     * 删除一个FileBean
     */
    private void deleteFileBean(FileBean fileBean) {
        // Called on the delete worker thread. The record is removed by id right away, but the list
        // removal is posted to the main thread because the handler reads fileList there. If the
        // bean is not in the list, remove does nothing.
        FileBeanManager.getInstance().deleteRecord(fileBean.getId());
        runOnUiThread(() -> fileList.remove(fileBean));
    }

    public ActWorks() {

    }

    private void initDeleteViews() {
        // 删除用的模块
        deleteBackground = ViewUtils.findViewById(baseActivity, R.id.delete_background);
        deleteBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件，不做响应
            }
        });
        deleteConfirmButton = ViewUtils.findViewById(baseActivity, R.id.delete_confirm);
        deleteConfirmButton.setOnClickListener(this);
        deleteCancelButton = ViewUtils.findViewById(baseActivity, R.id.delete_cancel);
        deleteCancelButton.setOnClickListener(this);
    }

    /**
     * 初始化标题的东西
     */
    @SuppressLint("CutPasteId")
    private void initTitleViews() {
        // 创建文件对话框
        loadingView = findViewById(R.id.create_filebean_loading);
        // The overlay's id has no case in onClick, so this listener only makes it swallow taps
        // while a delete is running.
        loadingView.setOnClickListener(this);
        // 当前没有文件提示
        emptyPrompt = findViewById(R.id.no_file_prompt);
        // 标题上选择录音的地方
        ViewUtils.findViewById(baseActivity, R.id.title_center_rl).setVisibility(View.VISIBLE);
        leftTabText = ViewUtils.findViewById(baseActivity, R.id.title_ecenter_tv);
        rightTabText = ViewUtils.findViewById(baseActivity, R.id.title_right_tv);
        leftTabLine = ViewUtils.findViewById(baseActivity, R.id.title_center_left_line);
        rightTabLine = ViewUtils.findViewById(baseActivity, R.id.title_center_right_line);


        leftTabLine.setVisibility(View.VISIBLE);
        leftTabText.setOnClickListener(this);
        rightTabText.setOnClickListener(this);
        // 右侧按钮
        backButton = ViewUtils.findViewById(baseActivity, R.id.top_rl_btn);
        selectButton = ViewUtils.findViewById(baseActivity, R.id.top_L2_btn);
        editButton = ViewUtils.findViewById(baseActivity, R.id.top_R1_btn);
        editButton.setVisibility(View.VISIBLE);
        doneButton = ViewUtils.findViewById(baseActivity, R.id.top_R2_btn);
        selectAllText = ViewUtils.findViewById(baseActivity, R.id.top_L2_text);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        bottomBar = ViewUtils.findViewById(baseActivity, R.id.act_work_bottom);

        deleteCountText = ViewUtils.findViewById(baseActivity, R.id.delete_number);
        // The bottom bar's id falls to the default case in onClick, so taps on the bar itself are
        // absorbed; the count text opens the delete bar.
        bottomBar.setOnClickListener(this);
        deleteCountText.setOnClickListener(this);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * 从数据库加载文件列表
     */
    private void loadFileList() {
        // Runs on the thread started by refreshFiles. The old list is cleared and then replaced by
        // the one FileBeanManager returns; the adapter sees the new list only when refreshWhat is
        // handled 20 ms later.
        if (fileList != null) {
            fileList.clear();
        }
        fileList = FileBeanManager.getInstance().listRecords();
        handler.sendEmptyMessageDelayed(refreshWhat, 20);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        // 初始化标题
        initTitleViews();
        // 初始化删除按钮
        initDeleteViews();
        // 初始化录音列表
        CustomizeRecyclerView listView = ViewUtils.findViewById(baseActivity, R.id.file_list);
        fileAdapter = new FileListAdapter(baseActivity);
        fileAdapter.setOnItemClickListener(fileSelectListener);
        // Vertical scrolling is blocked while the adapter reports a swipe, so a sideways row swipe
        // does not scroll the list as well.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                if (fileAdapter.isSwiping()) {
                    return false;
                }
                return true;
            }
        };
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(fileAdapter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 去掉通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_works);
        // initData must run before refreshFiles because the handler's refresh uses fileAdapter and
        // emptyPrompt; onResume, which follows, loads the list a second time.
        initData();
        refreshFiles();
    }

    public void refreshFiles() {
        // The scan runs on the calling thread before the loader thread starts; only the record
        // read happens in the background.
        MediaScanner.INSTANCE.scan();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFileList();
            }
        }).start();
    }

    /**
     * 返回：先关闭删除栏或编辑模式，再退出本界面
     */
    @Override
    public void exitActivity() {
        // Back closes things in layers: first an open delete bar, then edit mode, and only then
        // the screen. The bar counts as open while the cancel button is visible, which includes
        // its 500 ms hide animation.
        if (deleteCancelButton.getVisibility() == View.VISIBLE) {
            hideDeleteBar();
        } else if (fileAdapter.isEditMode()) {
            setEditMode(false);
        } else {
            super.exitActivity();
        }
    }

    /**
     * 退出列表编辑模式
     */
    private void exitEditMode() {
        setEditMode(false);
    }

    /**
     * 删除完成后更新界面
     */
    private void onDeleteFinished() {
        // Posted to the main thread at the end of deleteSelectedFiles. refreshFiles reloads from
        // FileBeanManager, replacing the list that deleteFileBean trimmed.
        loadingView.setVisibility(View.GONE);
        CustomToast.show(getString(R.string.str_delete_success));
        refreshFiles();
        AnalyticsEvents.reportClipsBatchDelete(baseActivity);
    }

    /**
     * 删除事件放这儿,
     */
    private void deleteSelectedFiles() {
        // Runs on a worker thread. A row index deletes just that file and reports a video or audio
        // delete; -1 deletes every selected file and leaves edit mode. Tasks sent through
        // runOnUiThread from this thread run in order, so exitEditMode comes before
        // onDeleteFinished.
        if (selectedPosition != -1) {
            if (fileAdapter.getFile(selectedPosition).isVideo()) {
                AnalyticsEvents.reportClipsVideoDelete(baseActivity);
            } else {
                AnalyticsEvents.reportClipsAudioDelete(baseActivity);
            }
            deleteFileBean(fileAdapter.getFile(selectedPosition));
            selectedPosition = -1;
        } else {
            // With an empty selection the loop does nothing, but the exit from edit mode, the
            // success toast and the refresh still follow.
            List<FileBean> selectedBeans = fileAdapter.getSelectedFiles();
            for (FileBean fileBean : selectedBeans) {
                deleteFileBean(fileBean);
            }
            runOnUiThread(() -> exitEditMode());
        }
        runOnUiThread(() -> onDeleteFinished());
    }

    /**
     * 分享视频选中的具体响应
     */
    private void shareVideoChoice(final FileBean fileBean, int selectPos, String selectMsg) {
        // selectPos is the option picked in dialog type 15: 0 shares the original file, 1 the
        // getMp4Path file and 2 the compressed file.
        switch (selectPos) {
            case 0: //原视频
                openFile(fileBean.getFilePath());
                break;
            case 1: //合成视频
                // An MP4 that already exists is shared at once. Otherwise SubtitleBurner builds it
                // from the source file, frame size and SRT, with a progress dialog showing, and
                // shares it on success.
                if (new File(fileBean.getMp4Path()).exists()) {
                    openFile(fileBean.getMp4Path());
                } else {
                    ProgressHelper.getInstance().show(baseActivity);
                    final LoadingDialog loading = new LoadingDialog();
                    loading.init(baseActivity);
                    loading.show();


                    SubtitleBurner burner = new SubtitleBurner(baseActivity);
                    burner.setListener(new SubtitleBurner.SubtitleBurnListener() {
                        private void updateProgress(final LoadingDialog dialog, final int progress) {
                            dialog.setMessage(getString(R.string.composite_title) + " (" + progress + "%)");
                        }

                        @Override
                        public void onSuccess() {
                            loading.dismiss();
                            ProgressHelper.getInstance().dismiss(baseActivity);
                            openFile(fileBean.getMp4Path());
                        }

                        @Override
                        public void onProgress(final int progress) {
                            // Progress is posted through the handler before the dialog text
                            // changes; for example, 42 shows the composite title followed by "
                            // (42%)".
                            handler.post(() -> updateProgress(loading, progress));
                        }

                        @Override
                        public void onError(String err) {
                            // On error both dialogs close, nothing is shared and err is not shown.
                            loading.dismiss();
                            ProgressHelper.getInstance().dismiss(baseActivity);
                        }
                    });
                    burner.burnSubtitles(fileBean.getFilePath(), fileBean.getFrameSize(), fileBean.getSrtPath(), fileBean.getMp4Path());
                }
                break;
            case 2:
                openFile(fileBean.getCompressedPath());
                break;
            default:
                break;
        }
    }

    /**
     * Options for dialog type 16 or 14: 0 shares the original file, 1 the compressed file and 2
     * the PCM file. showShareOptions uses type 16 only when the PCM file exists.
     */
    private void shareAudioChoice(final FileBean fileBean, int selectPos, String selectMsg) {
        switch (selectPos) {
            case 0:
                openFile(fileBean.getFilePath());
                break;
            case 1:
                openFile(fileBean.getCompressedPath());
                break;
            case 2:
                openFile(fileBean.getPcmPath());
                break;
            default:
                break;
        }
    }

    /**
     * 打开文件
     */
    private void openFile(String filePath) {
        // A missing path returns silently, so picking a variant that was never produced does
        // nothing.
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        FileUtils.shareFile(baseActivity, new File(filePath));
    }

    private void showShareOptions(FileBean fileBean) {

        // The compressed file decides the flow. If it is absent, the original is shared at once
        // with no dialog; if it is present, a dialog offers the variants.
        File file = new File(fileBean.getCompressedPath()); //压缩文件，不存在时代表正在压缩
        if (!file.exists()) {
            openFile(fileBean.getFilePath());
        } else {
            //视频和音频显示不同的选项
            if (fileBean.isVideo()) {
                SelectDialog.showSelectDialog(baseActivity, getString(R.string.save_file), 15, -1, (selectPos, selectMsg) -> {
                    shareVideoChoice(fileBean, selectPos, selectMsg);
                });
            } else {
                boolean pcmExists = new File(fileBean.getPcmPath()).exists(); // 音频文件
                int selectType = pcmExists ? 16 : 14;
                SelectDialog.showSelectDialog(baseActivity, getString(R.string.save_file), selectType, -1, (selectPos, selectMsg) -> {
                    shareAudioChoice(fileBean, selectPos, selectMsg);
                });
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFiles();
        // The delete bar is hidden at once without animation, so coming back never shows a
        // leftover bar; selectedPosition is left unchanged.
        deleteBackground.setVisibility(View.GONE);
        deleteConfirmButton.setVisibility(View.GONE);
        deleteCancelButton.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------------


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result carrying data for REQUEST_CODE_SAVE reloads here; onResume,
        // which runs after this, reloads again.
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                switch (requestCode) {
                    case REQUEST_CODE_SAVE:
                        refreshFiles();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 点击事件分发
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_btn:
                exitActivity();
                break;
            case R.id.top_L2_btn:
                fileAdapter.toggleSelectAll();
                break;
            case R.id.top_R1_btn:
                // 多选事件
                selectedPosition = -1;
                setEditMode(true);
                break;
            case R.id.top_R2_btn:
                setEditMode(false);
                break;
            case R.id.delete_number:
                // 点击删除红色数字
                if (fileAdapter.getSelectedCount() > 0)
                    showDeleteBar();
                break;
            case R.id.delete_confirm:
                // "删除" 确定按钮的点击事件, 执行文件删除
                if (TimeFormatUtils.isWithinInterval(800L)) return;
                hideDeleteBar();
                // The overlay stays up until onDeleteFinished hides it. The delete runs on a new
                // thread because it works on FileBeanManager records.
                loadingView.setVisibility(View.VISIBLE);
                new Thread(() -> deleteSelectedFiles()).start();
                break;
            case R.id.delete_cancel:
                // "取消" 取消按钮的点击事件
                if (TimeFormatUtils.isWithinInterval(800L)) return;
                // A row marked by onDelete is dropped, so a later confirm in edit mode uses the
                // selection instead.
                selectedPosition = -1;
                hideDeleteBar();
                break;
            case R.id.title_ecenter_tv:
                // The tapped tab becomes 14 sp white with its underline, and the other drops to 12
                // sp translucent white. The adapter's setShowCallRecording flag is set, false here
                // and true for the right tab, and refreshWhat sends fileList again so the list
                // redraws with that flag.
                leftTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                leftTabText.setTextColor(getResources().getColor(R.color.white));
                rightTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rightTabText.setTextColor(Color.parseColor("#99ffffff"));
                leftTabLine.setVisibility(View.VISIBLE);
                rightTabLine.setVisibility(View.GONE);
                fileAdapter.setShowCallRecording(false);
                handler.sendEmptyMessageDelayed(refreshWhat, 20);
                break;
            case R.id.title_right_tv:
                rightTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rightTabText.setTextColor(getResources().getColor(R.color.white));
                leftTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                leftTabText.setTextColor(Color.parseColor("#99ffffff"));
                leftTabLine.setVisibility(View.GONE);
                rightTabLine.setVisibility(View.VISIBLE);
                fileAdapter.setShowCallRecording(true);
                handler.sendEmptyMessageDelayed(refreshWhat, 20);
                break;
            default:
                break;
        }
    }

}
