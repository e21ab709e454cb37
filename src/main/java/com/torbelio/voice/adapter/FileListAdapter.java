/*
 * Shows recorded audio and video files in a RecyclerView, with rows that open a player on tap and
 * slide sideways up to swipeWidth to reach share and delete buttons. currentFiles points either at
 * allFiles or at callFiles, the subset with call recordings; setFiles and setShowCallRecording
 * choose between them and reset the selection. In edit mode taps toggle selection, tracked
 * together in selectedFiles, selectedCount and allSelected, and a footer row is added. Missing
 * durations and video thumbnails are computed on a shared three-thread pool and posted to the UI
 * thread only if the row's tag still names the same file.
 */
package com.torbelio.voice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.mackie.onyxgo.R;
import com.solvifen.util.BitmapUtils;
import com.torbelio.voice.effects.MediaFileUtils;
import com.torbelio.voice.effects.ResourceUtils;
import com.torbelio.voice.mobile.base.DurationCache;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.storage.FileBeanManager;
import com.solvifen.util.CustomToast;
import com.solvifen.util.DimenUtil;
import com.solvifen.util.TimeFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    private Context context;
    /**
     * Always the shared pool, so background duration and thumbnail jobs from every adapter queue
     * on the same three threads.
     */
    private ExecutorService executor;
    /**
     * One pool of three threads shared by every adapter instance.
     */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newFixedThreadPool(3);
    private DurationCache durationCache;
    /**
     * Refers to allFiles or callFiles itself rather than a copy; positions in view tags and in
     * listener calls index into it.
     */
    private List<FileBean> currentFiles;
    private List<FileBean> allFiles;
    /**
     * Files whose call record count is non-zero, rebuilt from allFiles by setFiles.
     */
    private List<FileBean> callFiles;
    private List<FileBean> selectedFiles;
    /**
     * Last holder bound at each position; the touch listener and openPlayer look rows up here by
     * the position stored in view tags.
     */
    private ArrayMap<Integer, FileViewHolder> holders;
    private boolean editMode;
    private int selectedCount;
    private boolean allSelected;
    /**
     * 1 while edit mode adds the footer row after the files, 0 otherwise; getItemCount and
     * getItemViewType both use it.
     */
    private int footerCount;
    private boolean showCallOnly;
    private boolean empty;
    /**
     * View type for the footer; it differs from the 0 that the base class returns for every file
     * row.
     */
    private final int bottomViewType = 12;
    /**
     * Open offset of a row, two 48 dp widths; at a density of 3 that is 2 × 144 = 288 px.
     */
    private int swipeWidth;
    private FileListListener listener;
    /**
     * Gesture state for the row being touched; these fields are shared by all rows and reset on
     * each ACTION_DOWN or release.
     */
    private boolean isTapCandidate;
    private boolean isSwiping;
    /**
     * Set when a release snaps a row open; the next openPlayer call consumes it instead of opening
     * a file.
     */
    private boolean justOpened;
    /**
     * Text shown in place of a duration that could not be read; openPlayer compares against it to
     * refuse such files.
     */
    private static final String FAILURE_TIP = ResourceUtils.getString(R.string.str_file_falute_tip);
    private boolean wasOpenOnDown;
    private float touchDownX;
    private float touchDownY;

    public FileListAdapter(Context context) {
        currentFiles = new ArrayList<>();
        allFiles = new ArrayList<>();
        callFiles = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        holders = new ArrayMap<>();
        editMode = false;
        selectedCount = 0;
        allSelected = false;
        footerCount = 0;
        showCallOnly = false;
        empty = true;
        isTapCandidate = false;
        isSwiping = false;
        justOpened = false;
        wasOpenOnDown = false;

        this.context = context;
        init();
    }

    private void init() {
        executor = SHARED_EXECUTOR;
        durationCache = DurationCache.getInstance();
        swipeWidth = DimenUtil.dp2px(context, 48) * 2;
    }

    public void setEditMode(boolean btn_edit) {
        this.editMode = btn_edit;
        // Leaving edit mode drops the selection and the footer; entering it adds the footer, and
        // the full redraw shows or hides the select buttons.
        if (!btn_edit) {
            selectedFiles.clear();
            selectedCount = 0;
            allSelected = false;
            footerCount = 0;
        } else {
            footerCount = 1;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public List<FileBean> getSelectedFiles() {
        // Returns the live list, which later selection changes keep modifying.
        return selectedFiles;
    }

    public FileBean getFile(int position) {
        return currentFiles.get(position);
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isSwiping() {
        return isSwiping;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemCount() {
        // Files plus the optional footer; 5 files in edit mode give 6 rows, with the footer at
        // position 5.
        return currentFiles.size() + footerCount;
    }

    private View.OnTouchListener swipeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The item view's tag is its bound position, set in onBindViewHolder; holders supplies
            // the layout that slides.
            int position = (int) view.getTag();
            View contentLayout = holders.get(position).contentLayout;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Closes any other open row first, then records the start point and whether
                    // this row was fully open, which picks the move branch below.
                    closeOtherSwipes(contentLayout);
                    isTapCandidate = true;
                    touchDownX = motionEvent.getX();
                    touchDownY = motionEvent.getY();
                    wasOpenOnDown = (contentLayout.getScrollX() == swipeWidth);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moving more than 20 px on either axis means the touch is no longer a tap.
                    if (Math.abs(motionEvent.getX() - touchDownX) > 20 ||
                            Math.abs(motionEvent.getY() - touchDownY) > 20) {
                        isTapCandidate = false;
                    }
                    // A swipe needs more than 20 px horizontally and under 20 px vertically. Once
                    // set, it stays set until ACTION_UP or ACTION_CANCEL.
                    if (Math.abs(touchDownX - motionEvent.getX()) > 20
                            && Math.abs(motionEvent.getY() - touchDownY) < 20) {
                        isSwiping = true;
                    }
                    // Opening drag: the leftward distance becomes the scroll offset, clamped to
                    // 0..swipeWidth; with swipeWidth 288 a 100 px drag left gives 100. In edit
                    // mode no row slides.
                    if (isSwiping && !editMode && !wasOpenOnDown) {
                        float dis = touchDownX - motionEvent.getX();
                        if (dis < swipeWidth && dis > 0) {
                            contentLayout.setScrollX((int) (dis));
                        } else if (dis < 0) {
                            contentLayout.setScrollX(0);
                        } else if (dis > swipeWidth) {
                            contentLayout.setScrollX(swipeWidth);
                        }
                    } else if (isSwiping && !editMode && wasOpenOnDown) {
                        // Closing drag on a row that started fully open: the rightward distance is
                        // taken from swipeWidth, so a 100 px drag right on 288 gives 188.
                        float dis = motionEvent.getX() - touchDownX;
                        if (dis < swipeWidth && dis > 0) {
                            contentLayout.setScrollX(swipeWidth - (int) (dis));
                        } else if (dis < 0) {
                            contentLayout.setScrollX(swipeWidth);
                        } else if (dis > swipeWidth) {
                            contentLayout.setScrollX(0);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    // A gesture taken over by the parent snaps like a release but never plays.
                    isTapCandidate = false;
                case MotionEvent.ACTION_UP: {
                    // On release, a row more than half open snaps open and sets justOpened, so the
                    // tap that opened it does not start playback. Otherwise the row snaps shut and
                    // the next tap plays.
                    if (contentLayout.getScrollX() > (swipeWidth / 2)) {
                        // Half of swipeWidth is the threshold; with 288, an offset of 150 is past
                        // 144 and snaps fully open.
                        contentLayout.setScrollX(swipeWidth);
                        justOpened = true;
                    } else {
                        contentLayout.setScrollX(0);
                        justOpened = false;
                    }
                    // A touch that never moved 20 px counts as a tap; openPlayer then decides
                    // between toggling selection, closing an open row and opening the file.
                    if (isTapCandidate) {
                        openPlayer(position);
                    }
                    isSwiping = false;
                    break;
                }
            }
            // Returning true on ACTION_DOWN, where isTapCandidate was just set, keeps the rest of
            // the gesture coming to this listener.
            return isSwiping || isTapCandidate;
        }
    };

    private void closeOtherSwipes(View current) {
        // A touch on a row that is already open leaves the others alone; otherwise the first open
        // row found slides shut and the search stops.
        if (current.getScrollX() > 0) {
            return;
        }
        for (Map.Entry<Integer, FileViewHolder> h : holders.entrySet()) {
            if (h.getValue().contentLayout.getScrollX() > 0) {
                animateScroll(h.getValue().contentLayout);
                break;
            }
        }
    }

    private void openPlayer(int position) {
        if (TimeFormatUtils.isWithinIntervalB(200)) {
            return;
        }
        // In edit mode a tap toggles the row's selection instead of opening anything.
        if (editMode) {
            toggleSelect(holders.get(position).selectButton);
            return;
        }
        // A fully open row slides shut; if justOpened is set the call ends here, so a tap right
        // after a swipe-open only closes the row.
        if (holders.get(position).contentLayout.getScrollX() == swipeWidth) {
            animateScroll(holders.get(position).contentLayout);
        }

        if (justOpened) {
            justOpened = false;
            return;
        }

        FileBean fileBean = currentFiles.get(position);
        String filePath = fileBean.getFilePath();

        // A file whose duration could not be read carries FAILURE_TIP as its duration text; it is
        // not opened and a toast is shown instead.
        if(FAILURE_TIP.equals(fileBean.getDurationStr())){
            CustomToast.showMessageRes(R.string.str_file_falute_tip);
            return;
        }

        // Video files go to ActVideoPlayer and others to ActAudioPlayer, with the FileBean in the
        // key_obj extra; the cast requires the context to be an Activity.
        if (filePath != null) {
            Intent intent = new Intent();
            if (fileBean.isVideo()) {
                intent.setClass(context, ActVideoPlayer.class);
            } else {
                intent.setClass(context, ActAudioPlayer.class);
            }
            intent.putExtra("key_obj", fileBean);
            ((Activity) context).startActivityForResult(intent, ActWorks.REQUEST_CODE_SAVE);
        }
    }

    /**
     * Starting animation step. Each animation counts down from it to 0 on its own.
     */
    private int animStep = 19;

    /**
     * Slides a view shut in 20 steps, from step 19 down to 0, each 10 ms after the last.
     */
    private void animateScroll(View view) {
        slideStep(view, animStep);
    }

    private void slideStep(View view, int step) {
        // Offset per step is swipeWidth / 20 in integer division; with 288 that is 14, so step 19
        // sets 266 and step 0 sets 0, fully closed.
        view.setScrollX((int) (swipeWidth / 20) * step);
        // Each animation keeps its own step, so overlapping animations do not disturb each other.
        if (step > 0) {
            view.postDelayed(() -> slideStep(view, step - 1), 10);
        }
    }

    @Override
    @NonNull
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        FileViewHolder fileViewHolder;
        // The footer uses its own layout, and onBindViewHolder returns before touching any of its
        // fields.
        if (viewType == bottomViewType) {
            return new FileViewHolder(View.inflate(context, R.layout.item_bottom, null));
        }
        fileViewHolder = new FileViewHolder(View.inflate(context, R.layout.item_mine_file_list, null));
        return fileViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position right after the last file is the footer, and only while footerCount is
        // 1.
        if (footerCount == 1 && position == currentFiles.size()) {
            return bottomViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileViewHolder holder, final int position) {
        // The footer position has no file to bind.
        if (position == currentFiles.size()) {
            return;
        }
        FileBean fileBean = currentFiles.get(position);
        // A recycled view may still be slid open from another file, so it starts closed.
        holder.contentLayout.setScrollX(0);
        // Replaces whatever holder last had this position, so touch handling finds the current
        // one.
        holders.put(position, holder);
        if (editMode) {
            holder.selectButton.setVisibility(View.VISIBLE);
            holder.selectButton.setSelected(false);
        } else {
            holder.selectButton.setVisibility(View.GONE);
        }

        // The file path in these tags is what the background loaders compare before writing, so
        // results meant for a row since rebound to another file are dropped; the thumbnail tag
        // ends as the file path.
        holder.durationText.setTag(fileBean.getFilePath());
        holder.thumbnail.setTag(fileBean.getFilePath());
        bindDuration(fileBean, holder.durationText);
        holder.thumbnail.setTag(position);
        holder.thumbnail.setTag(fileBean.getFilePath());
        bindThumbnail(fileBean, holder.thumbnail, holder.defaultIcon);

        // 设置创建时间
        holder.dateText.setText(fileBean.getCreateTime());
        // 设置文件名称
        holder.nameText.setText(MediaFileUtils.getFileNameWithExtension(fileBean.getFilePath()));
        // 设置滚动
        holder.itemView.setTag(position);
        holder.itemView.setOnTouchListener(swipeTouchListener);
        // 设置选择按钮
        holder.selectButton.setSelected(selectedFiles.contains(fileBean));
        // The selected state just set from selectedFiles replaces the false set earlier, so
        // selections survive a redraw; the tag tells toggleSelect which file the button belongs
        // to.
        holder.selectButton.setTag(position);
        // Listeners are set again on every bind, each reading the position from its view's tag.
        holder.selectButton.setOnClickListener(view -> toggleSelect(view));
        // 分享按钮点击事件
        holder.shareButton.setTag(position);
        holder.shareButton.setOnClickListener(view -> onShareClick(view));
        // 删除按钮点击事件
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(view -> onDeleteClick(view));
    }


    private void onDeleteClick(View view) {
        // Calls openPlayer first; right after a swipe-open that only slides the row shut and
        // consumes justOpened, and the listener then gets the same position.
        openPlayer((int) view.getTag());
        if (listener != null) {
            listener.onDelete((int) view.getTag());
        }
    }

    private void onShareClick(View view) {
        openPlayer((int) view.getTag());
        if (listener != null) {
            listener.onShare((int) view.getTag());
        }
    }

    private void toggleSelect(View selectBtn) {
        // Flips the button, moves the count by one and adds or removes the file at the tagged
        // position; allSelected turns true when the count reaches the list size, for example on
        // the third of three files.
        boolean sel = !selectBtn.isSelected();
        if (sel) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        selectBtn.setSelected(sel);

        if (sel) {
            selectedFiles.add(currentFiles.get((int) selectBtn.getTag()));
        } else {
            selectedFiles.remove(currentFiles.get((int) selectBtn.getTag()));
        }

        allSelected = (selectedCount == currentFiles.size());

        if (listener != null) {
            listener.onSelectAllChanged(allSelected);
        }
    }

    public void setFiles(List<FileBean> files) {
        // Keeps the given list itself, rebuilds callFiles from it, shows one of the two according
        // to showCallOnly, and clears the selection and the footer.
        allFiles = files;

        if (callFiles.size() != 0) {
            callFiles.clear();
        }

        for (FileBean bean : allFiles) {
            if (bean.getCallRecordCount() != 0) {
                callFiles.add(bean);
            }
        }
        if (showCallOnly) {
            currentFiles = callFiles;
        } else {
            currentFiles = allFiles;
        }

        empty = (currentFiles.size() == 0);

        selectedFiles.clear();
        selectedCount = 0;
        allSelected = false;
        footerCount = 0;
        if (listener != null)
            listener.onSelectAllChanged(false);
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // Selecting all copies every shown file into selectedFiles and sets the count to the list
        // size; the other branch empties both.
        allSelected = !allSelected;
        if (allSelected) {
            selectedFiles.clear();
            selectedFiles.addAll(currentFiles);
        } else {
            selectedFiles.clear();
        }

        if (allSelected) {
            selectedCount = currentFiles.size();
        } else {
            selectedCount = 0;
        }

        notifyDataSetChanged();
        if (listener != null)
            listener.onSelectAllChanged(allSelected);
    }

    public void setOnItemClickListener(FileListListener listener) {
        this.listener = listener;
    }

    public void setShowCallRecording(boolean isCall) {
        showCallOnly = isCall;
        // Switches the shown list without rebuilding it and clears the selection; footerCount
        // stays as it was.
        if (isCall) {
            currentFiles = callFiles;
        } else {
            currentFiles = allFiles;
        }
        selectedFiles.clear();
        selectedCount = 0;
        allSelected = false;
        empty = (currentFiles.size() == 0);
        if (listener != null)
            listener.onSelectAllChanged(false);
        notifyDataSetChanged();
    }

    private void bindThumbnail(FileBean fileBean, ImageView thumbView, ImageView defaView) {
        // Videos show the thumbnail view, audio files the default icon chosen by call record
        // count.
        if (fileBean.isVideo()) {
            defaView.setVisibility(View.GONE);
            thumbView.setVisibility(View.VISIBLE);
            File coverFile = new File(fileBean.getCoverPath());
            // An existing cover file is loaded by Picasso, tagged with the file path; without one
            // the old image is cleared and a thumbnail is made in the background.
            if (coverFile.exists()) {
                Picasso.with(context)
                        .load(coverFile)
                        .tag(fileBean.getFilePath())
                        .into(thumbView);
            } else {
                thumbView.setImageDrawable(null);
                executor.execute(() -> loadThumbnail(fileBean, thumbView));
            }
        } else {
            defaView.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.GONE);
            // Counts other than 0, 1 and 2 keep whatever background the recycled view already had.
            switch (fileBean.getCallRecordCount()) {
                case 0:
                    defaView.setBackgroundResource(R.mipmap.pic_record);
                    break;
                case 1:
                    defaView.setBackgroundResource(R.mipmap.pic_call_left);
                    break;
                case 2:
                    defaView.setBackgroundResource(R.mipmap.pic_call_right);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadThumbnail(FileBean fileBean, ImageView thumbView) {
        // Runs on the pool; a 300 by 300 frame is taken from the video, and if none comes back the
        // row stays blank.
        Bitmap bitmap = BitmapUtils.getVideoThumbnail(fileBean.getFilePath(), 300, 300);
        if (bitmap == null) {
            return;
        }
        // The cover path is stored and the bean saved before the bitmap is written; the image is
        // set on the UI thread only if the view's tag still names this file.
        String coverPath = MediaFileUtils.createImagePath(fileBean.getFilePath());
        fileBean.setCoverPath(coverPath);
        FileBeanManager.getInstance().save(fileBean);
        BitmapUtils.saveBitmap(fileBean.getCoverPath(), bitmap);
        ((Activity) context).runOnUiThread(() -> {
            if (fileBean.isVideo() && thumbView.getTag().equals(fileBean.getFilePath())) {
                thumbView.setImageBitmap(bitmap);
            }
        });
    }

    private void bindDuration(FileBean fileBean, TextView durationText) {
        String str = fileBean.getDurationStr();
        // Stored text is reused only with a positive duration; otherwise the length is read in the
        // background, so a file that failed before, saved with duration 0, is probed again on each
        // bind.
        if (!TextUtils.isEmpty(str) && fileBean.getDuration() > 0) {
            durationText.setText(str);
            fileBean.setDurationStr(str);
        } else {
            executor.execute(() -> loadDuration(fileBean, durationText));
        }
    }

    private void loadDuration(FileBean fileBean, TextView durationText) {
        long duration = fileBean.getDuration();
        // MediaPlayer.prepare reads the file to get its length in milliseconds; an IOException
        // gives -1, and the player is released either way.
        if (duration <= 0) {
            final MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(fileBean.getFilePath());
                player.prepare();
                duration = player.getDuration();
            } catch (IOException e) {
                duration = -1;
                e.printStackTrace();
            } finally {
                player.release();
            }
        }
        // A non-positive result becomes FAILURE_TIP, and the duration saved with it is 0.
        final String str = (duration > 0 ? TimeFormatUtils.formatDurationMmSs(duration) : FAILURE_TIP);

        durationCache.put(fileBean.getFilePath(), str);
        long finalDuration = duration > 0 ? duration : 0;
        ((Activity) context).runOnUiThread(() -> {
            // The bean is updated and saved only if the row still shows this file; otherwise it
            // keeps its old values and is probed again on a later bind.
            if (durationText.getTag().equals(fileBean.getFilePath())) {
                durationText.setText(str);
                fileBean.setDuration(finalDuration);
                fileBean.setDurationStr(str);
                FileBeanManager.getInstance().save(fileBean);
            }
        });
    }

    /**
     * Caches a row's views; contentLayout is the part whose horizontal scroll the swipe handling
     * moves.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView defaultIcon;
        TextView durationText;
        TextView nameText;
        TextView dateText;
        TextView addressText;
        View contentLayout;
        View lineGray;
        View itemLayout;
        View shareButton;
        View deleteButton;
        Button selectButton;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.mine_file_thumbnail);
            defaultIcon = itemView.findViewById(R.id.mine_file_default);
            durationText = itemView.findViewById(R.id.mine_file_duration);
            nameText = itemView.findViewById(R.id.mine_file_name);
            dateText = itemView.findViewById(R.id.mine_file_create_data);
            addressText = itemView.findViewById(R.id.mine_file_create_address);
            contentLayout = itemView.findViewById(R.id.linear_layout);
            lineGray = itemView.findViewById(R.id.line_gray);
            itemLayout = itemView.findViewById(R.id.list_layout);
            shareButton = itemView.findViewById(R.id.list_item_share);
            deleteButton = itemView.findViewById(R.id.list_item_delete);
            selectButton = itemView.findViewById(R.id.select_btn);
        }
    }
}
