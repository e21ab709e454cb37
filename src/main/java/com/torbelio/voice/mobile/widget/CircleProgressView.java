/*
 * Draws a ring progress indicator: a dark full circle as the track, then a green arc from twelve
 * o'clock sweeping clockwise by progress out of maxProgress. Both strokes are 4 dp wide, and
 * strokeWidth insets the geometry so the stroke stays inside the view.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.solvifen.util.DimenUtil;

public class CircleProgressView extends View {
    private int progress = 0;
    private int maxProgress = 100;
    private Paint bgPaint;
    private Paint progressPaint;
    private int strokeWidth;
    private Context context;

    private void drawBackground(Canvas canvas){
        // The radius comes from the width alone, less half the stroke, so the ring's outer edge
        // touches the left and right sides; the height only sets the center.
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2-strokeWidth/2,bgPaint);
    }
    private void drawProgress(Canvas canvas){
        // Integer math runs before the float conversion: progress 25 of 100 gives 90 degrees.
        // A maxProgress of zero draws no arc.
        float sweepAngle = maxProgress > 0 ? (progress*360)/maxProgress : 0;
        // The box is inset by half the stroke to line up with the track; -90 degrees is the top of
        // the circle.
        canvas.drawArc(strokeWidth/2, strokeWidth/2,getWidth()-strokeWidth/2,getHeight()-strokeWidth/2,-90,sweepAngle,false,progressPaint);
    }


    private void initPaints(){
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#FF131A21"));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(DimenUtil.dpToPx(4));
        bgPaint.setAntiAlias(true);


        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#FF9CCC57"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DimenUtil.dpToPx(4));
        progressPaint.setAntiAlias(true);

        strokeWidth = DimenUtil.dpToPx(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
    }

    public CircleProgressView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }
    public CircleProgressView(Context context, @Nullable AttributeSet attrs,int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Negative values are ignored; zero is kept and makes drawProgress draw nothing. The current
     * progress is neither reclamped nor redrawn here.
     */
    public void setMaxProgress(int maxProgress) {
        if(maxProgress<0){
            return;
        }
        this.maxProgress = maxProgress;
    }

    /**
     * Clamps into 0..maxProgress, e.g. 150 with a maximum of 100 becomes 100, and -5 becomes 0;
     * postInvalidate allows calls off the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if(this.progress>maxProgress){
            this.progress = maxProgress;
        }
        if(this.progress<0){
            this.progress =0;
        }

        postInvalidate();
    }
}
