/*
 * Draws a rotary selector with four positions, at 0°, 45°, 90° and 135° clockwise from 12 o'clock,
 * labelled 0 to 3, using a fixed dial bitmap and a rotating knob bitmap. A drag rotates the knob
 * by the angle swept around the centre, and a tap jumps the knob to the touched direction; both
 * settle on the nearest detent when the finger lifts. Each draw works out the selected position
 * from the snapped knob angle. When the position changes outside a drag, the view vibrates briefly
 * and calls OnCalibrationListener. setSelected sets the position from code without vibrating or
 * calling the listener.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mackie.onyxgo.R;
import com.solvifen.util.DimenUtil;

import java.io.InputStream;

/**
 * <p>Description: 自定义View -- 旋钮</p>
 */

public class DiscView extends View {
    public static final String TAG = DiscView.class.getSimpleName();
    private OnCalibrationListener calibrationListener;
    private int viewHeight, viewWidth;
    /**
     * Computed in onSizeChanged from the square side.
     */
    private int outerRadius, innerRadius;
    private Paint tickPaint, numberPaint, highlightPaint, titlePaint, bitmapPaint;
    private Bitmap dialBitmap, knobBitmap;
    private String label;
    /**
     * Rotation sign for the current gesture: 0 means not yet decided, 1 clockwise, −1
     * counter-clockwise. It is fixed on the first movement and reset on each ACTION_DOWN.
     */
    private int direction;
    /**
     * Last position that was reported; comparing it with selectedPos decides when to vibrate and
     * notify.
     */
    private int lastSelectedPos;

    private boolean moved;
    private int selectedPos;
    private PaintFlagsDrawFilter drawFilter;
    private float downX = 0, downY = 0;
    private boolean dragging, started;
    /**
     * Also used as the length of the tick marks in drawNumbers; the drag threshold in onTouchEvent
     * is a separate literal of 10 px.
     */
    private int touchSlop = DimenUtil.dpToPx(4);
    /**
     * currentAngle is the settled knob angle and dragAngle the extra rotation of the gesture in
     * progress; the knob is drawn at their snapped sum.
     */
    private int currentAngle, dragAngle;
    private Vibrator vibrator;

    public DiscView(Context context) {
        this(context, null);
    }

