/*
 * RecyclerView adapter for a row of effect choices, each shown as a text label or, when image ids
 * are set, as an icon. It keeps one selected position, marks that row's layout as selected and
 * recolours its label. A tap on a different row vibrates briefly, moves the selection and then
 * tells the OnSelectListener. The items and image ids it reads come from BaseRecyclerAdapter.
 */
package com.torbelio.voice.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mackie.onyxgo.R;
import com.torbelio.voice.mobile.base.BaseRecyclerAdapter;

public class EffectNameAdapter extends BaseRecyclerAdapter<String> {
    private Vibrator vibrator;

    public EffectNameAdapter(Context context, Vibrator vibrator) {
        super(context);
        this.vibrator = vibrator;
    }

    /**
     * Holds the label, the icon and the outer layout; the layout's selected state marks the chosen
     * effect.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public View effectLayout;
        private TextView effectName;
        private ImageView effectImage;

        public EffectViewHolder(View itemView) {
            super(itemView);
            effectName = itemView.findViewById(R.id.effect_name);
            effectImage = itemView.findViewById(R.id.effect_image);
            effectLayout = itemView.findViewById(R.id.effect_layout);
        }
    }

    private void onItemClick(final int position, View view) {
        // A tap on the row that is already selected does nothing; otherwise it vibrates for 30 ms,
        // redraws the list with the new selection and only then calls the listener.
        if (selectedPosition != position) {
            vibrator.vibrate(30);
            setSelectedPosition(position);
            if (selectListener != null) {
                selectListener.onSelect(position);
            }
        }
    }

    // 定义接口
    public interface  OnSelectListener {
        void onSelect(int pos);
    }

    private OnSelectListener selectListener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Starts at 0, so the first row shows as selected until another position is set.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        // Redraws every row only when the position really changes, so repeated calls with the same
        // value cost nothing.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        EffectViewHolder vh = (EffectViewHolder) holder;
        if (items != null) {
            //设置字符串
            vh.effectName.setVisibility(View.VISIBLE);
            vh.effectImage.setVisibility(View.GONE);
            vh.effectName.setText(items.get(position));
        }
        // Runs after the text branch, so when both lists are set the icon is shown and the label
        // is hidden.
        if (imageIds != null) {
            //设置图标
            vh.effectName.setVisibility(View.GONE);
            vh.effectImage.setVisibility(View.VISIBLE);
            vh.effectImage.setImageResource(imageIds.get(position));
        }
        if (position == selectedPosition) {
            vh.effectLayout.setSelected(true);
            vh.effectName.setTextColor(context.getResources()
                    .getColor(R.color.color_effect_selected, context.getTheme()));
        } else {
            vh.effectLayout.setSelected(false);
            vh.effectName.setTextColor(context.getResources()
                    .getColor(R.color.white, context.getTheme()));
        }

        // The handler captures the position at bind time; the full redraw after each selection
        // rebinds it with fresh positions.
        vh.itemView.setOnClickListener((view) -> onItemClick(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(View.inflate(context, R.layout.item_effect_name, null));
    }

}
