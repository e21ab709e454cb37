/*
 * Overlay view that draws a camera composition grid of matching horizontal and vertical lines.
 * getLineCount gives the number of lines for the current Grid mode, and getLinePosition gives each
 * line's position as a fraction of the view size. onDraw translates the canvas so that two thin
 * ColorDrawables, sized once in onLayout, are reused for every line. After each draw, an optional
 * listener receives the number of lines drawn.
 */
package com.torbelio.cameraview.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.torbelio.cameraview.controls.Grid;

public class GridLinesLayout extends View {
    /**
     * White at alpha 160 of 255, so the lines are partly transparent.
     */
    public final static int DEFAULT_GRID_COLOR = Color.argb(160, 255, 255, 255);

    interface OnGridDrawListener {
        void onGridDrawn(int numLines);
    }

    /**
     * The phi mode places its two lines at 0.618 and at 1 - 0.618 = 0.382 of the size.
     */
    private static final float PHI_RATIO = 0.618034F;
    private final float lineThickness;
    private int gridColor = DEFAULT_GRID_COLOR;
    private @NonNull
    Grid gridMode;
    private ColorDrawable horizontalLine = new ColorDrawable(gridColor);
    private ColorDrawable verticalLine = new ColorDrawable(gridColor);

    @VisibleForTesting
    OnGridDrawListener gridListener;

    public GridLinesLayout(@NonNull Context context) {
        this(context, null);
    }

    public GridLinesLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The line thickness is 0.9 dp converted to pixels for the current display.
        lineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.9f, context.getResources().getDisplayMetrics());
    }

    private float getLinePosition(int i) {
        int numLines = getLineCount();
        if (gridMode == Grid.DRAW_PHI) {
            // Index 1 gets 0.382 and index 0 gets 0.618, so phi mode draws the same two positions
            // in each direction.
            if (i == 1) return 0.38196602F;
            else return PHI_RATIO;
        } else {
            // Lines are spaced evenly; for example, 4x4 has 3 lines at 1/4, 2/4 and 3/4.
            return 1.0f / (float) (numLines + 1) * (float) (i + 1);
        }
    }

    private int getLineCount() {
        switch (gridMode) {
            case DRAW_3X3:
                return 2;
            case DRAW_4X4:
                return 3;
            case DRAW_PHI:
                return 2;
        }
        // Any mode not listed gives 0 lines, so onDraw draws nothing but still notifies the
        // listener.
        return 0;
    }

    public int getGridColor() {
        return gridColor;
    }

    @NonNull
    public Grid getGridMode() {
        return gridMode;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int numLines = getLineCount();
        for (int i = 0; i < numLines; i++) {
            float position = getLinePosition(i);
            // Each translate is undone right after drawing, so both drawables keep their fixed
            // bounds at the origin.
            canvas.translate(0, getHeight() * position);
            horizontalLine.draw(canvas);
            canvas.translate(0, getHeight() * -position);

            canvas.translate(position * getWidth(), 0);
            verticalLine.draw(canvas);
            canvas.translate(position * -getWidth(), 0);
        }
        if (gridListener != null) {
            gridListener.onGridDrawn(numLines);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The horizontal line is lineThickness tall and the vertical line lineThickness wide; each
        // spans the view's full length in its direction.
        horizontalLine.setBounds(left, 0, right, (int) lineThickness);
        verticalLine.setBounds(0, top, (int) lineThickness, bottom);
    }

    //region Setters
    public void setGridColor(@ColorInt int color) {
        gridColor = color;
        // Both drawables are recolored together, and postInvalidate allows the call from any
        // thread.
        horizontalLine.setColor(color);
        verticalLine.setColor(color);
        postInvalidate();
    }

    public void setGridMode(@NonNull Grid gridMode) {
        this.gridMode = gridMode;
        postInvalidate();
    }
    //endregion
}
