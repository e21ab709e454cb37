/*
 * A vertical level meter built on a SeekBar: sizes are swapped and the canvas rotated so the track
 * runs bottom to top. Every setProgress is clamped to 0..1000 and passed through
 * animateToProgress. That method keeps a peak in animatedProgress that jumps up at once, then
 * falls back toward the progress through timed DecayHandler messages. drawTicks paints blocks
 * along the track up to the progress, then a thin red marker at the peak; hideBar resets
 * everything and hides the view.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.solvifen.util.DimenUtil;

public class VolumeSeekBar extends SeekBar {
    private Paint redPaint;
    private Paint orangePaint;
    private Paint cyanPaint;
    private Paint coralPaint;
    private double animatedProgress = 0;
    private DecayHandler decayHandler;
    /**
     * Amount the peak falls per decay message; it grows by 5 percent per message until it reaches
     * at least 10, and resets to 1 on each new peak.
     */
    private double decayStep = 1;

    private final int minLevel = 0;
    private final int maxLevel = 1;
    private int leftOffset = DimenUtil.dpToPx(4);

    private int tickWidth = DimenUtil.dpToPx(8);
    private int tickGap = DimenUtil.dpToPx(2);

    private void drawProgressFill(Canvas canvas) {
        int left = 0;
        // After rotation x runs along the bar, so this is the peak's position along it, with the
        // view height as the bar's length.
        int top = (int) (animatedProgress * getHeight() / getMax());
        int right = getWidth();
        int bottom = top+tickGap;
        if(animatedProgress==0||getProgress()==0){
            left=0;
            top=0;
            right=0;
            bottom=0;
        }
        // Rect takes left, top, right, bottom, so this strip spans tickGap along the bar at the
        // peak and 0..getWidth() across it; with zero peak or progress it is empty.
        Rect rectF = new Rect(top,left,bottom,right);
        canvas.drawRect(rectF,redPaint);
    }

    private void initPaints() {
        if (redPaint == null) {
            redPaint = new Paint();
            redPaint.setStrokeWidth(tickWidth);
            redPaint.setStyle(Paint.Style.FILL);
            redPaint.setAntiAlias(true);
            redPaint.setColor(Color.parseColor("#fff22727"));
        }
        if (orangePaint == null) {
            orangePaint = new Paint();
            orangePaint.setStrokeWidth(tickWidth);
            orangePaint.setStyle(Paint.Style.FILL);
            orangePaint.setAntiAlias(true);
            orangePaint.setColor(Color.parseColor("#fff5a623"));
        }
        if (cyanPaint == null) {
            cyanPaint = new Paint();
            cyanPaint.setStrokeWidth(tickWidth);
            cyanPaint.setStyle(Paint.Style.FILL);
            cyanPaint.setAntiAlias(true);
            cyanPaint.setColor(Color.parseColor("#ff27f2d7"));
        }

        if (coralPaint == null) {
            coralPaint = new Paint();
            coralPaint.setStrokeWidth(tickWidth);
            coralPaint.setStyle(Paint.Style.FILL);
            coralPaint.setAntiAlias(true);
            coralPaint.setColor(Color.parseColor("#ffff6d6d"));
        }
    }

    public void drawTicks(Canvas canvas) {
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = tickWidth;
        float gap = tickWidth + tickGap;
        float limit = gap;

        canvas.save();

        // One segment tickWidth long; drawn with a stroke tickWidth wide it makes a square block.
        float[] points = new float[]{left,
                top,
                right,
                bottom};

        canvas.translate(leftOffset / 2, 0);
        // Integer math: progress 50 of 100 on a 200 px tall view gives 100.
        int currentY = (int) ((getProgress() * getHeight() / getMax()));
        // Cyan blocks run until limit is within three steps of currentY, then orange, coral and
        // coral end the run, leaving limit at or past currentY. With 8 px ticks and 2 px gaps
        // (step 10) and currentY 55: cyan at 0 and 10, orange at 20, coral at 30 and 40.
        while (limit < currentY) {
            canvas.drawLines(points, cyanPaint);
            canvas.translate(tickWidth + tickGap, 0);
            limit += tickWidth + tickGap;
            if (limit >= currentY - (tickWidth + tickGap) * 3) {
                canvas.drawLines(points, orangePaint);
                canvas.translate(tickWidth + tickGap, 0);
                limit += tickWidth + tickGap;
                canvas.drawLines(points, coralPaint);
                canvas.translate(tickWidth + tickGap, 0);
                limit += tickWidth + tickGap;
                canvas.drawLines(points, coralPaint);
                limit += tickWidth + tickGap;
            }
        }
        // Restoring drops the tick translations, so the peak marker is placed from the rotated
        // origin.
        canvas.restore();
        drawProgressFill(canvas);
    }

    private class DecayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (decayStep < 10) {
                        decayStep *= 1.05;
                    }
                    // The cast truncates: a peak of 500 with a step of 1.05 falls to 498.
                    animatedProgress = (int) (animatedProgress - decayStep);
                    // The peak never falls below the current progress. The message reposts itself
                    // while the peak is above the current progress, unless removed by
                    // animateToProgress or hideBar.
                    if (animatedProgress < getProgress()) {
                        animatedProgress = getProgress();
                    }
                    VolumeSeekBar.this.invalidate();
                    if (animatedProgress > getProgress()) {
                        this.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                case 1:
                    // setProgress(0) goes through the override, which queues one more decay
                    // message; that message settles the peak at zero.
                    animatedProgress = 0;
                    VolumeSeekBar.this.setProgress(0);
                    decayStep = 1;
                    VolumeSeekBar.this.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * A value at or above the current peak becomes the new peak and restarts decay from step 1,
     * replacing any pending decay message. A lower value leaves the peak alone and only starts
     * decay if none is pending. The clamped value is returned for the base class.
     */
    private int animateToProgress(int progress) {
        if (progress > 1000) {
            progress = 1000;
        }
        if (progress < 0) {
            progress = 0;
        }
        if (animatedProgress <= progress) {
            if (decayHandler == null) {
                // Created lazily on the first call, on the calling thread's looper.
                decayHandler = new DecayHandler();
            }
            if (decayHandler.hasMessages(0)) {
                decayHandler.removeMessages(0);
            }
            animatedProgress = progress;
            decayStep = 1;
            decayHandler.sendEmptyMessage(0);
        } else if (decayHandler != null && !decayHandler.hasMessages(0)) {
            decayHandler.sendEmptyMessage(0);
        }
        return progress;
    }

    /**
     * Does nothing until a setProgress call has created the handler; the reset then runs as a
     * message on the handler's thread, not at once.
     */
    public void hideBar() {
        if (decayHandler != null) {
            if (decayHandler.hasMessages(0)) {
                decayHandler.removeMessages(0);
            }
            decayHandler.sendEmptyMessage(1);
        }
    }

    public VolumeSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 degrees and shifting by the height maps canvas x from 0..height onto the
        // screen from bottom to top, so progress grows upward.
        canvas.rotate(-90.0f);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        drawTicks(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //翻转width和height，保证java中的SeekBar和xml中wrap_content等属性保持一致
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing swapped sizes lets the base class lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Both overloads pass through animateToProgress, so the peak sees every value and the base
     * class gets the clamped one.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(animateToProgress(progress));
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        super.setProgress(animateToProgress(progress), animate);
    }
}
