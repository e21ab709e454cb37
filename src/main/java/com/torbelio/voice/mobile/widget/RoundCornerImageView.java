/*
 * Renders the image view into an offscreen bitmap, clears the four corners outside quarter-circle
 * arcs, then copies the bitmap to the real canvas, so the rounding also cuts the background. Each
 * corner helper builds a closed path from the corner point along two edges and back around the
 * arc, and fills it with a paint that erases. The radii start at 3, are scaled by screen density
 * in init, and are read on every draw.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    /**
     * After init these hold pixels: on a density 2.0 screen, 3 becomes 6.
     */
    private int radiusX = 3;
    private int radiusY = 3;
    private Paint clearPaint;
    private Paint drawPaint;

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        // The arc box is the 2r square in the corner; starting at 90 degrees (its bottom point)
        // and sweeping 90 reaches its left point, where the path began, so only the area outside
        // the curve is enclosed.
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0 + radiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, clearPaint);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        radiusX = (int) (radiusX * density);
        radiusY = (int) (radiusY * density);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setAntiAlias(true);
        // SRC_OUT keeps the source only where the destination is empty; with a fully transparent
        // source the result is transparent wherever the path covers, which erases those bitmap
        // pixels.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        drawPaint = new Paint();
        // A null transfer mode means plain source-over when the finished bitmap is copied.
        drawPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh ARGB_8888 bitmap is made each draw so the corners have an alpha channel to
        // clear; createBitmap needs a width and height above zero.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The whole view, background included, goes into the bitmap first, so the corner clearing
        // affects everything the view paints.
        super.draw(bitmapCanvas);
        drawTopLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0f, 0f, drawPaint);
        bitmap.recycle();
    }

    public RoundCornerImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The value is used as pixels with no density scaling, and no redraw is requested here.
     */
    public void setRound(int round) {
        radiusX = round;
        radiusY = round;
    }
}
