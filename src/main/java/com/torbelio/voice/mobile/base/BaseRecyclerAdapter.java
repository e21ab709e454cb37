/*
 * Generic RecyclerView adapter base that keeps a list of items and a parallel list of image
 * resource ids. setData swaps both lists and redraws every row, and the row count follows the item
 * list. Subclasses supply the view holders and the binding.
 */
package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items = new ArrayList<>();
    protected List<Integer> imageIds = new ArrayList<>();
    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public void setData(List<T> data, List<Integer> imageIds) {
        this.items = data;
        this.imageIds = imageIds;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the items; the image id list decides the count only when items is null.
        return items != null ? items.size() : imageIds.size();
    }
}
