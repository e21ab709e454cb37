/*
 * Draws a recording screen with three parts: a centred header row of two bitmaps around a title, a
 * countdown ring driven by a java.util.Timer, and a scrolling two-channel bar waveform split at a
 * vertical centre line with fading masks at both edges. start() lays out the header, builds the
 * masks and starts the countdown. When the count reaches zero the timer listener's onTick runs and
 * onDraw starts drawing bars and re-posting itself every 20 ms. onLeftLevel and onRightLevel
 * append peak values, and drawing trims them to what fits. reset() stops the countdown, clears the
 * levels and restores the idle state.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.util.DimenUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioWaveForm extends WaveFormData implements View.OnTouchListener {
    /**
     * In pixels, not dp; it sets the marker circle size and their inset from header and bottom,
     * and the wave height gives up four radii.
     */
    private float radius = 14;   // 空心圆的半径
    /**
     * Drawing steps each bar by barWidth + barSpacing, 2 px by default; the filled rectangle is
     * barSpacing wide and barWidth is the gap before it.
     */
    private int barSpacing = 1; // 每个音柱间距
    private int barWidth = 1; // 音柱宽度
    /**
     * Dividing the available half-width by this gives the cap on stored levels; with 2 it matches
     * the 2 px each bar takes.
     */
    private int sampleStep = 2;  // 采样点间隔

    /**
     * Measured size less padding, refreshed by drawTitleBar on every frame; header layout and wave
     * geometry read them.
     */
    private int contentWidth;// 内容宽度
    private int contentHeight;// 内容高度
    /**
     * Horizontal span and top of the header row, set by updateLayout; setOnTouchInit tests taps
     * against them with headerHeight (30 dp) as the bottom edge.
     */
    private float touchLeft;
    private float touchRight;
    private float touchTop;
    private float headerHeight;

    /**
     * Appended by onLeftLevel and trimmed from the front while drawing; the newest entry is drawn
     * next to the centre line.
     */
    private final ArrayList<Float> leftLevels = new ArrayList<>();  // 左声道电平
    private final ArrayList<Float> rightLevels = new ArrayList<>();  // 右声道电平
    private String title = "";  // 标题
    private int titleTextSize = 15;  // 标题字号

    /**
     * Called once when the countdown reaches zero, or straight from start() when the countdown is
     * off.
     */
    private PcmSink.TimerListener timerListener;

    /**
     * Counts 0..99 ticks inside the current countdown step; drawTimer turns it into the ring's
     * sweep.
     */
    private float progress = 0;
    /**
     * index 4 is idle (markers, no ring), 3..1 are countdown steps with the ring, and 0 is
     * recording, when markers and bars are drawn; reset() restores initialIndex.
     */
    private int initialIndex = 4;
    private int index = 4;
    /**
     * Set by start, cleared by reset; gates the ring, the bars and the 20 ms redraw loop.
     */
    private boolean running;            // 是否运行
    private boolean stopped;
    private boolean showTimeProgress = true;
    private Paint bitmapPaint;
    private Paint waveLinePaint;
    private Paint backgroundPaint;
    private Paint arcPaint;
    private RectF arcRect;
    private Paint timerTextPaint;
    /**
     * The live countdown timer; it is read and replaced under the view's lock so a task from an
     * older timer can tell it has been replaced.
     */
    private Timer timer;
    private Paint linePaint;
    private Bitmap lightBitmap;
    private Bitmap moreBitmap;
    private float lightX;
    private float lightY;
    private float titleX;
    private float titleY;
    private float moreX;
    private float moreY;

    private boolean clickPending;
    private ItemClickListener itemClickListener;
    private Paint leftGradientPaint;
    private Paint rightGradientPaint;
    private RectF leftGradientRect;
    private RectF rightGradientRect;
    private Paint textPaint;

    public interface ItemClickListener {
        void onItemClick();
    }

    /**
     * Shared defaults; callers override colour, style or width afterwards, so this must run first.
     */
    private void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL); // 填充样式
        paint.setColor(getResources().getColor(R.color.record_audio_waveform_line));// 画笔颜色
        paint.setAntiAlias(true);// 抗锯齿
        paint.setStrokeWidth(4);// 画笔宽度
    }

    /**
     * Runs once from every constructor and also registers the view as its own touch listener.
     */
    private void initPaints() {
        textPaint = new Paint();
        initTextPaint(textPaint);

        bitmapPaint = new Paint();
        initPaint(bitmapPaint);

        linePaint = new Paint();
        initPaint(linePaint);
        linePaint.setStrokeWidth(6);

        // 初始化画笔
        waveLinePaint = new Paint();
        initPaint(waveLinePaint);
        waveLinePaint.setColor(getResources().getColor(R.color.record_audio_waveform_line_));

        // 初始化画笔
        backgroundPaint = new Paint();
        initPaint(backgroundPaint);
        backgroundPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

        // 初始化画笔
        arcPaint = new Paint();
        initPaint(arcPaint);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DimenUtil.dpToPx(2));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // 初始化画笔
        timerTextPaint = new Paint();
        initPaint(timerTextPaint);
        timerTextPaint.setStyle(Paint.Style.FILL); //填充画笔文字
        timerTextPaint.setAntiAlias(true);         //抗锯齿
        timerTextPaint.setTextSize(DimenUtil.dpToPx(80));   //设置画笔文字字号
        timerTextPaint.setTextAlign(Paint.Align.CENTER);   //文字居中

        setOnTouchListener(this);
    }

    /**
     * Builds the right edge mask: a shader fading from the background colour at the right edge to
     * transparent two bar widths right of centre, and the rect it fills. Width 720 with no padding
     * gives a rect from 362 to 720. The early return keeps the first result, so the measured size
     * at the first call fixes it.
     */
    private void initRightGradient() {
        if (rightGradientPaint != null && rightGradientRect != null) {
            return;
        }
        rightGradientPaint = new Paint();
        initPaint(rightGradientPaint);
        rightGradientPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

        float startX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        float centerY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerLineX = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f + barWidth * 2f);
        LinearGradient linearGradient = new LinearGradient(//
                startX, centerY, //
                centerLineX, centerY, //
                getResources().getColor(R.color.record_audio_waveform_bg), //
                getResources().getColor(R.color.transparent), //
                Shader.TileMode.MIRROR);

        rightGradientPaint.setShader(linearGradient);

        rightGradientRect = new RectF(//
                centerLineX, //
                getPaddingTop(), //
                (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), //
                (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * The title size is read from titleTextSize once, when the paints are built.
     */
    private void initTextPaint(Paint textPaint) {
        initPaint(textPaint);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);  //抗锯齿
        textPaint.setColor(getResources().getColor(R.color.record_audio_connect_state_color));
        textPaint.setTextSize(DimenUtil.spToPx(titleTextSize));   //设置画笔文字字号
    }

    /**
     * Lowers index by one at once, then ticks every 9 ms on the Timer's own thread; 100 ticks,
     * nominally 0.9 s, finish one step. From index 4 the ring shows 3, 2 and 1; at 0 the timer
     * cancels itself and onTick runs once, on that timer thread.
     */
    private void startTimer() {
        index--;
        if (arcRect == null) {
            arcRect = new RectF();
        }
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        currentTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean finished = false;
                // Same lock as reset(); if reset or a restart has replaced timer, a task already
                // running from the old timer returns without touching progress or index.
                synchronized (AudioWaveForm.this) {
                    if (timer != currentTimer) {
                        return;
                    }
                    progress++;
                    if (progress >= 100) {
                        progress = 0;
                        index--;
                        if (index <= 0) {
                            finished = true;
                            currentTimer.cancel();
                            timer = null;
                        }
                        setIndex(index);
                    }
                }
                // postInvalidate may be called off the UI thread, so each tick can request a
                // redraw here.
                postInvalidate();
                if (finished && timerListener != null) {
                    timerListener.onTick();
                }
            }
        }, 0, 9);
    }

    /**
     * Centres light bitmap, title and more bitmap across contentWidth with 10 dp between them,
     * makes that span the tap area, and centres each item in the 30 dp header. contentWidth is 0
     * before the first draw; drawTitleBar runs this again when the width changes. Both bitmaps are
     * decoded again on each call.
     */
    private void updateLayout() {
        if (title == null) {
            return;
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), bounds);
        int textWidth = bounds.width();

        lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_light_bt);
        moreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_more_bt);
        int lightWidth = lightBitmap.getWidth();
        int lightHeight = lightBitmap.getHeight();
        int moreWidth = moreBitmap.getWidth();
        int moreHeight = moreBitmap.getHeight();

        float marginWidth = DimenUtil.dpToPx(10);
        float width = lightWidth + textWidth + moreWidth + DimenUtil.dpToPx(20);

        float beginLeft = contentWidth / 2f - width / 2f;
        float beginRight = beginLeft + width;
        lightX = beginLeft;
        titleX = lightX + lightWidth + marginWidth;
        moreX = titleX + textWidth + marginWidth;
        touchLeft = beginLeft;
        touchRight = beginRight;
        touchTop = getPaddingTop();
        headerHeight = DimenUtil.dpToPx(30);

        float top = touchTop;
        float middleY = headerHeight / 2f;
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        lightY = middleY - lightHeight / 2f;
        // Centres the text box on (top + headerHeight) / 2: top 0, header 90 px, font top -40 and
        // bottom 10 give baseline 60, so the text spans 20..70 around 45.
        titleY = (top + headerHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2f;
        moreY = middleY - moreHeight / 2f;
    }


    /**
     * Drops the oldest levels until fewer than width / sampleStep remain; width 360 keeps at most
     * 179. Shares the view's lock with onLeftLevel and onRightLevel, which append.
     */
    private synchronized void trimLeftLevels(float width) {
        while (!leftLevels.isEmpty() && leftLevels.size() >= width / sampleStep) {
            leftLevels.remove(0);
        }
    }

    /**
     * Same bound as trimLeftLevels, applied to the right list.
     */
    private synchronized void trimRightLevels(float width) {
        while (!rightLevels.isEmpty() && rightLevels.size() >= width / sampleStep) {
            rightLevels.remove(0);
        }
    }

    /**
     * 绘制中线和上下空心圆
     *
     * @param canvas
     */
    private void drawMarkers(Canvas canvas) {
        if (linePaint == null) {
            return;
        }
        // Integer division, so an odd width puts the line half a pixel left of the float centre
        // the waves use.
        float centerX = contentWidth / 2;
        float startY = headerHeight + radius;
        float endY = contentHeight - radius;
        canvas.drawLine(centerX, startY, centerX, endY, linePaint);
        // The circles sit two radii in from header and bottom, so the line ends, one radius in,
        // fall inside them.
        float topCircleY = headerHeight + radius * 2;
        canvas.drawCircle(centerX, topCircleY, radius, linePaint);
        float bottomCircleY = contentHeight - radius * 2;
        canvas.drawCircle(centerX, bottomCircleY, radius, linePaint);
    }

    /**
     * Draws the left levels as bars stepping left from the centre, newest nearest the centre, each
     * mirrored about the middle of the area under the header; a level of 1 fills the full height.
     * Runs under the view's lock, like onLeftLevel.
     */
    private synchronized void drawLeftWave(Canvas canvas) {
        if (leftLevels == null || leftLevels.size() == 0) {
            return;
        }
        float startX = contentWidth / 2f;
        float centerY = (contentHeight + headerHeight) / 2;
        // Half the area below the header less four radii, so bars stay clear of the marker
        // circles.
        float height = (contentHeight - headerHeight) / 2 - radius * 4;
        // Width 722 gives centre 361, lowered to 360; trimming with 360 keeps at most 179 levels
        // at 2 px each, 358 px.
        if (startX % 2 != 0) {
            startX -= 1;
        }

        trimLeftLevels(startX);
        int end = leftLevels.size();
        // Draws indices size-1 down to 4, so the four oldest levels are never drawn and nothing
        // appears until five exist; clearing running stops the loop at once.
        while (end >= 5 && running) {
            if (--end < 0) {
                return;
            }
            float level = leftLevels.get(end);
            float h = level * height;
            // A silent level still shows a 1 px half-height, a 2 px bar; negative heights pass
            // through unchanged.
            if (h >= 0 && h < 1) {
                h = 1;
            }
            float y0 = centerY - h;
            float y1 = centerY + h;
            // With centre 360 the newest bar covers 358..359, and the next step starts from 358.
            float x1 = startX - barWidth;
            float x0 = x1 - barSpacing;
            drawBar(canvas, waveLinePaint, x0, y0, x1, y1);
            startX = x0;
        }
    }

    private synchronized void drawBar(Canvas canvas, Paint paint, float x0, float y0, float x1, float y1) {
        if (paint == null || canvas == null) {
            return;
        }
        canvas.drawRect(x0, y0, x1, y1, paint);
    }

    /**
     * Mirror of drawLeftWave for the right list, stepping right from the centre: with centre 360
     * the newest bar covers 361..362. Only the trim runs under the view's lock.
     */
    private void drawRightWave(Canvas canvas) {
        if (rightLevels == null || rightLevels.size() == 0) {
            return;
        }
        float startX = contentWidth / 2f;
        final float rightWidth = contentWidth - startX;
        float centerY = (contentHeight + headerHeight) / 2;
        float height = (contentHeight - headerHeight) / 2 - radius * 4;

        // Half-width lowered by one when odd, the same bound the left side uses.
        trimRightLevels(rightWidth % 2 != 0 ? rightWidth - 1 : rightWidth);
        int end = rightLevels.size();
        while (end >= 5 && running) {
            if (--end < 0) {
                return;
            }
            float level = rightLevels.get(end);
            float h = level * height;
            if (h >= 0 && h < 1) {
                h = 1;
            }
            float y0 = centerY - h;
            float y1 = centerY + h;
            float x0 = startX + barWidth;
            float x1 = x0 + barSpacing;

            drawBar(canvas, waveLinePaint, x0, y0, x1, y1);
            startX = x1;
        }
    }

    /**
     * Fires only when clickPending is set (a lift) and the point lies inside the
     * header row.
     */
    private void setOnTouchInit(MotionEvent e) {
        if (clickPending && itemClickListener != null) {
            if (e.getX() >= touchLeft && e.getY() >= touchTop
                    && e.getX() <= touchRight && e.getY() <= headerHeight) {
                itemClickListener.onItemClick();
            }
        }
    }

    /**
     * Drawn after markers and bars so both fade into the background toward the edges; builds the
     * masks here if start() has not.
     */
    private void drawGradients(Canvas canvas) {
        if (leftGradientPaint == null || leftGradientRect == null) {
            initLeftGradient();
        }
        if (rightGradientPaint == null || rightGradientRect == null) {
            initRightGradient();
        }
        if (leftGradientPaint != null && leftGradientRect != null) {
            canvas.drawRect(leftGradientRect, leftGradientPaint);
        }
        if (rightGradientPaint != null && rightGradientRect != null) {
            canvas.drawRect(rightGradientRect, rightGradientPaint);
        }
    }

    /**
     * The ring spans from header plus 25 dp to the bottom less 25 dp, centred across; the sweep
     * starts at 3 o'clock and grows clockwise with progress, 25 giving 90 degrees. The digit is
     * index, centred through ascent and descent. arcRect comes from startTimer, and the local
     * radius hides the field.
     */
    private void drawTimer(Canvas canvas) {
        float top = headerHeight + DimenUtil.dpToPx(25);
        float bottom = contentHeight - DimenUtil.dpToPx(25);
        float left = contentWidth;
        float radius = (bottom - top) / 2f;
        arcRect.set(left / 2 - radius, top, left / 2 + radius, bottom);
        canvas.drawArc(arcRect, 0, progress * 360 / 100, false, arcPaint);
        float baseline = (bottom + top) / 2 - (timerTextPaint.descent() + timerTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(getIndex()), contentWidth / 2f, baseline, timerTextPaint);
    }

    /**
     * Refreshes contentWidth and contentHeight each frame, reruns the header layout when the width
     * changed or a bitmap or the title is missing, then draws the three header items.
     */
    private void drawTitleBar(Canvas canvas) {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        boolean resized = width != contentWidth;
        contentWidth = width;
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        if (resized || lightBitmap == null || title == null || moreBitmap == null) {
            updateLayout();
        }
        if (lightBitmap != null && bitmapPaint != null) {
            canvas.drawBitmap(lightBitmap, lightX, lightY, bitmapPaint);
        }
        if (title != null && textPaint != null) {
            canvas.drawText(title, titleX, titleY, textPaint);
        }
        if (moreBitmap != null && bitmapPaint != null) {
            canvas.drawBitmap(moreBitmap, moreX, moreY, bitmapPaint);
        }
    }

    /**
     * 画中间音柱
     *
     * @param canvas
     */
    private void drawWaves(Canvas canvas) {
        drawLeftWave(canvas);
        drawRightWave(canvas);
    }

    /**
     * Order matters: header, markers, bars, masks over them, then the ring on top.
     */
    private void drawContent(Canvas canvas) {
        drawTitleBar(canvas);

        if (getIndex() == 4 || getIndex() == 0) {
            drawMarkers(canvas);
        }

        if (running && getIndex() == 0) {
            drawWaves(canvas);
            // Keeps redrawing about every 20 ms while recording so new levels appear; the loop
            // ends once running is false or index is no longer 0.
            postInvalidateDelayed(20);
        }

        drawGradients(canvas);

        if (running && getIndex() > 0) {
            drawTimer(canvas);
        }
    }

    private void init(Context context) {
        initPaints();
    }

    private void initLeftGradient() {
        if (leftGradientPaint != null && leftGradientRect != null) {
            return;
        }
        leftGradientPaint = new Paint();
        initPaint(leftGradientPaint);
        leftGradientPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));

        float startX = getPaddingLeft();
        float centerY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerLineX = ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f - barWidth * 2f);
        LinearGradient linearGradient = new LinearGradient(//
                startX, centerY, //
                centerLineX, centerY, //
                getResources().getColor(R.color.record_audio_waveform_bg), //
                getResources().getColor(R.color.transparent), //
                Shader.TileMode.MIRROR);
        leftGradientPaint.setShader(linearGradient);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = centerLineX;
        float bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        leftGradientRect = new RectF(left, top, right, bottom);
    }

    /**
     * Cancels and drops the timer under the view's lock, so a tick already running finds timer
     * changed and returns; progress 0 and index back to initialIndex bring back the idle header
     * and markers.
     */
    @Override
    public void reset() {
        super.reset();
        running = false;
        stopped = true;
        if (leftLevels != null) {
            leftLevels.clear();
        }
        if (rightLevels != null) {
            rightLevels.clear();
        }
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            progress = 0;
            setIndex(initialIndex);
        }
        postInvalidate();
    }

    /**
     * Lays out the header and builds the masks, then starts the countdown or, with time progress
     * off, jumps to index 0 and calls onTick at once, so in that mode the timer listener has to be
     * set first.
     */
    @Override
    public void start(int channels, int sampleRate) {
        super.start(channels, sampleRate);
        running = true;
        stopped = false;
        updateLayout();
        initLeftGradient();
        initRightGradient();
        if (showTimeProgress) {
            startTimer();
        } else {
            index = 0;
            timerListener.onTick();
        }
        postInvalidate();
    }

    /**
     * Shares the view's lock with trimLeftLevels and drawLeftWave; only max is stored, and min
     * reaches only the base class.
     */
    @Override
    public synchronized void onLeftLevel(float max, float min) {
        super.onLeftLevel(max, min);
        if (leftLevels == null) {
            return;
        }
        leftLevels.add(max);
    }

    /**
     * Same lock as onLeftLevel; only max is stored.
     */
    @Override
    public synchronized void onRightLevel(float max, float min) {
        super.onRightLevel(max, min);
        rightLevels.add(max);
    }

    @Override
    public int getIndex() {
        return index;
    }

    public AudioWaveForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AudioWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWaveForm(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Always returns true so the whole gesture arrives here. Down, move and cancel clear
     * clickPending, so only up can fire the click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickPending = false;
                setOnTouchInit(event);
                break;
            case MotionEvent.ACTION_UP:
                clickPending = true;
                setOnTouchInit(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
                clickPending = false;
                setOnTouchInit(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Plain write; the timer thread calls it while holding the view's lock.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemOnClickListener(ItemClickListener itemOnClickListener) {
        this.itemClickListener = itemOnClickListener;
    }

    @Override
    public void setShowTimeProgress(boolean showTimeProgress) {
        this.showTimeProgress = showTimeProgress;
    }

    @Override
    public void setTimerListener(PcmSink.TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * Measures the new title and repositions the header items before asking for a redraw.
     */
    public void setTitle(String title) {
        this.title = title;
        updateLayout();
        postInvalidate();
    }
}
