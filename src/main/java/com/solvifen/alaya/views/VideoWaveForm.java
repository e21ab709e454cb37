/*
 * Live left/right audio level meter drawn beside a centred channel-switch icon and two labels.
 * WaveFormData decodes PCM and calls onLeftLevel/onRightLevel, which append each chunk's peak to a
 * per-channel list under the view's lock. onDraw then trims each list to the width available,
 * draws the newest peak nearest the icon with older ones moving outward, and calls invalidate() to
 * redraw continuously while running. start() turns drawing on and lays out the labels, and reset()
 * stops drawing and clears both lists. A tap released over the label span calls the
 * ItemClickListener.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.util.DimenUtil;

import java.util.ArrayList;

/**
 * 实时左右音量
 */
public class VideoWaveForm extends WaveFormData implements View.OnTouchListener {
    /* 波形画笔 */
    private Paint barPaint;
    private Paint baselinePaint;
    /* 网格画笔 */
    private Paint gridPaint;
    /* 左右背景画笔 */
    private Paint leftBgPaint;
    private Paint rightBgPaint;
    /* 左右文字画笔 */
    private Paint leftLabelPaint;
    private Paint rightLabelPaint;
    private Paint bitmapPaint;
    /* 左右背景矩形 */
    private RectF leftBgRect;
    private RectF rightBgRect;

    private float scale = 1.0f;
    /**
     * Each bar takes barWidth plus barGap = 2 px, the same as sampleStep, so the trim count of
     * width / sampleStep matches the number of bars that fit.
     */
    private int barWidth = 1;
    private int barGap = 1;
    private int sampleStep = 2;

    /**
     * Set by reset() and cleared by start() or after one grid pass; while it is set, the next draw
     * fills every column with the background colour.
     */
    private boolean gridPending;
    /**
     * True between start() and reset(); labels, bars and the continuous redraw are drawn only
     * while it is true.
     */
    private boolean running;
    private int drawWidth;
    private int drawHeight;


    private boolean touchPressed;
    /**
     * Hit rectangle for taps, set by layoutLabels() to span from the left label's start to the
     * right label's end.
     */
    private float touchLeft, touchRight, touchTop, touchBottom;


    /**
     * Newest level is last; entries are added in onLeftLevel/onRightLevel under the view's lock
     * and trimmed from the front while drawing.
     */
    private final ArrayList<Float> leftLevels = new ArrayList<>();
    private final ArrayList<Float> rightLevels = new ArrayList<>();
    private int textSize = 16;
    private String leftLabel = getResources().getString(R.string.record_video_l_mic);
    private String rightLabel = getResources().getString(R.string.record_video_r_mic);
    private Bitmap switchBitmap;
    private float bitmapX;
    private float bitmapY;
    private float leftTextX;
    private float leftTextY;
    private float rightTextX;
    private float rightTextY;
    /**
     * X where the right label ends; right bars start 8 dp past it.
     */
    private float rightTextEnd;
    /**
     * A Surface.ROTATION_* value; at 90 or 270 the bars grow up from the bottom edge instead of
     * both ways from the middle.
     */
    private int displayRotation;
    private ItemClickListener itemClickListener;

