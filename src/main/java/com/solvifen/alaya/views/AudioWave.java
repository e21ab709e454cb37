/*
 * Draws a recording screen: a stereo level meter of stacked bars, a scrolling min/max waveform for
 * each channel, a 3-2-1 countdown and an elapsed-time label, all over a stretched background
 * image. Audio callbacks append per-channel max/min pairs to four lists under the instance lock.
 * Each onDraw trims those lists to what fits in half the width and draws the newest sample nearest
 * the center, with the left channel running leftward and the right channel rightward. start()
 * either begins a Timer countdown or starts at once; while recording with the countdown at zero,
 * each frame posts another invalidate after 30 ms. reset() stops the timer, clears samples and
 * peaks and puts the countdown back to 4, and SCREEN_RECORD mode skips the waves and center line
 * and shows a tip text.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.torbelio.record.R;
import com.solvifen.audio.device.SwissRecordDevice;
import com.solvifen.util.BitmapUtils;
import com.solvifen.util.DimenUtil;
import com.solvifen.util.TimeFormatUtils;
import com.solvifen.swiss.device.DeviceController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioWave extends WaveFormData {
    /**
     * Nominal bars per channel at full scale: onMeasure divides half the width by it after
     * scaling, and a bar's position out of it picks the bar's color.
     */
    private static final int BAR_COUNT = 42;
    private float margin = DimenUtil.dp2px(2);

    private int topMargin = DimenUtil.dp2px(10);
    private int topPadding;
    private int bottomY;

    private int contentHeight;
    private int contentWidth;
    private Paint centerLinePaint;
    private Paint scalePaint;
    private Paint timePaint;
    private Paint tipPaint;
    private Paint horizontalLinePaint;
    private Paint waveLinePaint;
    private int lineSpacing = DimenUtil.dp2px(1);
    private int barGap = DimenUtil.dp2px(3);
    /**
     * Divisor used when trimming: a half-width of startX pixels keeps fewer than startX /
     * sampleStep samples per list.
     */
    private int sampleStep = DimenUtil.dp2px(3);
    private Paint barPaint;
    private Paint bitmapPaint;

    /**
     * Index 0 holds the oldest sample. The list is appended in onLeftLevel and trimmed and read in
     * the synchronized draw methods, so both paths share this view's lock.
     */
    private final ArrayList<Float> leftMaxList = new ArrayList<>();
    private final ArrayList<Float> leftMinList = new ArrayList<>();

    private final ArrayList<Float> rightMaxList = new ArrayList<>();
    private final ArrayList<Float> rightMinList = new ArrayList<>();

    private Bitmap backgroundBitmap;
    private Timer countdownTimer;
    /**
     * The timer's first tick runs at once and turns 4 into 3, so only 3, 2 and 1 ever appear as
     * icons.
     */
    private int initialIndex = 4;
    private int countdown = initialIndex;
    private int barWidth;
    private int barSpacing;
    private float scale;
    /**
     * Fraction of the scaled level that becomes bars: a scale-1 level of 54 gives 54 * 7/9 = 42
     * bars, the full meter.
     */
    private float heightRatio = 7f / 9f;
    private boolean recording;
    private int drawCount = 0;
    /**
     * Peak-hold positions in bars for each meter; they are float so they can fall by 0.3 per
     * frame.
     */
    private float leftLevel = 0;
    private float rightLevel = 0;
    private int viewWidth;
    private int maxBars = BAR_COUNT;
    private RectF viewRect;
    private PcmSink.TimerListener timerListener;
    private boolean showTimeProgress = true;
    private RecordType audioType = RecordType.AUDIO_RECORD;
    private int[] timerIcons = {R.drawable.icon_timer_index_1, R.drawable.icon_timer_index_2, R.drawable.icon_timer_index_3};
    /**
     * Static, so every AudioWave shares it: true while a countdown icon frame is drawn, false on
     * wave frames, in the constructor and after reset.
     */
    public static boolean showIcon = false;

    /**
     * Left edge of the time text, set on the first drawTime call and not reset afterward.
     */
    private float timeX = 0f;

    public AudioWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showIcon = false;
        initPaints();
    }

    /**
     * Built once from the measured size, so later calls keep the first rectangle even if the view
     * is resized.
     */
    private void initRect() {
        if (viewRect != null)
            return;
        float right = getMeasuredWidth();
        float bottom = getMeasuredHeight();
        viewRect = new RectF(0, 0, right, bottom);

    }

    private void initPaints() {
        waveLinePaint = createPaint(getResources().getColor(R.color.record_audio_waveform_line_), DimenUtil.dp2px(1));
        centerLinePaint = createPaint(getResources().getColor(R.color.record_audio_waveform_line), DimenUtil.dp2px(2));
        barPaint = createPaint(getResources().getColor(R.color.white), DimenUtil.dp2px(2));
        bitmapPaint = new Paint();

        timePaint = createPaint(getResources().getColor(R.color.white), 4);
        timePaint.setTextSize(DimenUtil.dp2px(30));
        timePaint.setTextAlign(Paint.Align.CENTER);

        scalePaint = createPaint(getResources().getColor(R.color.record_audio_waveform_text), DimenUtil.dp2px(1));
        scalePaint.setTextSize(DimenUtil.dp2px(10));
        scalePaint.setTextAlign(Paint.Align.CENTER);

        horizontalLinePaint = createPaint(getResources().getColor(R.color.record_audio_hor_line), DimenUtil.dp2px(1));
        horizontalLinePaint.setTextSize(DimenUtil.dp2px(10));
        horizontalLinePaint.setTextAlign(Paint.Align.CENTER);

        tipPaint = createPaint(getResources().getColor(R.color.color_screen_record_text), DimenUtil.dp2px(1));
        tipPaint.setTextSize(DimenUtil.dp2px(12));
        tipPaint.setTextAlign(Paint.Align.CENTER);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = getHeight();
        options.outWidth = getWidth();
        // Decoded once here; drawContent stretches it to the content rectangle on every frame, so
        // its pixel size need not match the view.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frequency, options);
    }

    /**
     * FILL style is what drawRect uses for the bars, and the stroke width is what drawLine uses
     * for wave segments and scale lines.
     */
    private Paint createPaint(int color, float width) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        return paint;
    }

    private void drawCenterLine(Canvas canvas) {
        if (centerLinePaint == null || audioType == RecordType.SCREEN_RECORD) {
            return;
        }

        // A vertical line at the content center, from 42 dp above the 1/7 line down to the 5/7
        // line, where the newest samples of both channels meet.
        int startX = contentWidth / 2;
        int startY = contentHeight / 7 - DimenUtil.dp2px(42);
        int endX = contentWidth / 2;
        int endY = contentHeight * 5 / 7;
        canvas.drawLine(startX, startY, endX, endY, centerLinePaint);
    }

    private void drawScale(Canvas canvas) {

        if (scalePaint == null) {
            return;
        }
        // Every line here is horizontal. The lines at 1/7 and 5/7 of the height frame the wave
        // band: screen mode spans the full width, and audio mode insets 10 px on each side and
        // adds the 3/7 baseline line. With height 700 they fall at 100, 300 and 500.
        float[] verticalLines;

        int width = getWidth();
        int height = getHeight();

        if (audioType == RecordType.SCREEN_RECORD) {
            verticalLines = new float[8];
            verticalLines[0] = 0;
            verticalLines[1] = height / 7;
            verticalLines[2] = width;
            verticalLines[3] = height / 7;
            verticalLines[4] = 0;
            verticalLines[5] = height * 5 / 7;
            verticalLines[6] = width;
            verticalLines[7] = height * 5 / 7;

            canvas.drawText(getResources().getString(R.string.str_screen_record_tip), width / 2, height / 2, tipPaint);
        } else {
            verticalLines = new float[8];
            verticalLines[0] = 0 + 10;
            verticalLines[1] = height / 7;
            verticalLines[2] = width - 10;
            verticalLines[3] = height / 7;
            verticalLines[4] = 0 + 10;
            verticalLines[5] = height * 5 / 7;
            verticalLines[6] = width - 10;
            verticalLines[7] = height * 5 / 7;

            float[] horizaltalLines = new float[4];
            horizaltalLines[0] = 0 + 10;
            horizaltalLines[1] = height * 3 / 7;
            horizaltalLines[2] = width - 10;
            horizaltalLines[3] = height * 3 / 7;
            canvas.drawLines(horizaltalLines, horizontalLinePaint);
        }
        canvas.drawLines(verticalLines, scalePaint);
    }

    private void drawLeftBars(Canvas canvas) {
        int startX;
        // Inner edge of the left meter, 2 dp left of the view center; bars grow leftward from
        // here.
        int height = viewWidth / 2 - DimenUtil.dp2px(2);
        int[] decibels = levels;

        int index = 0;
        // levels below 45 are compressed, above that they grow one bar per unit
        int level = ((decibels[index] < 45 ? decibels[index] / 5 : (decibels[index] / 5) + decibels[index] - 45));
        // Example: a reading of 60 gives 12 + 15 = 27, and with scale 1 that is (int)(27 * 7/9) =
        // 21 bars. A reading of 30 gives 6, then 4.
        level = (int) (level * scale * heightRatio);

        if (level > maxBars) {
            level = maxBars;
        }

        // Bars are 10 dp tall, with their bottom 4 dp above the 1/7 line.
        int startY = getHeight() / 7 - DimenUtil.dp2px(4);

        for (int i = 0; i < level; i++) {
            // Bar i sits i steps of barWidth + barSpacing left of the inner edge, so bar 0 is
            // nearest the center.
            startX = (int) (height - i * (barWidth + barSpacing)) - barWidth;
            // Bars from i = 34 on (34/42 ≈ 0.81) take the first color, 30 to 33 (30/42 ≈ 0.71) the
            // second, and 0 to 29 are white.
            float location = i / (float) BAR_COUNT;
            if (location > 0.8) {
                barPaint.setColor(Color.parseColor("#FFFF0042"));
            } else if (location > 0.7) {
                barPaint.setColor(Color.parseColor("#FFFFD300"));
            } else {
                barPaint.setColor(getResources().getColor(R.color.white));
            }

            canvas.drawRect(startX, startY - DimenUtil.dp2px(10), startX + barWidth, startY, barPaint);
        }

        // peak marker jumps up immediately and falls back slowly
        if (level >= leftLevel) {
            leftLevel = level;
        } else {
            // At the 30 ms redraw rate, a falling peak drops about 10 bars per second.
            leftLevel = leftLevel - 0.3f;
        }

        if (leftLevel != 0) {
            int y = getHeight() / 7 - DimenUtil.dp2px(2);
            barPaint.setColor(Color.parseColor("#66FC0B4B"));
            // The marker is a barSpacing-wide, 16 dp tall strip leftLevel steps from the inner
            // edge, so it can sit between bar slots while the peak falls fractionally.
            canvas.drawRect(height - (barWidth + barSpacing) * leftLevel, y - DimenUtil.dp2px(16), height - (barWidth + barSpacing) * leftLevel + barSpacing, y, barPaint);
        }
    }


    /**
     * Returns early when there are no samples. It shares the instance lock with onLeftLevel, so
     * the lists cannot grow between trimming and indexing.
     */
    private synchronized void drawLeftWave(Canvas canvas) {
        if (leftMaxList == null || leftMaxList.size() == 0 || leftMinList == null || leftMinList.size() == 0) {
            return;
        }
        float currentX = (contentWidth / 2f);

        // The baseline is 3/7 of the content height, with integer division done first. waveHeight
        // is the 2/7 band minus both margins, so peaks stay between the 1/7 and 5/7 lines;
        // contentHeight 700 gives baseline 300 and band 200 minus 4 dp.
        float initY = contentHeight * 3 / 7;
        float waveHeight = contentHeight * 2 / 7f - (margin * 2);
        // An odd center drops by one pixel: 1082 gives 541 then 540, 1081 gives 540.5 then 539.5,
        // and 1080 stays 540.
        float m = currentX % 2;
        if (m != 0) {
            currentX -= 1;
        }

        trimLeftSamples(currentX);
        // Taking the shorter list means a max is never read without its matching min.
        int size = Math.min(leftMaxList.size(), leftMinList.size());

        // newest samples are drawn at the center, older ones towards the left edge
        while (size >= 5 && recording) {
            // The loop walks from the newest sample down and stops with size at 4. So indices 0 to
            // 3 are never drawn, fewer than five samples draw nothing, and the loop also ends as
            // soon as recording is false.
            size--;
            if (size < 0) {
                break;
            }
            float diffTop = leftMaxList.get(size) * waveHeight;
            float diffBottom = leftMinList.get(size) * waveHeight;

            // Magnitudes under 1 px are raised to 1 px with the same sign, with 0 counting as
            // positive. The top is capped at +waveHeight and the bottom at -waveHeight.
            if (diffTop >= 0 && diffTop < 1) {
                diffTop = 1;
            } else if (diffTop > -1 && diffTop < 0) {
                diffTop = -1;
            } else if (diffTop > waveHeight) {
                diffTop = waveHeight;
            }

            if (diffBottom >= 0 && diffBottom < 1) {
                diffBottom = 1;
            } else if (diffBottom > -1 && diffBottom < 0) {
                diffBottom = -1;
            } else if (diffBottom < -waveHeight) {
                diffBottom = -waveHeight;
            }

            // The first segment sits barGap left of center, and each sample moves barGap +
            // lineSpacing (4 dp) further left.
            currentX = currentX - barGap;
            drawSegment(canvas, waveLinePaint, currentX, initY - diffTop, currentX, initY - diffBottom);
            currentX -= lineSpacing;
        }
    }

    /**
     * Removes from index 0 (the oldest) until the size drops below startX / sampleStep. For
     * example, startX 540 with sampleStep 9 px keeps at most 59 samples.
     */
    private synchronized void trimLeftSamples(float startX) {
        while (!leftMaxList.isEmpty() && leftMaxList.size() >= (startX / sampleStep)) {
            leftMaxList.remove(0);
        }

        while (!leftMinList.isEmpty() && leftMinList.size() >= (startX / sampleStep)) {
            leftMinList.remove(0);
        }
    }

    private synchronized void drawSegment(Canvas canvas, Paint paint, float startX, float startY, float endX, float endY) {
        if (paint == null || canvas == null) {
            return;
        }
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawTime(Canvas canvas) {
        String time = TimeFormatUtils.formatDurationTenths((long) elapsedMs);
        float offset = timePaint.measureText(time) / 2f;
        // The first call makes timeX the left edge of a string centered on the view. Later the
        // center-aligned text is drawn at timeX plus half its current width, so its left edge
        // stays fixed as the digit widths change; the baseline is at 7/8 of the content height.
        if (timeX == 0)
            timeX = getWidth() / 2f - offset;
        canvas.drawText(time, timeX + offset, contentHeight * 7 / 8f, timePaint);
    }

    private void drawRightBars(Canvas canvas) {
        // Mirrors drawLeftBars for levels[1]: bars start 2 dp right of center and grow rightward.
        int x = viewWidth / 2 + DimenUtil.dp2px(2);
        int[] decibels = levels;

        int index = 1;

        int level = ((decibels[index] < 45 ? decibels[index] / 5 : (decibels[index] / 5) + decibels[index] - 45));
        level = (int) (level * scale * heightRatio);
        if (level > maxBars) {
            level = maxBars;
        }

        int height = getHeight() / 7 - DimenUtil.dp2px(4);
        int startX;
        for (int i = 0; i < level; i++) {
            startX = x + i * (barWidth + barSpacing);
            float location = i / (float) BAR_COUNT;

            if (location > 0.8) {
                barPaint.setColor(Color.parseColor("#FFFF0042"));
            } else if (location > 0.7) {
                barPaint.setColor(Color.parseColor("#FFFFD300"));
            } else {
                barPaint.setColor(getResources().getColor(R.color.white));
            }
            canvas.drawRect(startX, height - DimenUtil.dp2px(10), startX + barWidth, height, barPaint);
        }

        if (level >= rightLevel) {
            rightLevel = level;
        } else {
            rightLevel = rightLevel - 0.3f;
        }

        if (rightLevel != 0) {
            int y = getHeight() / 7 - DimenUtil.dp2px(2);
            barPaint.setColor(Color.parseColor("#66FC0B4B"));
            // The strip covers the last barSpacing before the peak position, mirroring the left
            // marker.
            canvas.drawRect(x + (barWidth + barSpacing) * rightLevel - barSpacing, y - DimenUtil.dp2px(16), (x + (barWidth + barSpacing) * rightLevel), y, barPaint);
        }
    }

    private synchronized void drawRightWave(Canvas canvas) {
        if (rightMaxList == null || rightMaxList.size() == 0 || rightMinList == null || rightMinList.size() == 0) {
            return;
        }

        float currentX = (contentWidth / 2f);

        float initY = contentHeight * 3 / 7;
        float waveHeight = contentHeight * 2 / 7f - (margin * 2);
        float m = currentX % 2;
        if (m != 0) {
            currentX -= 1;
        }

        trimRightSamples(currentX);
        int size = Math.min(rightMaxList.size(), rightMinList.size());

        // newest samples are drawn at the center, older ones towards the right edge
        while (size >= 5 && recording) {
            size--;
            if (size < 0) {
                break;
            }
            float diffTop = rightMaxList.get(size) * waveHeight;
            float diffBottom = rightMinList.get(size) * waveHeight;

            if (diffTop >= 0 && diffTop < 1) {
                diffTop = 1;
            } else if (diffTop > -1 && diffTop < 0) {
                diffTop = -1;
            } else if (diffTop > waveHeight) {
                diffTop = waveHeight;
            }

            if (diffBottom >= 0 && diffBottom < 1) {
                diffBottom = 1;
            } else if (diffBottom > -1 && diffBottom < 0) {
                diffBottom = -1;
            } else if (diffBottom < -waveHeight) {
                diffBottom = -waveHeight;
            }

            // The right wave steps barGap + lineSpacing before each draw, so its first segment
            // sits lineSpacing farther from center than the left one.
            currentX = currentX + barGap + lineSpacing;
            drawSegment(canvas, waveLinePaint, currentX, initY - diffTop, currentX, initY - diffBottom);
        }
    }

    /**
     * Same rule as trimLeftSamples, applied to the right-channel lists.
     */
    private synchronized void trimRightSamples(float startX) {
        while (!rightMaxList.isEmpty() && rightMaxList.size() >= (startX / sampleStep)) {
            rightMaxList.remove(0);
        }

        while (!rightMinList.isEmpty() && rightMinList.size() >= (startX / sampleStep)) {
            rightMinList.remove(0);
        }
    }

    private void drawCountdown(Canvas canvas) {
        if (countdown > 0 && countdown < 4) {
            // Only countdown values 1 to 3 reach here; 3 maps to timerIcons[2]. The icon is scaled
            // with a fifth of the view width and centered.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), timerIcons[countdown - 1]);
            Bitmap scaleBitmap = BitmapUtils.scaleBitmap(bitmap, getWidth() / 5);
            canvas.drawBitmap(scaleBitmap, getWidth() / 2 - scaleBitmap.getWidth() / 2, getHeight() / 2 - scaleBitmap.getHeight() / 2, timePaint);
        }
    }

    private void drawBars(Canvas canvas) {
        drawLeftBars(canvas);
        drawRightBars(canvas);
    }

    private void drawWaves(Canvas canvas) {
        if (audioType == RecordType.SCREEN_RECORD)
            return;
        drawLeftWave(canvas);
        drawRightWave(canvas);
    }

    private void drawContent(final Canvas canvas) {
        // Sizes come from the measured size and padding on every frame, before anything that uses
        // them; the background is drawn first, so everything else lies on top.
        topPadding = getPaddingTop();
        bottomY = getMeasuredHeight() - getPaddingBottom();
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        initRect();
        canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, contentWidth, contentHeight), bitmapPaint);

        drawScale(canvas);
        drawCenterLine(canvas);

        // Waves draw only once the countdown is 0. The delayed post keeps redrawing about every 30
        // ms, and the loop stops when recording is false or the countdown is non-zero, because no
        // further post is queued.
        if (recording && getIndex() == 0) {
            showIcon = false;
            drawWaves(canvas);
            postDelayed(() -> {
                invalidateView();
            }, 30);
        }

        // During the countdown no repost happens here; the timer's postInvalidate drives these
        // frames.
        if (recording && getIndex() > 0) {
            showIcon = true;
            drawCountdown(canvas);
        }

        // Time and bars are drawn in every state, including before start and after reset.
        drawTime(canvas);
        drawBars(canvas);
    }

    @Override
    public void reset() {
        super.reset();
        recording = false;
        leftMaxList.clear();
        leftMinList.clear();
        rightMaxList.clear();
        rightMinList.clear();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (levels != null) {
            levels[0] = levels[1] = 0;
            rightLevel = leftLevel = 0;
        }
        setIndex(initialIndex);
        showIcon = false;
        postInvalidate();
    }

    /**
     * Ticks immediately and then every 800 ms on the Timer thread (4→3, 3→2, 2→1, 1→0), so the
     * icons show for about 2.4 s. At 0 it stores the elapsed-realtime start stamp in
     * SwissRecordDevice, passes it to DeviceController, notifies the listener once and cancels
     * itself.
     */
    private void startCountdown() {

        final Timer timer = new Timer();
        countdownTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                --countdown;
                postInvalidate();

                if (countdown <= 0) {
                    SwissRecordDevice.startTimestamp = SystemClock.elapsedRealtime();
                    DeviceController.getInstance().setRecordStartTime(SwissRecordDevice.startTimestamp);
                    if (timerListener != null) {
                        timerListener.onTick();
                    }
                    timer.cancel();
                }
            }
        }, 0L, 800L);
    }

    @Override
    public void start(int channels, int sampleRate) {
        super.start(channels, sampleRate);
        // Set before the countdown starts, so the first frame already takes the recording branches
        // in drawContent.
        recording = true;

        initRect();

        // Without the time progress, the countdown goes straight to 0 and the listener is told at
        // once, so waves start on the next frame.
        if (showTimeProgress) {
            startCountdown();
        } else {
            countdown = 0;
            if (timerListener != null) {
                timerListener.onTick();
            }
        }

        postInvalidate();
    }

    private void invalidateView() {
        postInvalidate();
    }

    @Override
    public synchronized void onLeftLevel(float max, float min) {
        leftMaxList.add(max);
        leftMinList.add(min);
    }

    @Override
    public synchronized void onRightLevel(float max, float min) {
        rightMaxList.add(max);
        rightMinList.add(min);
    }

    @Override
    public int getIndex() {
        return countdown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bars are sized from half the measured width, one half per channel. Widths of 252 or more
        // keep scale 1.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);

        viewWidth = w;
        scale = 1;
        if (126 > w / 2) {
            scale = (w / 2.0f / 126);
        }

        // A width under 6 gives no whole bar. Returning then keeps the previous bar sizes.
        if ((int) (scale * BAR_COUNT) == 0) {
            return;
        }
        // Example: w 1080 gives scale 1 and 540 / 42 = 12 px per bar, split into 6 spacing and 6
        // width. w 200 gives scale ≈ 0.794 and (int)33.3 = 33 bars, so 100 / 33 = 3, giving
        // spacing 1 and width 2.
        int maxWidth = w / 2 / (int) (scale * BAR_COUNT);
        barSpacing = maxWidth / 2;
        barWidth = maxWidth - barSpacing;
    }

    public void setAudioType(RecordType audioType) {
        this.audioType = audioType;
        postInvalidate();
    }

    public void setBackground(boolean background) {
        // Sets the inherited paused flag. Going to the background also clears every sample list
        // under the instance lock, so the wave restarts empty.
        paused = background;
        if (background) {
            synchronized (this) {
                rightMaxList.clear();
                rightMinList.clear();
                leftMinList.clear();
                leftMaxList.clear();
            }
        }
    }

    public AudioWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWave(Context context) {
        this(context, null);
    }

    public void setIndex(int index) {
        // Writes the countdown directly; reset() uses it to restore 4.
        countdown = index;
    }

    @Override
    public void setShowTimeProgress(boolean showTimeProgress) {
        this.showTimeProgress = showTimeProgress;
    }

    @Override
    public void setTimerListener(PcmSink.TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public enum RecordType {
        SCREEN_RECORD(1), AUDIO_RECORD(2);

        private int type;

        RecordType(int type) {
            this.type = type;
        }

        /**
         * An instance method on the enum; unknown codes fall back to AUDIO_RECORD.
         */
        public RecordType fromType(int type) {
            switch (type) {
                case 1:
                    return SCREEN_RECORD;
                case 2:
                    return AUDIO_RECORD;
                default:
                    return AUDIO_RECORD;
            }
        }
    }
}
