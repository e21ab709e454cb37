/*
 * Draws a vertical level meter of full-width bars stacked from the bottom, lighting as many as the
 * current level allows. Each bar is coloured by the tenth of the scale it falls in, and a thin
 * marker above the top lit bar falls back one bar per redraw. onMeasure sizes the bars so levelMax
 * of them fit the height. setLevelData maps raw input to a level and schedules a redraw, and
 * onDraw keeps the canvas in a field that the drawing methods paint onto.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SoundDanceView extends View
{

    private Paint litPaint;
    private Paint dimPaint;
    /**
     * Highest lit count seen, dropping by one on each redraw that lights fewer; 0 hides the
     * marker.
     */
    private int peakLevel;
    /**
     * Kept from the latest onDraw; the draw methods paint onto it, so they belong inside onDraw.
     */
    private Canvas canvas;

    private static final int DEFAULT_LEVEL_MAX = 35;

    public static final int DEFAULT_MAX_LEVEL = 54;
    /**
     * Number of bars, 35 by default; maxLevel below is the top of the mapped level scale, 54 by
     * default.
     */
    private int levelMax = DEFAULT_LEVEL_MAX;

    private int viewHeight;
    private int barHeight, barGap;
    private int viewWidth;

    // 点亮 的颜色
    private String[] litColors = new String[] { "#FFFFFFFF", "#FFFFFFFF", "#FFFFFFFF", "#FFFFFFFF", "#FFFFFFFF", "#FFFFFFFF",
            "#FFFFFFFF", "#FFF5A623", "#FFF5A623", "#FFE6372E" };

    // 暗色
    private String[] dimColors = new String[] { "#66FFFFFF", "#66FFFFFF", "#66FFFFFF", "#66FFFFFF", "#66FFFFFF", "#66FFFFFF",
            "#66F5A623", "#66F5A623", "#66F5A623", "#66E6372E" };

    private float scale;
    private boolean redrawPending = false;
    private int maxLevel = DEFAULT_MAX_LEVEL; // 最大声

    /**
     * levelMax / maxLevel, so a level at maxLevel lights every bar.
     */
    private float levelScale = (float) DEFAULT_LEVEL_MAX / DEFAULT_MAX_LEVEL;// 等比例缩放
    private int level = 0;

    public SoundDanceView(Context context)
    {
        super(context);
    }

    /**
     * Paints all levelMax bars in the dim colours; the colour index is i / levelMax in tenths, so
     * with 35 bars, bars 0..3 take the first colour and 32..34 the last.
     */
    private void drawDimBars()
    {
        if (dimPaint == null)
        {
            dimPaint = new Paint();
        }
        for (int i = 0; i < levelMax; ++i)
        {
            final float value = (float) i / (float) levelMax;
            if (value < 0.1)
            {
                dimPaint.setColor(Color.parseColor(dimColors[0]));
            } else if (value < 0.2)
            {
                dimPaint.setColor(Color.parseColor(dimColors[1]));
            } else if (value < 0.3)
            {
                dimPaint.setColor(Color.parseColor(dimColors[2]));
            } else if (value < 0.4)
            {
                dimPaint.setColor(Color.parseColor(dimColors[3]));
            } else if (value < 0.5)
            {
                dimPaint.setColor(Color.parseColor(dimColors[4]));
            } else if (value < 0.6)
            {
                dimPaint.setColor(Color.parseColor(dimColors[5]));
            } else if (value < 0.7)
            {
                dimPaint.setColor(Color.parseColor(dimColors[6]));
            } else if (value < 0.8)
            {
                dimPaint.setColor(Color.parseColor(dimColors[7]));
            } else if (value < 0.9)
            {
                dimPaint.setColor(Color.parseColor(dimColors[8]));
            } else
            {
                dimPaint.setColor(Color.parseColor(dimColors[9]));
            }
            // Bar 0 sits at the bottom: height 105, bar 2 px and gap 1 put bar i at y 103-3i to
            // 105-3i.
            canvas.drawRect(0, viewHeight - (barHeight + barGap) * i - barHeight, viewWidth, viewHeight - (barHeight + barGap) * i, dimPaint);
        }
    }

    public void drawLitBars()
    {
        // Truncated product; level 54, scale 1 and levelScale 35/54 give 35 bars, the full
        // levelMax.
        int lit = (int) (level * scale * levelScale);
        for (int i = 0; i < lit; ++i)
        {

            final float value = (float) i / (float) levelMax;
            if (value < 0.1)
            {
                litPaint.setColor(Color.parseColor(litColors[0]));
            } else if (value < 0.2)
            {
                litPaint.setColor(Color.parseColor(litColors[1]));
            } else if (value < 0.3)
            {
                litPaint.setColor(Color.parseColor(litColors[2]));
            } else if (value < 0.4)
            {
                litPaint.setColor(Color.parseColor(litColors[3]));
            } else if (value < 0.5)
            {
                litPaint.setColor(Color.parseColor(litColors[4]));
            } else if (value < 0.6)
            {
                litPaint.setColor(Color.parseColor(litColors[5]));
            } else if (value < 0.7)
            {
                litPaint.setColor(Color.parseColor(litColors[6]));
            } else if (value < 0.8)
            {
                litPaint.setColor(Color.parseColor(litColors[7]));
            } else if (value < 0.9)
            {
                litPaint.setColor(Color.parseColor(litColors[8]));
            } else
            {
                litPaint.setColor(Color.parseColor(litColors[9]));
            }

            canvas.drawRect(0, viewHeight - (barHeight + barGap) * i - barHeight, 0 + viewWidth, viewHeight - (barHeight + barGap) * i,
                    litPaint);
        }

        // 画峰值
        if (lit >= peakLevel)
        {
            peakLevel = lit;
        } else
        {
            peakLevel--;
        }
        if (peakLevel != 0)
        {
            litPaint.setColor(Color.parseColor("#FFE6372E"));
            canvas.drawRect(0, viewHeight - (barHeight + barGap) * peakLevel - barGap, 0 + viewWidth, viewHeight - (barHeight + barGap)
                    * peakLevel, litPaint);
        }

    }

    /**
     * Clears the peak, then sets level 0, which also schedules the redraw.
     */
    public void reset()
    {
        peakLevel = 0;
        setLevelData(0);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A fresh paint each frame; every rect drawn sets its own colour first.
        litPaint = new Paint();
        this.canvas = canvas;
        litPaint.setColor(Color.BLUE);
        drawLitBars();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Uses the spec sizes as given. Each bar step is 3 px unless levelMax * 3 exceeds the
        // height; then scale shrinks and drawLitBars multiplies by it too. Height 70: scale
        // 70/105, 23 steps of 3 px (gap 1, bar 2), and at most 23 bars lit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        scale = 1f;
        if (levelMax * 3 > viewHeight)
        {
            scale = (viewHeight / (float) (levelMax * 3f));
        }
        // A height under 3 px leaves under one level; the divisor stays at least 1.
        int barUnit = viewHeight / Math.max(1, (int) (levelMax * scale));
        barGap = barUnit / 3;
        barHeight = barUnit - barGap;
    }

    public SoundDanceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Inputs up to 45 go into 0..9 by fifths, then each step above 45 counts one for one: 30 gives
     * 6, 45 gives 9, 46 gives 10, 90 gives 54, and anything higher clamps to maxLevel.
     */
    public void setLevelData(int level)
    {

        if (level <= 45)
        {
            this.level = level / 5;
        } else
        {
            this.level = level - 45 + 9;
        }

        if (this.level > maxLevel)
        {
            this.level = maxLevel;
        }

        // postInvalidateDelayed lets this be called from a thread other than the UI thread.
        postInvalidateDelayed(0);
    }

    /**
     * 0 falls back to 35 bars. Bar height and gap are set only in onMeasure, so a new count keeps
     * the old bar size until the next measure.
     */
    public void setLevelMax(int levelMax)
    {
        if (levelMax != 0)
        {
            this.levelMax = levelMax;
            this.levelScale = (float) levelMax * 1.0f / (float) this.maxLevel;
        } else
        {
            this.levelMax = DEFAULT_LEVEL_MAX;
            this.levelScale = (float) DEFAULT_LEVEL_MAX * 1.0f / (float) this.maxLevel;
        }
        redrawPending = false;
        postInvalidateDelayed(0);
    }

    /**
     * Moves the clamp used by setLevelData and rescales so the new maximum still lights levelMax
     * bars; no redraw is scheduled.
     */
    public void setMaxLevel(int maxLevel)
    {
        this.maxLevel = maxLevel;
        this.levelScale = (float) levelMax * 1.0f / (float) maxLevel;
    }
}
