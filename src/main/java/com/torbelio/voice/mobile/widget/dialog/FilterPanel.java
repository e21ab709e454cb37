/*
 * Controls a filter picker panel that already exists in the activity's layout. The panel starts
 * hidden and slides in or out over 500 ms, along X in landscape or along Y in portrait. The filter
 * list is a RecyclerView of six fixed entries, horizontal in portrait and vertical in landscape.
 * Item taps go to an optional FilterItemClickListener, and each show or hide is reported to a
 * FilterPanelListener. The record button assumes the host activity is a RecordActivity and asks it
 * to toggle recording.
 */
package com.torbelio.voice.mobile.widget.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mackie.onyxgo.R;
import com.torbelio.voice.effects.ViewAnimations;
import com.torbelio.voice.mobile.base.ViewUtils;
import com.torbelio.voice.mobile.ui.RecordActivity;

/**
 * 视频滤镜面板
 */
public class FilterPanel implements View.OnClickListener {
    private View panel;
    /**
     * Chooses both the slide axis and the list direction; changing it through setOrientation
     * rebuilds the views.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private Activity activity;
    private FilterPanel.FilterPanelListener listener;
    private RecyclerView filterList;
    private FilterAdapter adapter;


    private ImageView recordButton;
    private ImageView hideButton;
    /**
     * Latest hide animation; show clears it so an older hide cannot turn the panel back to GONE.
     */
    private AnimatorSet hideSet;

    public FilterPanel(Activity activity) {
        this.activity = activity;
        setupViews();
    }

    /**
     * Looks up views from the activity, hides the panel and creates a fresh adapter, so any
     * selection or item listener set on an earlier adapter is lost.
     */
    private void setupViews() {
        panel = ViewUtils.findViewById(activity, R.id.fl_filter_settings);
        panel.setVisibility(View.GONE);

        filterList = ViewUtils.findViewById(activity, R.id.filter_list);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
            filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        else // 竖屏
            filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        adapter = new FilterAdapter(activity);
        filterList.setAdapter(adapter);

        recordButton = ViewUtils.findChildViewById(panel, R.id.filter_video_record);
        hideButton = ViewUtils.findChildViewById(panel, R.id.video_hide_setting);

        recordButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    /**
     * Does nothing while the panel is not visible; the listener is told at once, before the
     * slide-out animation ends.
     */
    public void hide(boolean fromUser) {
        if (!isShowing()) {
            return;
        }

        if (null != panel && panel.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Slides from its resting place to one full width or height off, toward the right
                // in landscape or toward the bottom in portrait.
                animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_X, 0, panel.getWidth());
            } else {
                animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, 0, panel.getHeight());
            }

