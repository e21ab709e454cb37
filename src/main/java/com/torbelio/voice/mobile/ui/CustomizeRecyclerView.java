/*
 * A RecyclerView that absorbs the extra pointer-down actions named below, so extra fingers do not
 * start touches on the list; the constructors only delegate.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomizeRecyclerView extends RecyclerView {

    public CustomizeRecyclerView(Context context) {
        super(context);
    }

    // 拦截第二、三、四根手指按下的事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports these actions as consumed without passing them to RecyclerView;
        // every other action, including later moves and ups, passes through.
        switch (ev.getAction()) {
            case 261:
            case 517:
            case 773:
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    public CustomizeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
