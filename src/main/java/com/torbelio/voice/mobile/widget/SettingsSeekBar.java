/*
 * A seek bar that draws a text label above or below its track, sliding with the thumb. With a
 * maximum of 100 the label is the number; otherwise progress 0 to 3 maps to named levels. The
 * constructor reads color, label height, text size and position from styled attributes and pads
 * the view to make room for the thumb and label. Touches near the right edge snap the progress to
 * the maximum.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mackie.onyxgo.R;

public class SettingsSeekBar extends AppCompatSeekBar {
    private Paint textPaint;

    private int textColor;

    private float textSize;
    private float textY;
    /**
     * Height reserved for the label; also the box textY centers the text in.
     */
    private float labelHeight;

    private float textWidth;

    private String text;

    /**
     * POSITION_TOP, POSITION_BOTTOM, or 0 when the attribute is absent, which takes the bottom
     * padding branch but draws with no offset.
     */
    private int textPosition;

    private static final int POSITION_TOP = 1;
    private static final int POSITION_BOTTOM = 2;

    private boolean textVisible = true;

    public SettingsSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Names for the four-step scale used when the maximum is not 100; any other progress gives an
     * empty label.
     */
    private String textForProgress(int progress) {
        switch (progress) {
            case 0:
                return getResources().getString(R.string.str_ans_close);
            case 1:
                return getResources().getString(R.string.str_ans_low);
            case 2:
                return getResources().getString(R.string.str_middle);
            case 3:
                return getResources().getString(R.string.str_ans_high);
            default:
                return "";
        }
    }

    /**
     * Besides placement this also picks the label text. textY is the baseline that centers the
     * text in labelHeight: with labelHeight 40, ascent -28 and descent 8, it is 20 - 8 + 18 = 30.
     */
    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        if (textVisible) {
            if (getMax() == 100) {
                text = getProgress() + "";
            } else {
                text = textForProgress(getProgress());
            }
        } else {
            text = "";
        }
        textWidth = textPaint.measureText(text);
        textY = labelHeight / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();
        float textX;
        Rect bounds = this.getProgressDrawable().getBounds();
        // Slides the label from left-aligned at zero to right-aligned at the maximum: track width
        // 300, progress 50 of 100 and text 20 px wide give 150 - 10 = 140.
        textX = bounds.width() * getProgress() / getMax() - textWidth * getProgress() / getMax();
        float offset = 0;
        if (textPosition == POSITION_BOTTOM) {
            offset = labelHeight + 10;
        }
        // The baseline is textY plus the position offset, raised by 10 px and lowered by 8 percent
        // of labelHeight.
        float labelY = (float) (textY + offset + labelHeight * 0.16 / 2 - 10);

        //解决最大值before，文字越界问题
        if (textX + textWidth > bounds.width()) {
            textX = bounds.width() - textWidth;
        }
        canvas.drawText(text, textX, labelY, textPaint);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes set in the layout are listed, so the getter defaults apply only to
        // present attributes and unset fields stay zero (a transparent text color, zero text
        // size). The case labels are raw indices into the MSeekBar styleable array, so they depend
        // on its attribute order.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.solvifen.audiowow.R.styleable.MSeekBar, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    textColor = typedArray.getColor(attr, Color.WHITE);
                    break;
                case 4:
                    // Replaced by a measured width on every draw.
                    textWidth = typedArray.getDimension(attr, 20);
                    break;
                case 1:
                    labelHeight = typedArray.getDimension(attr, 20);
                    break;
                case 3:
                    textSize = typedArray.getDimension(attr, 15);
                    break;
                case 2:
                    textPosition = typedArray.getInt(attr, POSITION_TOP);
                    break;
            }
        }
        typedArray.recycle();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        if (textPosition == POSITION_TOP) {
            // Half the thumb width on each side keeps the thumb inside the view at both ends, and
            // ceil(labelHeight) + 5 px on the label side makes room for the text.
            setPadding(getThumb().getBounds().width() / 2,(int) Math.ceil(labelHeight) + 5, getThumb().getBounds().width() / 2, 0);
        } else {
            setPadding(getThumb().getBounds().width() / 2, 0, getThumb().getBounds().width() / 2,(int) Math.ceil(labelHeight) + 5);
        }
        setThumbOffset(getThumb().getBounds().width() / 2);
    }

    /**
     * Hiding the text keeps the padding reserved for the label.
     */
    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press near the right edge snaps to the maximum before the base class handles the same
        // event: in a 600 px view the threshold is x 594 with a maximum of 100, otherwise x 500,
        // the last sixth.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                int priority = getMax();
                if (priority == 100){
                    if (downX >= getWidth() * 99 / 100) {
                        setProgress(100);
                    }
                }else {
                    if (downX >= getWidth() * 5 / 6) {
                        setProgress(getMax());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                // On lift a maximum of 100 tests the progress, so 99 becomes 100; other maxima
                // test the lift position against the last sixth again.
                if (getMax() == 100){
                    if (getProgress()>= 99) {
                        setProgress(100);
                    }
                }else {
                    if (upX >= getWidth() * 5 / 6) {
                        setProgress(getMax());
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
