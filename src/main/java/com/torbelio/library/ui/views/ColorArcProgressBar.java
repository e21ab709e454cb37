/*
 * Draws a circular progress gauge: a background arc, a sweep-gradient progress arc over it,
 * optional tick marks, and optional value, unit and title text or an icon in the middle. It can
 * also let the user set the value by touching the ring. Values set from code animate the drawn
 * angle through a ValueAnimator, while touches turn the touch angle straight into a value and
 * report it to OnSeekArcChangeListener. onSizeChanged works out the arc rectangle, centre, touch
 * radius, gradient and text sizes, so drawing and touch handling depend on it having run. Value
 * and angle are kept in proportion: angle = value / maxValue × sweepAngle.
 */
package com.torbelio.library.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solvifen.audiowow.R;

/**
 * 圆弧形的进度条
 */

public class ColorArcProgressBar extends View {

    /**
     * Gap in pixels between the outer edge of the arc stroke and the inner end of the tick marks.
     * Field initializers run after the View super constructor, so dipToPx can already reach the
     * context here.
     */
    private final int padding = dipToPx(8);

    //圆弧的起始角度
    private float startAngle = 270;
    // 圆弧结束的角度范围
    private float sweepAngle = 360;
    // 当前进度对应的角度
    private float currentAngle = 0;
    // 当前进度
    private float currentValue = 0;
    //最大值
    private float maxValue = 100;
    //动画到目前值时的角度
    private float lastAngle;
    //每一值的度数
    private float degreesPerValue;

    // 背景圆弧宽度
    private float bgArcWidth = dipToPx(10);
    //进度条宽度
    private float progressWidth = dipToPx(10);


    // 数字大小
    private float valueTextSize = dipToPx(70);
    // 单位文字大小
    private float hintTextSize = dipToPx(20);
    // title大小
    private float titleTextSize = dipToPx(13);

    // 动画时长
    private int animDuration = 200;

    //圆弧所在的矩形
    private RectF arcRect;

    /**
     * Stroke paint for the full-length track behind the progress; its width and colour are fixed
     * when initPaints runs.
     */
    private Paint bgArcPaint;
    /**
     * Stroke paint for the progress arc; its plain colour is replaced by the sweep gradient shader
     * on each draw.
     */
    private Paint progressPaint;
    //数值
    private Paint valuePaint;
    //单位
    private Paint unitPaint;
    //标题
    private Paint titlePaint;
    //表盘
    private Paint dialPaint;
    //icon
    private Paint iconPaint;

    // 中心X、Y坐标
    private float centerX, centerY;

    //渲染器
    private SweepGradient sweepGradient;
    //抗锯齿绘制过滤器
    private PaintFlagsDrawFilter drawFilter;

    // 变换矩阵
    private Matrix matrix;

    //背景色
    private int bgArcColor = 0xFF111111;
    //主刻度线颜色
    private int majorTickColor = 0xFF111111;
    //次刻度线颜色
    private int minorTickColor = 0xFF111111;
    // 文字颜色
    private int textColor = 0xFF676767;

    //主刻度线的长度
    private float tickOffset = dipToPx(13);
    //次刻度线的长度
    private float shortTickLength = dipToPx(5);


    // 圆直径
    private int diameter = 500;

