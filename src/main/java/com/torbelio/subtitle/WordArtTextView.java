/*
 * Draws text with an outline by keeping a second, stroke-painted TextView behind itself. Each
 * constructor builds the shadow view with the same arguments, and the overrides copy text, layout
 * params, measurement and bounds onto it so both stay aligned. onDraw paints the shadow first and
 * the normal text on top.
 */
package com.torbelio.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mackie.onyxgo.R;

@SuppressLint("AppCompatCustomView")
public class WordArtTextView extends TextView {

    private TextView shadowView = null;

    public WordArtTextView(Context context) {
        super(context);
        shadowView = new TextView(context);
        initShadow();
    }

    public WordArtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attributes, so the outline copy starts with identical text size,
        // font and padding.
        shadowView = new TextView(context, attrs);
        initShadow();
    }

    public WordArtTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowView = new TextView(context, attrs, defStyle);
        initShadow();
    }

    public void initShadow() {
        // A one-pixel stroke turns the shadow's glyphs into outlines; gravity is copied only here,
        // so later setGravity calls are not mirrored.
        TextPaint paint = this.shadowView.getPaint();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // 阴影颜色
        this.shadowView.setTextColor(this.getResources().getColor(R.color.color_font_black_dark));
        this.shadowView.setGravity(this.getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the regular text covers its inside.
        this.shadowView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.shadowView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = this.shadowView.getText();
        // The text is synced here rather than in setText, and postInvalidate forces a redraw so
        // the outline matches the new text.
        if (text == null || !text.equals(this.getText())) {
            this.shadowView.setText(getText());
            this.postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The shadow is measured with the same specs so its size matches this view's.
        this.shadowView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        this.shadowView.setLayoutParams(params);
    }

}
