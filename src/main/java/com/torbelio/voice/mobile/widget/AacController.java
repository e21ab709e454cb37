/*
 * Turns taps on the inflated controller layout into left, right or center double-tap callbacks.
 * Each release or cancel on controller_root is timed against the previous one, which is kept in
 * lastTapTime. Two releases within 500 ms count as a double tap, and the touch x position against
 * thirds of the root's width picks the zone. A left or right hit shows that side's shadow view,
 * and hideHandler hides both shadows 800 ms after the latest hit.
 */
package com.torbelio.voice.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mackie.onyxgo.R;
import com.torbelio.voice.mobile.base.ViewUtils;

public class AacController extends FrameLayout implements View.OnTouchListener {
    private final String tag = "AacController";

    private static final int HIDE_MSG = 0;
    private static final int HIDE_DELAY_MS = 800;

    private View controllerRoot;
    private View shadowLeft, shadowRight;

    /**
     * Zero means no first tap is pending: the gap from zero to the current clock is far above 500
     * ms, so the next release only records its time.
     */
    private long lastTapTime;

    private ControlListener controlListener;

    private Context context;

    public AacController(Context context) {
        this(context, null);
    }

    public AacController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lastTapTime = 0;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_player_controller, this);
        controllerRoot = ViewUtils.findChildViewById(view, R.id.controller_root);
        controllerRoot.setOnTouchListener(this);
        shadowLeft = ViewUtils.findChildViewById(view, R.id.shadow_layout_left);
        shadowRight = ViewUtils.findChildViewById(view, R.id.shadow_layout_right);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the view; it ignores the message and hides both shadows.
     */
    @SuppressLint("HandlerLeak")
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            shadowLeft.setVisibility(GONE);
            shadowRight.setVisibility(GONE);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A cancel is treated like a lift, so an interrupted gesture can still complete or start a
        // double tap.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();
            // Example: releases at 1000 and 1300 ms are 300 ms apart and fire a zone callback;
            // releases at 1000 and 1600 ms do not, and 1600 becomes the new first tap.
            if ((currentTime - lastTapTime) < 500) {
                // Dropping the pending hide restarts the 800 ms countdown from this tap, so quick
                // repeated double taps keep the shadow visible.
                hideHandler.removeMessages(HIDE_MSG);

                // Zones use integer division of the root width: for 900 px, x from 600 up is
                // right, x up to 300 is left, and anything between is center, which shows no
                // shadow.
                if (event.getX() >= (controllerRoot.getWidth() * 2 / 3)) {
                    shadowRight.setVisibility(VISIBLE);
                    shadowLeft.setVisibility(GONE);

                    if (controlListener != null) {
                        controlListener.onRightTap();
                    }
                } else if (event.getX() <= (controllerRoot.getWidth() / 3)) {
                    shadowLeft.setVisibility(VISIBLE);
                    shadowRight.setVisibility(GONE);

                    if (controlListener != null) {
                        controlListener.onLeftTap();
                    }
                } else {
                    if (controlListener != null) {
                        controlListener.onCenterTap();
                    }
                }
                hideHandler.sendEmptyMessageDelayed(HIDE_MSG, HIDE_DELAY_MS);
                // Resetting makes a third quick tap start a new pair instead of firing again.
                lastTapTime = 0;
            } else {
                lastTapTime = currentTime;
            }
        }
        // Consuming every event, including the down, keeps the later up and cancel events coming
        // to this listener.
        return true;
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public interface ControlListener {
        void onLeftTap();

        void onRightTap();

        void onCenterTap();
    }
}