    public VideoWaveForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VideoWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoWaveForm(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void setTimerListener(TimerListener l) {

    }

    @Override
    public void setShowTimeProgress(boolean show) {

    }

    /**
     * Recomputes the drawable size on every frame, which layoutLabels() and the bar methods read;
     * the grid pass itself runs once after reset().
     */
    private void drawGridLines(Canvas canvas) {
        drawWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        drawHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (gridPending) {
            // One vertical line per pixel column amounts to a full fill with the background
            // colour, which erases the old bars.
            for (int x = 0; x < drawWidth; x++) {
                canvas.drawLine(x, getPaddingTop(), x, drawHeight, gridPaint);
            }
            gridPending = false;
        }
    }

    private void drawLabels(Canvas canvas) {
        if (baselinePaint == null) {
            return;
        }
        // Lays out lazily when the icon bitmap has not been decoded yet or a label was set to
        // null.
        if ((leftLabel == null) || (switchBitmap == null) || (rightLabel == null)) {
            layoutLabels();
        }
        if (leftLabel != null && leftLabelPaint != null) {
            canvas.drawText(leftLabel, leftTextX, leftTextY, leftLabelPaint);
        }
        if (switchBitmap != null && bitmapPaint != null) {
            canvas.drawBitmap(switchBitmap, bitmapX, bitmapY, bitmapPaint);
        }
        if (rightLabel != null && rightLabelPaint != null) {
            canvas.drawText(rightLabel, rightTextX, rightTextY, rightLabelPaint);
        }
    }

    /**
     * Synchronized so that trimming and reading the list cannot interleave with onLeftLevel()
     * adding to it.
     */
    private synchronized void drawLeftBars(Canvas canvas) {
        if (leftLevels == null || (leftLevels.size() == 0)) {
            return;
        }
        float centerY = drawHeight / 2.0f;
        // Peaks of about ±1 map to half the height less a 4 px margin, so a full-scale bar stays
        // just inside the view.
        float amplitudeScale = centerY - (4.0f * scale);
        // Bars start 5 dp left of the left label and run toward the left edge.
        float startX = leftTextX - DimenUtil.dpToPx(5);
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            centerY = drawHeight;
            amplitudeScale = centerY;
        }
        // Any start not divisible by 2, whether odd or fractional, moves 1 px left to stay on the
        // 2 px bar grid.
        if (startX % 2.0 != 0) {
            startX = startX - 1;
        }
        // With startX 200 the list is cut to 99 entries; indices 98 down to 4 give 95 bars, and
        // the last ends at x = 200 − 95 × 2 = 10.
        trimLeftLevels(startX);
        // Iterates newest first so the latest peak sits next to the label; the four oldest entries
        // are never drawn.
        for (int i = leftLevels.size() - 1; i >= 4; i--) {
            if (running == false) {
                return;
            }
            float barLength = leftLevels.get(i) * amplitudeScale;
            // A silent level still gets a 1 px half-height, so quiet audio shows as a 2 px tick
            // rather than nothing.
            if (barLength >= 0 && barLength < 1) {
                barLength = 1;
            }
            float top = centerY - barLength;
            float bottom = centerY + barLength;
            float right = startX - barGap;
            float left = right - barWidth;
            drawBar(canvas, barPaint, left, top, right, bottom);
            startX = left;

        }
    }


    /**
     * Shares the view's lock with the trim methods, onLeftLevel and onRightLevel.
     */
    private synchronized void drawBar(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        if (paint == null || canvas == null) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }


