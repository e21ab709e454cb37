/*
 * A swipe-driven color overlay view. onTouch must be fed events by its caller: it tracks drag
 * direction and distance, and starts a 50 ms redraw loop on the main looper. On release, a
 * Scroller animates the offset either out to the full screen width or back to zero, and onDraw
 * paints a rectangle whose width follows that offset, colored by the neighbouring entry of colors.
 * When a swipe completes, colorIndex steps with wrap-around, the listener receives
 * onFilterChanged, and MSG_FINISH stops the redraw loop 300 ms later.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torbelio.record.R;
import com.torbelio.record.RecordConfig;
import com.solvifen.util.ResourceUtils;

public class FilterView extends View {

    /**
     * MSG_SCROLL reposts itself and invalidates the view; MSG_FINISH removes any pending
     * MSG_SCROLL to end that loop.
     */
    private final static int MSG_SCROLL = 10004;
    private final static int MSG_FINISH = 10005;
    /**
     * Drag distance in pixels that must be exceeded before the redraw loop starts.
     */
    private final static int SWIPE_THRESHOLD = 50;

    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    /**
     * Screen width rather than view width; it is the target of a completed swipe and scales the
     * animation duration.
     */
    private int pageWidth;

    private Handler handler;

    private int downX;
    /**
     * The absolute drag distance while the finger is down, then the Scroller's current x during
     * the animation.
     */
    private int scrollOffset;
    /**
     * 1 for a rightward drag, -1 for leftward, 0 when idle; at 0 drawFrame draws nothing.
     */
    private int direction;
    /**
     * True from finger lift until the animation ends; onTouch ignores every event during that
     * time.
     */
    private boolean scrolling;

    private Scroller scroller;
    /**
     * Set on release when the drag passed a third of pageWidth; only then does colorIndex change.
     */
    private boolean scrollToNext;

    /**
     * -1 means no color is selected; the valid range is -1 to colors.length - 1.
     */
    private int colorIndex = -1;
    private int[] colors = new int[]{R.color.color_font_green, R.color.color_font_blue, R.color.color_font_blue_green,
            R.color.white, R.color.white, R.color.white};

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SCROLL:
                        // Reposting before invalidate keeps redraws going about every 50 ms until
                        // MSG_FINISH removes them.
                        handler.sendEmptyMessageDelayed(MSG_SCROLL, 50);
                        invalidate();
                        break;
                    case MSG_FINISH:
                        handler.removeMessages(MSG_SCROLL);
                        break;
                }
            }
        };
        // screen width
        pageWidth = ResourceUtils.getScreenSize().x;
        scroller = new Scroller(RecordConfig.getAppContext());
        paint = new Paint();
        paint.setStrokeWidth(10);
    }


    /**
     * Wraps around: from -1 the value drops to -2, which is below -1, so it becomes 5; from 0 it
     * simply becomes -1.
     */
    private void decrementIndex() {
        colorIndex--;
        if (colorIndex < -1) {
            colorIndex = colors.length - 1;
        }
    }

    private void drawForward(Canvas canvas) {
        RectF rect = new RectF(0, 0, scrollOffset, viewHeight);
        // Previews the next entry; at index 5 there is none, so the rectangle is transparent.
        if (colorIndex + 1 < colors.length) {
            paint.setColor(getResources().getColor(colors[colorIndex + 1]));
        } else {
            paint.setColor(getResources().getColor(R.color.transparent));
        }
        canvas.drawRect(rect, paint);
    }

    private void drawBackward(Canvas canvas) {
        // The width shrinks as the swipe grows; for example, a view 1080 wide with an offset of
        // 360 gives a rectangle 720 wide.
        RectF rect = new RectF(0, 0, viewWidth - scrollOffset, viewHeight);
        // At index 0 or -1 there is no previous entry, so the rectangle is transparent.
        if (colorIndex - 1 >= 0) {
            paint.setColor(getResources().getColor(colors[colorIndex - 1]));
        } else {
            paint.setColor(getResources().getColor(R.color.transparent));
        }
        canvas.drawRect(rect, paint);
    }

    /**
     * Wraps from the last index (5) back to -1.
     */
    private void incrementIndex() {
        ++colorIndex;
        if (colorIndex >= colors.length) {
            colorIndex = -1;
        }
    }

    private void animateForward(Canvas canvas) {
        if (scrolling) {
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrX();
                drawForward(canvas);
            } else {
                // The final frame is drawn at the end position before the state resets.
                drawForward(canvas);
                if (scrolling) {
                    if (scrollToNext) {
                        decrementIndex();
                        // On reaching -1, MSG_FINISH is queued whether or not a listener is set;
                        // for other indices it is queued only inside the listener check.
                        if (-1 == colorIndex) {
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
                            if (listener != null) {
                                // The listener receives the direction before the reset below
                                // clears it to 0.
                                listener.onFilterChanged(colorIndex, direction);
                            }
                            scrollOffset = 0;
                            direction = 0;
                            scrolling = false;
                            return;
                        }
                        if (listener != null) {
                            listener.onFilterChanged(colorIndex, direction);
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
                        }
                    }
                    // Setting direction to 0 makes drawFrame draw nothing until the next drag.
                    scrollOffset = 0;
                    direction = 0;
                    scrolling = false;
                }
            }
        } else {
            drawForward(canvas);
        }
    }

    private void animateBackward(Canvas canvas) {
        if (scrolling) {
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrX();
                drawBackward(canvas);
            } else {
                drawBackward(canvas);
                if (scrolling) {
                    if (scrollToNext) {
                        incrementIndex();
                        if (-1 == colorIndex) {
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
                            if (listener != null) {
                                listener.onFilterChanged(colorIndex, direction);
                            }
                            scrollOffset = 0;
                            direction = 0;
                            scrolling = false;
                            return;
                        }
                        if (listener != null) {
                            listener.onFilterChanged(colorIndex, direction);
                            handler.sendEmptyMessageDelayed(MSG_FINISH, 300);
                        }
                    }
                    scrollOffset = 0;
                    direction = 0;
                    scrolling = false;
                }
            }
        } else {
            drawBackward(canvas);
        }
    }

    public void drawFrame(Canvas canvas) {
        if (direction == 1) {
            animateForward(canvas);
        } else if (direction == -1) {
            animateBackward(canvas);
        }
    }

    boolean moved = false;

    /**
     * A public method rather than onTouchEvent, so the owner has to forward motion events to it.
     */
    public void onTouch(MotionEvent event) {
        if (scrolling) {
            return;
        }
        moved = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // downX is -1 after a release, so MOVE and UP are ignored until a new DOWN
                // arrives.
                if (downX == -1) {
                    return;
                }
                int x = (int) event.getX();
                if (x > downX) {
                    // If x equals downX, the direction counts as -1.
                    direction = 1;
                } else {
                    direction = -1;
                }
                scrollOffset = Math.abs(x - downX);
                if (scrollOffset > SWIPE_THRESHOLD && !moved) {
                    handler.sendEmptyMessage(MSG_SCROLL);
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downX == -1) {
                    return;
                }
                // A tap with no movement starts no animation.
                if (scrollOffset == 0) {
                    return;
                }
                scrolling = true;
                downX = -1;

                // Past a third of the page, the Scroller animates to pageWidth over (1 -
                // offset/page) * 100 ms; with a page of 1080 and an offset of 540, that is 540 px
                // in 50 ms. Otherwise it returns to 0 over offset/page * 100 ms, so an offset of
                // 270 takes 25 ms.
                if (scrollOffset > pageWidth / 3) {
                    scroller.startScroll(scrollOffset, 0, pageWidth - scrollOffset, 0, (int) ((1 - (float) scrollOffset / pageWidth) * 100));
                    scrollToNext = true;
                } else {
                    scroller.startScroll(scrollOffset, 0, -scrollOffset, 0, (int) (((float) scrollOffset / pageWidth) * 100));
                    scrollToNext = false;
                }
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth sets the width of the backward rectangle, and viewHeight sets the height of
        // both rectangles.
        viewWidth = w;
        viewHeight = h;
    }


    /**
     * Receives the new colorIndex, which may be -1, and the swipe direction, 1 or -1.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(int color, int orientation);
    }

    private OnFilterChangeListener listener;

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

}