    /**
     * Delegates to the three-argument constructor, which already calls initPaints.
     */
    public DiscView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public DiscView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Only the label text is read from attributes; the styleable array is recycled straight
        // away.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, com.solvifen.audiowow.R.styleable.DiscView, defStyleAttr, 0);
        label = typedArray.getString(0);
        typedArray.recycle();
        initPaints();
    }

    /**
     * 绘制旋钮图案
     */
    private void drawRotatingDial(final Canvas canvas) {
        // The dial is placed using the knob bitmap's size, and both are centred in the square set
        // up by onSizeChanged.
        final int knobBitmapWidth = knobBitmap.getWidth();
        final int knobBitmapHeight = knobBitmap.getHeight();
        canvas.setDrawFilter(drawFilter);
        final Matrix matrix = new Matrix();
        matrix.setTranslate(viewWidth / 2 - knobBitmapWidth / 2, viewHeight / 2 - knobBitmapHeight / 2);
        canvas.drawBitmap(dialBitmap, matrix, bitmapPaint);

        // The selection is worked out during the draw. Example: settled at 45° and dragged by 48°,
        // the sum of 93 snaps to 90, which selects position 2. A sum of 75 stays at 75 and leaves
        // the selection unchanged.
        setSelectedPos(snapAngle(currentAngle + dragAngle));
        // preRotate turns the knob about its own centre before the translation that places it.
        matrix.preRotate(snapAngle(currentAngle + dragAngle), knobBitmapWidth / 2, knobBitmapHeight / 2);
        canvas.drawBitmap(knobBitmap, matrix, bitmapPaint);
    }

    /**
     * 绘制刻度和数字
     */
    private void drawNumbers(final Canvas canvas) {
        // The four ticks are drawn by rotating the canvas in 45° steps, and restore puts the
        // canvas back before the labels are placed by coordinates.
        canvas.save();

        // Ticks start 1 dp above the dial bitmap's top edge and extend touchSlop pixels upward.
        int startY = (viewHeight - dialBitmap.getHeight()) / 2 - DimenUtil.dpToPx(1);
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(viewWidth / 2f, startY, viewWidth / 2f, startY - touchSlop, tickPaint);
            canvas.rotate(45, viewWidth / 2f, viewHeight / 2f);
        }
        canvas.restore();

        int zeroWidth = (int) titlePaint.measureText(String.valueOf(0));

        // Distance from the centre to the label baseline ring. viewWidth and viewHeight are equal
        // after onSizeChanged, so viewWidth also serves as the y centre here.
        float halfYLen = viewWidth / 2f - (startY - touchSlop - DimenUtil.dpToPx(2));

        canvas.drawText(String.valueOf(0), viewWidth / 2f - zeroWidth / 2.5f, startY - touchSlop - DimenUtil.dpToPx(2), selectedPos == 0 ? highlightPaint : numberPaint);
        // Dividing by about √2 puts labels 1 and 3 on the 45° and 135° diagonals; label 2 sits at
        // 3 o'clock. The selected label uses the glowing highlight paint.
        canvas.drawText(String.valueOf(1), viewWidth / 2f + halfYLen / 1.41f, viewWidth / 2f - halfYLen / 1.41f + zeroWidth / 2.5f, selectedPos == 1 ? highlightPaint : numberPaint);
        canvas.drawText(String.valueOf(2), viewWidth / 2f + halfYLen, viewWidth / 2f + zeroWidth / 2.5f, selectedPos == 2 ? highlightPaint : numberPaint);
        canvas.drawText(String.valueOf(3), viewWidth / 2f + halfYLen / 1.4f, viewWidth / 2f + halfYLen / 1.4f + zeroWidth / 2.5f, selectedPos == 3 ? highlightPaint : numberPaint);
    }

    private void drawLabel(final Canvas canvas) {
        // label comes only from the layout attribute; a view without one draws no label.
        if (label == null) {
            return;
        }
        final float labelWidth = titlePaint.measureText(label);
        canvas.drawText(label, (viewWidth - labelWidth) / 2f + 1, viewHeight - DimenUtil.dpToPx(2), titlePaint);
    }

    /**
     * Decodes a raw resource as RGB_565, which has no alpha channel and uses two bytes per pixel.
     */
    private Bitmap loadRawBitmap(final int rawId) {
        final InputStream inputStream = getResources().openRawResource(rawId);
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(inputStream, null, opt);
    }

    /**
     * Returns the angle in degrees at center between the rays to current and to previous, found by
     * the law of cosines on squared lengths. The sign comes from direction. Example: current at 12
     * o'clock and previous at 3 o'clock give a cross product of +1, so the result is +90.
     */
    public float angleBetween(final Point center, final Point current, final Point previous) {
        final float a = (current.x - center.x) * (current.x - center.x) + (current.y - center.y) * (current.y - center.y);
        final float b = (previous.x - center.x) * (previous.x - center.x) + (previous.y - center.y) * (previous.y - center.y);
        final float c = (current.x - previous.x) * (current.x - previous.x) + (current.y - previous.y) * (current.y - previous.y);

        if (direction == 0) {
            // The z part of the 2-D cross product tells which way the rotation turns. Because it
            // is decided only once per gesture, reversing direction shrinks the angle's size
            // instead of flipping its sign.
            final float offset = (current.x - center.x) * (previous.y - center.y) - (current.y - center.y) * (previous.x - center.x);
            direction = offset > 0 ? 1 : -1;
        }

        // 余弦定理求夹角,先将余弦值限制在[-1, 1]内
        double cosine = (a + b - c) / (2 * Math.sqrt(a) * Math.sqrt(b));
        // Rounding can push the cosine just outside [−1, 1], which would make acos return NaN. A
        // point exactly at the centre makes a or b zero, so the cosine is NaN anyway, and the
        // caller's int cast turns that into 0.
        if (cosine > 1.0) {
            cosine = 1.0;
        } else if (cosine < -1.0) {
            cosine = -1.0;
        }

        double radian = Math.acos(cosine);
        radian = Math.toDegrees(radian);
        return (float) (direction == 1 ? radian : -radian);
    }

    /**
     * Sets up paints and decodes both knob bitmaps from mipmap resources; the draw methods use all
     * of them without null checks.
     */
    public void initPaints() {
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(DimenUtil.dpToPx(1));

        tickPaint.setColor(Color.parseColor("#FFC2C2C2"));

        titlePaint = new Paint();
        titlePaint.setTextSize(DimenUtil.dpToPx(11));
        titlePaint.setColor(Color.parseColor("#FFC2C2C2"));

        numberPaint = new Paint();
        numberPaint.setTextSize(DimenUtil.dpToPx(9));
        numberPaint.setColor(Color.parseColor("#FFC2C2C2"));

        highlightPaint = new Paint();
        highlightPaint.setTextSize(DimenUtil.dpToPx(9));
        highlightPaint.setColor(Color.parseColor("#FF9CCC57"));
        // The shadow layer in the same green gives the selected number its glow.
        highlightPaint.setShadowLayer(12, 0, 0, Color.parseColor("#FF9CCC57"));

        bitmapPaint = new Paint();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        dialBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_knob);
        knobBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_knob1);
    }

    /**
     * The dial and knob go first so the ticks, numbers and label are drawn on top.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        drawRotatingDial(canvas);
        drawNumbers(canvas);
        drawLabel(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view is treated as a square of the smaller side, anchored at the top-left; all
        // drawing and the touch centre use this square.
        final int minWidthHeight = Math.min(h, w);
        viewWidth = viewHeight = minWidthHeight;
        outerRadius = minWidthHeight / 2 - DimenUtil.dpToPx(7);
        innerRadius = outerRadius - DimenUtil.dpToPx(5);
    }

    /**
     * Always returns true so the view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downX = event.getX();
                downY = event.getY();
                // A new gesture starts with no drag offset and an undecided direction.
                dragAngle = 0;
                direction = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                final float moveX = event.getX();
                final float moveY = event.getY();

                // Movement under 10 px on both axes counts as a tap. Beyond that, dragAngle is
                // measured from the down point each time, not added up from move to move.
                if (Math.abs(moveX - downX) > 10 || Math.abs(downY - moveY) > 10) {
                    moved = true;
                    dragAngle = (int) angleBetween(new Point(viewWidth / 2, viewHeight / 2), new Point((int) downX, (int) downY), new Point((int) moveX, (int) moveY));
                    invalidate();
                }
                break;
            // A cancelled drag drops its offset, so the knob goes back to the last settled angle.
            case android.view.MotionEvent.ACTION_CANCEL:
                dragging = false;
                moved = false;
                dragAngle = 0;
                invalidate();
                break;
            case android.view.MotionEvent.ACTION_UP:
                // A drag commits its total rotation, rounded to a detent. Because dragging is now
                // false, the redraw that follows lets setSelectedPos vibrate and notify if the
                // position changed.
                if (dragging && moved) {
                    dragging = false;
                    moved = false;
                    currentAngle = roundToDetent(currentAngle + dragAngle);
                    dragAngle = 0;
                    invalidate();
                } else if (dragging) {
                    dragging = false;
                    moved = false;
                    final Point COP = new Point((int) viewWidth / 2, (int) viewHeight / 2);//圆心坐标
                    final Point SP = new Point((int) viewWidth / 2, (int) viewHeight / 2 - 1);
                    final Point EOP = new Point((int) downX, (int) downY);
                    currentAngle = roundToDetent((int) angleBetween(COP, SP, EOP));
                    Log.e(TAG, "onTouchEvent: lastAngle === " + currentAngle);
                    dragAngle = 0;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Rounds to the nearest detent with boundaries at 25, 70 and 115. Anything below 25, negatives
     * included, gives 0, and anything from 115 up gives 135. Example: 60 gives 45.
     */
    private int roundToDetent(final int value) {
        if (value < 25) {
            return 0;
        } else if (value >= 25 && value < 70) {
            return 45;
        } else if (value >= 70 && value < 115) {
            return 90;
        }
        return 135;
    }

    /**
     * Clamps the angle to [0, 135] and snaps it to 0, 45, 90 or 135 when it is close to one of these values.
     *
     * @param theta angle in degrees
     * @return 0, 45, 90 or 135 if it is close to one of these values; otherwise the clamped angle
     */
    private int snapAngle(final int theta) {
        // Example: 47 snaps to 45, 60 stays 60 so the knob turns freely between detents, and −10
        // clamps to 0.
        int angle = theta < 0 ? 0 : (theta > 135 ? 135 : theta);
        if (angle < 5) {
            return 0;
        }
        if (angle > 40 && angle < 50) {
            return 45;
        }
        if (angle > 85 && angle < 95) {
            return 90;
        }
        if (angle > 130) {
            return 135;
        }
        return angle;
    }

    public void setOnCalibrationListener(final OnCalibrationListener onCalibrationListener) {
        this.calibrationListener = onCalibrationListener;
    }

    /**
     * Setting lastSelectedPos along with selectedPos means the next draw sees no change, so a
     * position set from code neither vibrates nor calls the listener. An index outside 0 to 3
     * leaves the angle unchanged.
     */
    public void setSelected(final int index) {
        selectedPos = index;
        lastSelectedPos = index;

        switch (index) {
            case 0:
                currentAngle = 0;
                break;
            case 1:
                currentAngle = 45;
                break;
            case 2:
                currentAngle = 90;
                break;
            case 3:
                currentAngle = 135;
                break;
            default:
                break;
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public interface OnCalibrationListener {
        void onPositionSelected(int id, int index);
    }

    /**
     * Takes a snapped angle, not an index. Only the four detent angles change selectedPos; any
     * angle in between keeps the previous position.
     */
    void setSelectedPos(int idx) {
        switch (idx) {
            case 0:
                selectedPos = 0;
                break;
            case 45:
                selectedPos = 1;
                break;
            case 90:
                selectedPos = 2;
                break;
            case 135:
                selectedPos = 3;
                break;
            default:
                break;
        }
        // While a drag is in progress, changes are held back; they are reported on the first draw
        // after the finger lifts, followed by a 30 ms vibration.
        if (lastSelectedPos != selectedPos && !dragging) {
            vibrator.vibrate(30);
            lastSelectedPos = selectedPos;
            if (calibrationListener != null) {
                calibrationListener.onPositionSelected(getId(), selectedPos);
            }
        }
    }
}