    private void drawRightBars(Canvas canvas) {
        if (rightLevels == null || rightLevels.size() == 0) {
            return;
        }
        // Right bars start 8 dp past the right label's end and fill the width remaining to the
        // right edge.
        float startX = rightTextEnd + DimenUtil.dpToPx(8);
        float availableWidth = drawWidth - startX;
        float centerY = drawHeight / 2.0f;
        float amplitudeScale = (drawHeight / 2.0f) - (4.0f * scale);
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            centerY = drawHeight;
            amplitudeScale = centerY;
        }
        if (availableWidth % 2.0 != 0) {
            availableWidth = availableWidth - 1;
        }
        trimRightLevels(availableWidth);
        // Newest first again, so bars move rightward from the label as they age.
        for (int i = rightLevels.size() - 1; i >= 4 && running == true; i--) {
            if (running == false) {
                return;
            }
            float barLength = rightLevels.get(i) * amplitudeScale;
            if (barLength >= 0 && barLength < 1) {
                barLength = 1;
            }
            float top = centerY - barLength;
            float bottom = centerY + barLength;
            float left = (float) (startX + barGap);
            float right = left + barWidth;
            // In landscape rotations the bar top is raised by a second barLength, so right bars
            // reach 2 × barLength above the bottom edge.
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                top = top - barLength;
            }
            drawBar(canvas, barPaint, left, top, right, bottom);
            startX = right;
        }
    }

    private void drawBackgrounds(Canvas canvas) {
        if (leftBgPaint == null || leftBgRect == null) {
            initLeftBackground();
        }
        if (rightBgPaint == null || rightBgRect == null) {
            initRightBackground();
        }
        if (leftBgPaint != null && leftBgRect != null) {
            canvas.drawRect(leftBgRect, leftBgPaint);
        }
        if (rightBgPaint != null && rightBgRect != null) {
            canvas.drawRect(rightBgRect, rightBgPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        drawLeftBars(canvas);
        drawRightBars(canvas);
    }

    /**
     * The grid pass comes first so that it still runs after reset() has stopped the rest of the
     * drawing.
     */
    private void drawContent(Canvas canvas) {
        drawGridLines(canvas);
        if (running == false) {
            return;
        }
        drawLabels(canvas);
        drawBars(canvas);
        // Requests the next frame at once, so while running the view redraws continuously and
        // picks up new levels without a separate timer.
        invalidate();
    }

    private void initView(Context context) {
        initPaints();
    }

    private void initLeftBackground() {
        if (leftBgPaint != null && leftBgRect != null) {
            return;
        }
        leftBgPaint = new Paint();
        initPaint(leftBgPaint);
        leftBgPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
        float right = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) - (barGap * 2.0f);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        leftBgRect = new RectF(left, top, right, bottom);
    }

    private void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.record_audio_waveform_line));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4.0f);
    }

    /**
     * Hit test against the rectangle built by layoutLabels(), with inclusive bounds; it does
     * nothing without a listener or while touchPressed is false.
     */
    private void setOnTouchInit(MotionEvent event) {
        if (touchPressed && itemClickListener != null) {
            if (event.getX() >= touchLeft && event.getY() >= touchTop && event.getX() <= touchRight && event.getY() <= touchBottom) {
                itemClickListener.onClick();
            }
        }

    }

    private void initPaints() {
        leftLabelPaint = new Paint();
        initTextPaint(leftLabelPaint);
        rightLabelPaint = new Paint();
        initTextPaint(rightLabelPaint);
        bitmapPaint = new Paint();
        initPaint(bitmapPaint);
        baselinePaint = new Paint();
        initPaint(baselinePaint);
        baselinePaint.setStrokeWidth(6.0f);

        barPaint = new Paint();
        initPaint(barPaint);
        gridPaint = new Paint();
        initPaint(gridPaint);
        gridPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

        // The view consumes its own touches through onTouch().
        setFocusable(true);
        setOnTouchListener(this);
    }

    private void initRightBackground() {
        if (rightBgPaint != null && rightBgRect != null) {
            return;
        }
        rightBgPaint = new Paint();
        initPaint(rightBgPaint);
        rightBgPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
        float left = (((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) + (barGap * 2.0f));
        float top = getPaddingTop();
        float right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        rightBgRect = new RectF(left, top, right, bottom);
    }

    /**
     * Decodes the icon and centres it in the drawable area, with the left label ending 10 dp
     * before it and the right label starting 8 dp after it; it relies on drawWidth and drawHeight
     * from the latest draw.
     */
    private void layoutLabels() {
        switchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_video_switch_channel);
        int bitmapWidth = switchBitmap.getWidth();
        int bitmapHeight = switchBitmap.getHeight();
        Rect leftRect = new Rect();
        leftLabelPaint.getTextBounds(leftLabel, 0, leftLabel.length(), leftRect);
        float leftWidth = leftRect.width();
        Rect rightRect = new Rect();
        rightLabelPaint.getTextBounds(rightLabel, 0, rightLabel.length(), rightRect);
        float rightWidth = rightRect.width();
        float interval = DimenUtil.dpToPx(10);
        float rightMargin = DimenUtil.dpToPx(8);
        bitmapX = (drawWidth / 2.0f) - (bitmapWidth / 2.0f);
        leftTextX = bitmapX - leftWidth - interval;
        rightTextX = (drawWidth / 2.0f) + (bitmapWidth / 2.0f) + rightMargin;
        rightTextEnd = rightTextX + rightWidth;

        Paint.FontMetricsInt fontLeftMetrics = leftLabelPaint.getFontMetricsInt();
        Paint.FontMetricsInt fontRightMetrics = rightLabelPaint.getFontMetricsInt();

        bitmapY = (drawHeight / 2.0f) - (bitmapHeight / 2.0f);

        // Centres text vertically: the baseline is (height − top − bottom) / 2 from the font
        // metrics, so height 100, top −30 and bottom 8 give a baseline at 61.
        leftTextY = (getMeasuredHeight() - (float) getPaddingTop() - getPaddingBottom() - fontLeftMetrics.bottom - fontLeftMetrics.top) / 2;
        rightTextY = (getMeasuredHeight() - (float) getPaddingTop() - getPaddingBottom() - fontRightMetrics.bottom - fontRightMetrics.top) / 2;

        // The touch area covers both labels and the icon horizontally, and runs from the top
        // padding to drawHeight minus the bottom padding vertically.
        touchLeft = leftTextX;
        touchTop = getPaddingTop();
        touchBottom = drawHeight - getPaddingBottom();
        touchRight = rightTextEnd;
    }

    private void initTextPaint(Paint paint) {
        initPaint(paint);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.record_audio_connect_state_color));
        paint.setTextSize(DimenUtil.spToPx(textSize));
        paint.setStrokeWidth(4.0f);
    }

    private synchronized void trimLeftLevels(float xStop) {
        // Keeps fewer than xStop / sampleStep entries by removing the oldest; a width of 0 or less
        // empties the list.
        float maxInputs = xStop / sampleStep;
        while (!leftLevels.isEmpty() && leftLevels.size() >= maxInputs) {
            leftLevels.remove(0);
        }
    }

    private synchronized void trimRightLevels(float rightPixels) {
        float maxInputs = rightPixels / sampleStep;
        while (!rightLevels.isEmpty() && rightLevels.size() >= maxInputs) {
            rightLevels.remove(0);
        }
    }

    /**
     * Calls the base reset to drop its buffers, stops drawing, and queues one background fill to
     * erase the last bars.
     */
    @Override
    public void reset() {
        super.reset();
        running = false;
        gridPending = true;
        if (leftLevels != null) {
            leftLevels.clear();
        }
        if (rightLevels != null) {
            rightLevels.clear();
        }
        invalidate();
    }

    @Override
    public void start(int channelCount, int sampleRate) {
        super.start(channelCount, sampleRate);
        running = true;
        gridPending = false;
        // Re-measures the labels so that text changed by setText() is placed correctly; otherwise
        // labels and the touch area keep their last positions.
        layoutLabels();
        invalidate();
    }

    /**
     * Only the smoothed max is kept and the min is ignored, so bars are symmetric around the
     * centre line.
     */
    @Override
    public synchronized void onLeftLevel(float max, float min) {
        super.onLeftLevel(max, min);
        if (leftLevels != null) {
            leftLevels.add(max);
        }
    }

    @Override
    public synchronized void onRightLevel(float max, float min) {
        super.onRightLevel(max, min);
        rightLevels.add(max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    /**
     * A click fires only on UP inside the label touch area, while DOWN, MOVE and CANCEL do
     * nothing. Returning true consumes every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPressed = false;
                setOnTouchInit(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchPressed = false;
                break;
            case MotionEvent.ACTION_UP:
                touchPressed = true;
                setOnTouchInit(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPressed = false;
                setOnTouchInit(event);
                break;
        }
        return true;
    }

    /**
     * Read on every draw, so a change takes effect on the next frame.
     */
    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    public void setItemOnClickListener(ItemClickListener itemOnClickListener) {
        this.itemClickListener = itemOnClickListener;

    }

    /**
     * postInvalidate() allows calls from off the UI thread; positions stay those of the previous
     * text until layoutLabels() runs again in start().
     */
    public void setText(String oneValue, String twoValue) {
        leftLabel = oneValue;
        rightLabel = twoValue;
        postInvalidate();
    }

    /**
     * Callback for a tap released over the label span.
     */
    public interface ItemClickListener {
        void onClick();
    }
}