            AnimatorSet set = new AnimatorSet();
            hideSet = set;
            set.play(animator);
            set.setDuration(500);
            set.start();
            set.addListener(new ViewAnimations.AnimationEndListener() {
                @Override
                public void onAnimationDone() {
                    // The panel is hidden only if no show call has replaced this animation since
                    // it started; otherwise the panel stays visible.
                    if (hideSet == set) {
                        panel.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (null != this.listener) {
            // fromUser is passed on so the listener can tell a button tap apart from a hide
            // requested in code.
            this.listener.onPanelHidden(fromUser, panel.getId());
        }
    }

    public boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the entry as selected without calling the item click listener.
     */
    public void setSelectedFilter(int index) {
        if (null != adapter) {
            adapter.selectIndex(index);
        }
    }

    /**
     * Has effect only on the current adapter; setOrientation builds a new one that starts without
     * a listener.
     */
    public void setOnFilterClickListener(FilterPanel.FilterItemClickListener listener) {
        if (null != adapter) {
            adapter.setItemClickListener(listener);
        }
    }

    public FilterPanel setListener(FilterPanel.FilterPanelListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebuilds views only when the value actually changes, so a repeated call keeps the adapter
     * and its selection.
     */
    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            setupViews();
        }
    }

    /**
     * Shows the stop icon while recording and the video icon otherwise.
     */
    public void updateRecordIcon(boolean isRecording) {
        if (isRecording) {
            recordButton.setImageResource(R.mipmap.btn_record_end);
        } else {
            recordButton.setImageResource(R.mipmap.btn_video);
        }
    }

    public interface FilterPanelListener {
        /**
         * The first argument receives the fromUser flag given to show or hide.
         */
        void onPanelShown(boolean dialog, int panelId);

        void onPanelHidden(boolean dialog, int panelId);
    }

    public void show(boolean fromUser) {
        // Cancels any running hide and clears hideSet first, so its end callback cannot hide the
        // panel again.
        AnimatorSet pending = hideSet;
        hideSet = null;
        if (pending != null) {
            pending.cancel();
        }
        // The panel is made visible before it animates, so it is drawn off-screen and then slides
        // in from the edge.
        panel.setVisibility(View.VISIBLE);

        ObjectAnimator animator;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_X, panel.getWidth(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(panel, View.TRANSLATION_Y, panel.getHeight(), 0);
        }

        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(500);
        set.start();

        if (null != this.listener) {
            this.listener.onPanelShown(fromUser, panel.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_video_record:
                // The icon is flipped from the current state before the toggle is requested, so it
                // already shows the state recording is about to enter.
                if (((RecordActivity) activity).isRecording()) {
                    recordButton.setImageResource(R.mipmap.btn_video);
                } else {
                    recordButton.setImageResource(R.mipmap.btn_record_end);
                }

                ((RecordActivity) activity).requestRecordToggle(false);

                break;
            case R.id.video_hide_setting:
                hide(true);
                break;
        }
    }

    /**
     * Binds the six filter entries and tracks which one is highlighted.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> implements View.OnClickListener {
        private Context context;
        /**
         * Position of the highlighted entry; 0 is the first filter in the arrays below.
         */
        private int selectedIndex = 0;
        private FilterPanel.FilterItemClickListener itemClickListener;

        /**
         * Parallel to iconResIds: the same index gives one filter's name and its preview icon, so
         * both arrays must keep the same length and order.
         */
        public final int[] nameResIds = {
                R.string.filter_style_primary,
                R.string.filter_style_pink,
                R.string.filter_style_b_and_w,
                R.string.filter_style_green,
                R.string.filter_style_blue,
                R.string.filter_style_yellow,
        };

        public final int[] iconResIds = {
                R.mipmap.filter_original,
                R.mipmap.filter_m10,
                R.mipmap.filter_m11,
                R.mipmap.filter_m12,
                R.mipmap.filter_m13,
                R.mipmap.filter_m14,
        };


        public FilterAdapter(Context context) {
            this.context = context;
        }

        /**
         * The layout is chosen from the panel's orientation when the holder is created.
         */
        @Override
        @NonNull
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemView = View.inflate(context, R.layout.item_filter_land, null);
            } else {
                itemView = View.inflate(context, R.layout.item_filter, null);
            }

            FilterViewHolder vh = new FilterViewHolder(itemView);
            itemView.setOnClickListener(this);

            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder filterHolder, int pos) {
            // The position is kept as a tag so that the shared click handler knows which entry was
            // tapped.
            filterHolder.itemView.setTag(pos);
            // The preview goes into the background, which leaves the image slot free for the
            // selection marker.
            filterHolder.imageView.setBackgroundResource(iconResIds[pos]);
            filterHolder.nameView.setText(context.getResources().getString(nameResIds[pos]));

            if (selectedIndex == pos) {
                filterHolder.imageView.setImageResource(R.drawable.filter_selected);
            } else {
                // Resource id 0 clears the marker on entries that are not selected.
                filterHolder.imageView.setImageResource(0);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the name array, so there are six entries.
            return nameResIds.length;
        }

        @Override
        public void onClick(View v) {
            if (null != itemClickListener) {
                // The listener is called before the selection changes, with the tapped position.
                itemClickListener.onItemClick(v, (int) v.getTag());
            }

            filterList.smoothScrollToPosition((int) v.getTag());

            selectedIndex = (int) v.getTag();
            // A full rebind removes the marker from the old entry and draws it on the new one.
            notifyDataSetChanged();
        }

        public void selectIndex(int filterIndex) {
            this.selectedIndex = filterIndex;
            notifyDataSetChanged();
        }

        public void setItemClickListener(FilterPanel.FilterItemClickListener listener) {
            this.itemClickListener = listener;
        }

    }

    /**
     * Holds the preview image and the name text of one filter entry.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = ViewUtils.findChildViewById(itemView, R.id.filter_img);
            nameView = ViewUtils.findChildViewById(itemView, R.id.tv_filter_name);
        }
    }

    public interface FilterItemClickListener {
        void onItemClick(View v, int position);
    }
}