    //角度渐变效果
    private int[] gradientColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, 0xFFFF0000};

    //视图的宽度
    private int viewWidth;
    //视图的高度
    private int viewHeight;

    //图标资源
    private int iconSource;

    /**
     * Display and behaviour switches, read from layout attributes in initAttrs; showIcon is turned
     * on only by setpublishSuccess.
     */
    private boolean seekEnabled;
    private boolean showTitle;
    private boolean showContent;
    private boolean showDial;
    private boolean showIcon;
    private boolean showUnit;

    /**
     * Receives touch-tracking and progress callbacks; may be null, and each call site checks for
     * that.
     */
    private OnSeekArcChangeListener listener;

    /**
     * Most recent value animation; a new one is created for each setCurrentValues call.
     */
    private ValueAnimator animator;
    /**
     * Touches closer to the centre than this radius are ignored by isInTouchRing, so only the
     * outer band of the ring responds.
     */
    private float touchRadius;

    /**
     * Texts drawn under and above the value when showUnit or showTitle is on; they come from the
     * layout or the setters and may stay null.
     */
    private String unit;
    private String title;


    /**
     * Without an AttributeSet, initAttrs is skipped, so every setting keeps its field default and
     * degreesPerValue stays 0 until setMaxValues is called.
     */
    public ColorArcProgressBar(Context context) {
        super(context, null);
        initPaints();

    }

    /**
     * Attributes must be read before initPaints, because the paints copy colours and widths that
     * initAttrs sets.
     */
    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttrs(context, attrs);
        initPaints();

    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initPaints();

    }

    /**
     * Converts an angle measured from the arc start into a whole value. Example: maxValue 100 and
     * sweepAngle 360 give 0.2778 per degree, so 90° becomes 25.0 and rounds to 25. The result is
     * clamped to 0..maxValue.
     */
    private int angleToProgress(double angle) {
        int p = (int) Math.round(valuePerDegree() * angle);
        if (p < 0) p = 0;      // clamp
        if (p > maxValue) p = (int) maxValue;
        return p;
    }

    //dp转成px
    private int dipToPx(float dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero instead of truncating. Example: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
    }

    //drawArc的一个角度的转换
    private double angleOf(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        // atan2 in screen coordinates (y down) gives 0° at 3 o'clock, increasing clockwise.
        // Subtracting startAngle puts 0° at the arc's start, and the result ends up in [0, 360).
        // With startAngle 270, a touch straight above the centre gives 0°, and one straight to the
        // right gives 90°.
        double theta = Math.atan2(dy, dx);
        theta = Math.toDegrees(theta) - startAngle;
        // Java's % keeps the sign of the dividend, so a negative remainder has to be shifted up by
        // 360.
        theta %= 360;
        if (theta < 0) theta += 360;
        return theta;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the ColorArcProgressBar styleable array, so
        // each index below has to match the order of that array.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs,
                        R.styleable.ColorArcProgressBar);

        int colorStart = typedArray.getColor(4, 0xFF00FF00);
        // The middle and end colours fall back to the start colour, so a layout that gives only
        // the start colour gets a single-colour arc.
        int colorMid = typedArray
                .getColor(5,
                        colorStart);
        int colorEnd = typedArray
                .getColor(6,
                        colorStart);

        bgArcColor = typedArray
                .getColor(
                        0,
                        0xFF111111);

        majorTickColor = typedArray
                .getColor(
                        3,
                        0xFF111111);
        minorTickColor = typedArray
                .getColor(
                        3,
                        0xFF111111);
        textColor = typedArray
                .getColor(
                        8,
                        0xFF676767);

        // With null positions, SweepGradient spaces the four colours evenly at 0, 1/3, 2/3 and 1
        // of the circle. Repeating the end colour makes the last third a solid end colour.
        gradientColors = new int[]{
                colorStart,
                colorMid,
                colorEnd,
                colorEnd};

        // The arc length is read as a whole number of degrees; the default of 360 gives a full
        // ring.
        sweepAngle = typedArray.getInteger(17, 360);
        bgArcWidth = typedArray.getDimension(1, dipToPx(10));
        progressWidth = typedArray.getDimension(7,
                dipToPx(10));

        seekEnabled = typedArray.getBoolean(13, false);
        showTitle = typedArray.getBoolean(11, false);
        showContent = typedArray.getBoolean(9, false);
        showUnit = typedArray.getBoolean(12, false);
        showDial = typedArray.getBoolean(10, false);
        unit = typedArray.getString(16);
        title = typedArray.getString(15);

        currentValue = typedArray.getFloat(2, 0f);
        maxValue = typedArray.getFloat(14, 100f);
        iconSource = com.mackie.onyxgo.R.drawable.publish_icon_success;

        // The order matters: setMaxValues sets degreesPerValue, and setCurrentValues uses it to
        // find the target angle for its animation.
        setMaxValues(maxValue);
        setCurrentValues(currentValue);

        typedArray.recycle();
    }

    /**
     * Builds every Paint from the colour and width fields, so a later change to those fields does
     * not reach an existing paint.
     */
    private void initPaints() {

        dialPaint = new Paint();
        dialPaint.setColor(majorTickColor);

        bgArcPaint = new Paint();
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeWidth(bgArcWidth);
        bgArcPaint.setColor(bgArcColor);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(0xFF00FF00);

        valuePaint = new Paint();
        valuePaint.setColor(getResources().getColor(com.mackie.onyxgo.R.color.release_in_progress_release_front_color));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);

        unitPaint = new Paint();
        unitPaint.setColor(textColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        titlePaint = new Paint();
        titlePaint.setColor(textColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        // Adds anti-aliasing and bitmap filtering to every draw on the canvas that uses this
        // filter, including the decoded icon.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        matrix = new Matrix();

        iconPaint = new Paint();
        iconPaint.setColor(getResources().getColor(com.mackie.onyxgo.R.color.release_in_progress_release_front_color));
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setAntiAlias(true);
    }


    /**
     * Draws in layers: ticks, background arc, progress arc, then text or icon. It then
     * invalidates, so the next frame picks up the currentAngle values that the animator writes
     * without requesting a redraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        //画表肤
        if (showDial) {
            // Forty steps of 9° make one full turn, so after the loop the canvas rotation is back
            // where it started, which the arcs drawn next rely on.
            for (int i = 0; i < 40; i++) {

                //跳过底部缺口处的刻度
                if (i > 15 && i < 25) {
                    // Indices 16 to 24 cover 144° to 216° clockwise from 12 o'clock, which leaves
                    // the bottom of the dial without ticks. The canvas still rotates so the later
                    // ticks keep their angles.
                    canvas.rotate(9f, centerX, centerY);
                    continue;
                }
                //主刻度线
                if (i % 5 == 0) {
                    // Every fifth index is a major tick: 0°, 45°, 90°, 135°, 225°, 270° and 315°,
                    // with 180° falling inside the skipped range.
                    dialPaint.setStrokeWidth(dipToPx(2));
                    dialPaint.setColor(majorTickColor);
                    // Lines run straight up from the centre, starting just outside the arc stroke
                    // plus padding and reaching tickOffset further out; the rotation places each
                    // one around the ring.
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2f - padding, centerX, centerY - diameter / 2 - progressWidth / 2f - padding - tickOffset, dialPaint);
                }
                //次刻度线
                else {
                    dialPaint.setStrokeWidth(dipToPx(1.4f));
                    dialPaint.setColor(minorTickColor);
                    // Minor ticks are shorter and sit centred within the radial span of the major
                    // ticks, inset by half the length difference.
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2f - padding - (tickOffset - shortTickLength) / 2f, centerX,
                            centerY - diameter / 2 - progressWidth / 2f - padding - (tickOffset - shortTickLength) / 2f - shortTickLength, dialPaint);
                }

                canvas.rotate(9f, centerX, centerY);

            }
        }

        //画圆弧背景
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, bgArcPaint);
        //画圆进度弧度
        matrix.setRotate(130, centerX, centerY);
        // Rotating the gradient's local matrix by 130° moves its first colour from 3 o'clock to
        // 130° clockwise, so the colour order is measured from there and not from the arc start.
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);

        // currentAngle is used as the sweep, so the progress arc grows clockwise from startAngle.
        canvas.drawArc(arcRect, startAngle, currentAngle, false, progressPaint);

        if (showContent) {
            // The value is printed with no decimals. Shifting the baseline down a quarter of the
            // text size places the digits roughly centred on the middle of the ring.
            canvas.drawText(String.format("%.0f", currentValue), centerX, centerY + valueTextSize / 4f, valuePaint);
        }
        //画文字
        if (showUnit)
            canvas.drawText(unit, centerX, centerY + valueTextSize, unitPaint);

        if (showTitle)
            canvas.drawText(title, centerX, centerY - valueTextSize / 2f, titlePaint);

        //画icon
        if (showIcon) {
            // The icon is decoded from resources on every frame and drawn centred on the ring.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconSource);

            int height = bitmap.getHeight();

            int width = bitmap.getWidth();

            canvas.drawBitmap(bitmap, centerX - width / 2, centerY - height / 2, iconPaint);
        }

        invalidate();
    }

    /**
     * Gives the default display width in pixels, taken from the WindowManager's metrics and not
     * from this view's size.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * The arc is inset on all sides by tickOffset + padding + half the progress width. Example at
     * density 1 with 400×400: the inset is 13 + 8 + 5 = 26, the diameter is 348 and the centre is
     * (200, 200).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The smaller side sets the diameter, so in a non-square view the ring is anchored at the
        // top-left and the extra space is left on the right or bottom.
        diameter = (int) (Math.min(w, h) - 2 * (tickOffset + padding + progressWidth / 2f));
        // Any diameter given through setDiameter is replaced here on each size change.
        arcRect = new RectF();
        arcRect.top = tickOffset + padding + progressWidth / 2f;
        arcRect.left = tickOffset + padding + progressWidth / 2f;
        arcRect.right = diameter + (tickOffset + padding + progressWidth / 2f);
        arcRect.bottom = diameter + (tickOffset + padding + progressWidth / 2f);
        centerX = (2 * (tickOffset + padding + progressWidth / 2f) + diameter) / 2f ;
        centerY = (2 * (tickOffset + padding + progressWidth / 2f) + diameter) / 2f ;

        //圆心以内区域无法作为touch的响应区域
        touchRadius = Math.min(viewWidth, viewHeight) / 2 - tickOffset - padding - 2 * progressWidth;


        // The gradient must be rebuilt whenever the centre moves, since SweepGradient is tied to
        // the centre it was created with.
        sweepGradient = new SweepGradient(centerX, centerY,
                gradientColors, null);


        // autoTextSize is initialised to true and no setter changes it, so text sizes follow the
        // diameter. Example: a 348 px diameter gives value and unit text of 69.6 px and title text
        // of 34.8 px.
        if (autoTextSize) {
            valueTextSize = (float) (diameter * 0.2);
            hintTextSize = (float) (diameter * 0.2);
            titleTextSize = (float) (diameter * 0.1);
            valuePaint.setTextSize(valueTextSize);
            unitPaint.setTextSize(hintTextSize);
            titlePaint.setTextSize(titleTextSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to views underneath while seeking is off.
        if (!seekEnabled)
            return false;

        // Stops scrolling parents from taking over the gesture while the ring is being dragged;
        // the claim is released on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears that tracking has started before the first progress change.
                notifyStartTracking();
                handleTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                notifyStopTracking();
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }

    /**
     * Only passes the call on to applyProgress.
     */
    private void setProgressFromUser(int newProgress, boolean fromUser) {
        applyProgress(newProgress, fromUser);
    }

    private void notifyStartTracking() {
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    private void notifyStopTracking() {
        if (listener != null) listener.onStopTrackingTouch(this);
    }


    /**
     * @param from     起始的值
     * @param to       结束的值
     * @param duration 时长
     */
    private void animateTo(float from, float to, int duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setTarget(currentAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取改变后的值
                currentAngle = (float) animation.getAnimatedValue();
                currentValue = currentAngle / degreesPerValue;
            }
        });

        animator.start();
    }

    // === Internals ===
    private void handleTouch(MotionEvent e) {
        // Touches outside the ring, or outside the arc's angular range, are dropped without
        // changing progress or the pressed state.
        float x = e.getX(), y = e.getY();
        if (!isInTouchRing(x, y)) {
            return;
        }
        setPressed(true);

        double thetaDeg = angleOf(x, y);
        int progress = angleToProgress(thetaDeg);

        setProgressFromUser(progress, true);
    }

    /**
     * Applies a touch value at once, with no animation. The listener hears it before the angle is
     * recomputed. Example: 25 of 100 over a 360° sweep gives 90°.
     */
    private void applyProgress(int newProgress, boolean fromUser) {
        currentValue = newProgress;

        if (listener != null) {
            listener.onProgressChanged(this, newProgress, fromUser);
        }

        currentAngle = currentValue / maxValue * sweepAngle;
        // Keeps lastAngle in step, so a later setCurrentValues animates from where the touch left
        // the arc.
        lastAngle = currentAngle;
        invalidate();
    }

    /**
     * Accepts a point when it lies outside touchRadius and its angle from the arc start lies
     * between 0 and sweepAngle. With a 360° sweep, every angle passes.
     */
    private boolean isInTouchRing(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float r = (float) Math.sqrt(dx * dx + dy * dy);

        double theta = Math.atan2(dy, dx);
        theta = Math.toDegrees(theta) - startAngle; // 起点为圆弧的起始角度
        theta %= 360;
        if (theta < 0) theta += 360;

        // This uses the same angle mapping as angleOf. Only 0° to sweepAngle from the arc's start
        // is accepted.
        return r > touchRadius && theta >= 0 && theta <= sweepAngle;
    }


    /**
     * Value represented by one degree of arc; it is the inverse of degreesPerValue.
     */
    private float valuePerDegree() {
        return (float) (maxValue / sweepAngle);
    }

    public void setNeedContent(boolean isNeedContent) {
        this.showContent = isNeedContent;
    }

    /**
     * Converts the given dp to pixels. onSizeChanged recomputes the diameter from the view size.
     */
    public void setDiameter(int diameter) {
        this.diameter = dipToPx(diameter);
    }


    /**
     * Only the field changes here; bgArcPaint keeps the stroke width it was given in initPaints.
     */
    public void setArcWidth(int bgArcWidth) {
        this.bgArcWidth = bgArcWidth;
    }

    /**
     * The new width affects the geometry at the next size change and the tick positions at the
     * next draw; progressPaint keeps its earlier stroke width.
     */
    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
    }

    /**
     * The paint's text size is not touched here, and onSizeChanged overwrites this field from the
     * diameter.
     */
    public void setTextSize(int textSize) {
        this.valueTextSize = textSize;
    }

    public void setHintSize(int hintSize) {
        this.hintTextSize = hintSize;
    }

    /**
     * degreesPerValue is the inverse of valuePerDegree. Example: a 360° sweep and a maximum of 100
     * give 3.6° per unit. A maximum of 0 makes this float division infinite.
     */
    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        this.degreesPerValue = (float) sweepAngle / maxValues;
    }

    /**
     * Clamps the value to 0..maxValue and animates from the angle currently drawn to the new one
     * over animDuration ms. Example: 50 with 3.6°/unit animates to 180° over 200 ms.
     */
    public synchronized void setCurrentValues(float currentValues) {
        if (currentValues > maxValue) {
            currentValues = maxValue;
        }
        if (currentValues < 0) {
            currentValues = 0;
        }
        this.currentValue = currentValues;
        lastAngle = currentAngle;
        animateTo(lastAngle, currentValues * degreesPerValue, animDuration);
    }

    /**
     * The unit text is drawn only while showUnit is on.
     */
    public void setUnit(String hintString) {
        this.unit = hintString;
        invalidate();
    }


    public void setTitle(String s) {
        this.title = s;
    }


    /**
     * All field initializers run before any constructor body, so this is already true when
     * initAttrs and onSizeChanged first run.
     */
    private boolean autoTextSize = true;

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        this.listener = l;
    }

    public void setSeekEnable(boolean seekEnable) {
        seekEnabled = seekEnable;
    }

    /**
     * Callbacks for touch seeking on the ring; progress values are whole numbers in 0..maxValue.
     */
    public interface OnSeekArcChangeListener {

        void onProgressChanged(ColorArcProgressBar seekArc, int progress,
                               boolean fromUser);

        void onStartTrackingTouch(ColorArcProgressBar seekArc);

        void onStopTrackingTouch(ColorArcProgressBar seekArc);

        void onSeekDone();
    }


    public void setIsNeedUnit(boolean isNeedUnit) {
        this.showUnit = isNeedUnit;
    }

    public void setIsNeedTitle(boolean isNeedTitle) {
        this.showTitle = isNeedTitle;
    }

    public void setIsNeedDial(boolean isNeedDial) {
        this.showDial = isNeedDial;
    }

    /**
     * Sets the drawable resource that is decoded and drawn when showIcon is on.
     */
    public void setIconSuccess(int iconSource) {
        this.iconSource = iconSource;
    }

    /**
     * Switches the centre from the number and title to the icon. The unit text keeps its own
     * switch.
     */
    public void setpublishSuccess() {
        this.showContent = false;
        this.showTitle = false;
        this.showIcon = true;
        invalidate();
    }
}
