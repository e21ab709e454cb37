/*
 * Draws a panel of five vertical gain sliders over a seven-line grid labelled +12dB to -12dB, and
 * turns vertical touches into whole steps from -12 to 12. onMeasure scales every coordinate from a
 * 351-unit-wide design to the measured width and fills the shared rectangle lists, which onDraw
 * only reads. Touch handling moves thumbs within those lists; on release commitProgress turns
 * positions into seekProgress and reports changes, while setSeekProgress goes the other way
 * through updateThumbPositions. Each list holds six slots, and slot 0 is never drawn or pressed;
 * its geometry only fixes where the grid starts and ends.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mackie.onyxgo.R;

import java.util.ArrayList;
import java.util.List;

public class ParamAdjustView  extends View {

    public static final int TYPE_MIC = 0 ;      // MIC 參數
    public static final int TYPE_SPEAKER = 2 ;  // Speaker 參數

    /**
     * Receives the view's own seekProgress array, not a copy, after each committed change; index 0
     * is included but touch never changes it.
     */
    public interface OnSeekProgressListener {
        void onProgressChanged(int[] seekProgress);
    }

    /**
     * TYPE_MIC selects the mic band label strings; any other value, TYPE_SPEAKER included, selects
     * the speaker ones.
     */
    private int paramType = TYPE_MIC ;
    /**
     * -1 marks the view as not yet measured; onMeasure uses it to detect the first layout.
     */
    private float viewWidth = -1 ;
    private float viewHeight = -1 ;

    /**
     * Seven horizontal segments, each stored as startX, startY, endX, endY for Canvas.drawLines.
     */
    private List<float[]> gridLines;
    private float[] topLabelPos, zeroLabelPos, bottomLabelPos;
    /**
     * Five band label anchors, one per drawn slider, indexed in step with the label string arrays.
     */
    private float[][] labelPositions = new float[5][];

    /**
     * Index i of trackRects, thumbRects, thumbPressed and seekProgress all describe the same
     * slider.
     */
    private List<RectF> trackRects;
    private List<RectF> thumbRects;
    /**
     * Each entry is a one-element array so the flag can be changed in place inside the list.
     */
    private List<boolean[]> thumbPressed;

    /**
     * Gain step per slider, from -12 to 12 after a touch; starts at 0 for all six.
     */
    private int [] seekProgress = new int[6];
    private OnSeekProgressListener seekListener;

    private Paint paint;
    /**
     * margin is one design unit in pixels and serves as stroke width and as the overshoot allowed
     * past each track end.
     */
    private float margin, smallTextSize, textSize;


    private Bitmap sliderBitmap;

    private float downX, downY;

    private int[] micBandLabels = new int[] {
            R.string.str_mic_band1_gain, R.string.str_mic_band2_gain
            , R.string.str_mic_band3_gain, R.string.str_mic_band4_gain, R.string.str_mic_band5_gain
    };
    private int[] speakerBandLabels = new int[] {
            R.string.str_spk_band1_gain, R.string.str_spk_band2_gain
            , R.string.str_spk_band3_gain, R.string.str_spk_band4_gain, R.string.str_spk_band5_gain
    };

    
    /**
     * Set once the finger moves 10 px on either axis; a release without it counts as a tap.
     */
    private boolean dragged = false;

    public ParamAdjustView(Context context) {
        super(context);
        initView();
    }

    public ParamAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ParamAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        gridLines = new ArrayList<>();
        // Seven lines give six equal gaps between the +12dB and -12dB levels.
        for (int i = 0; i < 7; i++) {
            float[] points = new float[4];
            gridLines.add(points);
        }
        topLabelPos = new float[2];
        zeroLabelPos = new float[2];
        bottomLabelPos = new float[2];
        labelPositions[0] = new float[2];
        labelPositions[1] = new float[2];
        labelPositions[2] = new float[2];
        labelPositions[3] = new float[2];
        labelPositions[4] = new float[2];

        trackRects = new ArrayList<>();
        thumbRects = new ArrayList<>();
        thumbPressed = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            RectF rectF = new RectF();
            trackRects.add(rectF);
            RectF rectFThumb = new RectF();
            thumbRects.add(rectFThumb);
            boolean[] temp = new boolean[1];
            thumbPressed.add(temp);
        }
        // Decoded once and scaled into each thumb rectangle when drawn.
        sliderBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.slider_bg);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Stroke width of one design unit, used by the grid lines and the track outlines.
        paint.setStrokeWidth(margin);
        paint.setStyle(Paint.Style.FILL);

        // 繪製網格線
        paint.setColor(Color.parseColor("#424D57"));
        for (float[] points : gridLines) {
            canvas.drawLines(points, paint);
        }

        // 繪製滑桿背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#000000"));
        // Starts at 1, so track 0 is never drawn. The corner radius is 30 raw pixels and does not
        // scale with the width.
        for (int i = 1; i < trackRects.size(); i++) {
            canvas.drawRoundRect(trackRects.get(i), 30, 30, paint);
        }

        // 繪製滑桿框
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#484D59"));
        for (int i = 1; i < trackRects.size(); i++) {
            canvas.drawRoundRect(trackRects.get(i), 30, 30, paint);
        }

        // 繪製標籤
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#C2C2C2"));
        paint.setStrokeWidth(margin);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        for (int i = 0; i < labelPositions.length; i++) {
            String bandLabel = "" ;
            if( paramType == TYPE_MIC ) {
                bandLabel = this.getContext().getResources().getString(micBandLabels[i]);
            } else {
                bandLabel = this.getContext().getResources().getString(speakerBandLabels[i]);
            }
            // The y anchor is lowered by a quarter of the font height; the text starts at the x
            // anchor under the paint's default left alignment.
            canvas.drawText(bandLabel, labelPositions[i][0], labelPositions[i][1] + fontHeight/4, paint);
        }

        // 繪製標籤
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#C2C2C2"));
        paint.setStrokeWidth(2);
        paint.setTextSize(smallTextSize);
        fm = paint.getFontMetrics();
        fontHeight = fm.descent - fm.ascent;
        canvas.drawText("+12dB", topLabelPos[0], topLabelPos[1] + fontHeight/2, paint);
        // The 0dB baseline is the midpoint of the top and bottom label y values, 85 at a width of
        // 351.
        canvas.drawText("0dB", zeroLabelPos[0], (topLabelPos[1] + bottomLabelPos[1])/2, paint);
        canvas.drawText("-12dB", bottomLabelPos[0], bottomLabelPos[1] - fontHeight/2, paint);


        // 繪製滑塊
        paint.setColor(Color.parseColor("#FF000000"));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < thumbRects.size(); i++) {
            RectF rectF = thumbRects.get(i);
            // Thumb 0 is skipped, matching the tracks.
            if( i != 0 ) {
                canvas.drawBitmap(sliderBitmap, null, rectF, paint);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Geometry is recomputed whenever the measured size changes. On later changes the thumbs
        // are placed again from seekProgress.
        if( viewWidth != this.getMeasuredWidth() || viewHeight != this.getMeasuredHeight() ) {
            boolean firstLayout = viewWidth == -1 && viewHeight == -1;
            viewWidth = this.getMeasuredWidth();
            viewHeight = this.getMeasuredHeight();

            // 以寬度 351 為基準計算單位大小
            float perPx = viewWidth / 351f;
            // At a measured width of 702, perPx is 2, so margin is 2 px and the text sizes are 20
            // and 24 px.
            margin = 1 * perPx;
            smallTextSize = 10f * perPx;
            textSize = 12f * perPx;

            // Calculate track positions
            for (int i = 0; i < trackRects.size(); i++) {
                RectF rectF = trackRects.get(i);
                // Vertical positions are scaled from the width too, so the measured height does
                // not change the layout. At 351, track 1 spans x 68 to 74 and y 8 to 156.
                rectF.left = viewWidth * (8 + i * 60) / 351f;
                rectF.right = viewWidth * (14 + i * 60) / 351f;

                rectF.top = viewWidth * 8 / 351f;
                rectF.bottom = viewWidth * 156 / 351f;
            }

            // Calculate label positions
            topLabelPos[0] = viewWidth * 26 / 351f;
            topLabelPos[1] = viewWidth * 15 / 351f;
            zeroLabelPos[0] = viewWidth * 32 / 351f;
            zeroLabelPos[1] = viewWidth * 82 / 351f;
            bottomLabelPos[0] = viewWidth * 26 / 351f;
            bottomLabelPos[1] = viewWidth * 155 / 351f;
            labelPositions[0][0] = viewWidth * 58 / 351f;
            labelPositions[1][0] = viewWidth * 118 / 351f;
            labelPositions[2][0] = viewWidth * 177 / 351f;
            labelPositions[3][0] = viewWidth * 234 / 351f;
            labelPositions[4][0] = viewWidth * 294 / 351f;

            labelPositions[0][1] = viewWidth * 175.5f / 351f ;
            labelPositions[1][1] = viewWidth * 175.5f / 351f ;
            labelPositions[2][1] = viewWidth * 175.5f / 351f ;
            labelPositions[3][1] = viewWidth * 175.5f / 351f ;
            labelPositions[4][1] = viewWidth * 175.5f / 351f ;

            // Initialize thumb rectangles
            for (int i = 0; i < thumbRects.size(); i++) {
                RectF thumbRectF = thumbRects.get(i);
                if( i == 0 ) {
                    thumbRectF.left = viewWidth * 12 / 351f;
                    thumbRectF.right = viewWidth * 36 / 351f;

                    // Thumb 0 is 12 units tall; the others are 20.
                    thumbRectF.top = margin + viewWidth * 144 / 351f ;
                    thumbRectF.bottom = margin + viewWidth * 156 / 351f ;

                } else {
                    // At 351, thumb 1 spans x 62 to 82 and starts with its bottom at 157, one unit
                    // below its track, which commitProgress reads as -12.
                    thumbRectF.left = viewWidth * (2 + i * 60) / 351f;
                    thumbRectF.right = viewWidth * (22 + i * 60) / 351f;

                    thumbRectF.top = margin + viewWidth * 136 / 351f ;
                    thumbRectF.bottom = margin + viewWidth * 156 / 351f ;

                }
            }

            // Calculate grid positions
            float topGridLineY = trackRects.get(0).top +
                    (thumbRects.get(0).bottom - thumbRects.get(0).top) / 2f +
                    2*margin ;

            // At 351, thumb 0 is 12 tall and margin is 1, so the grid runs from y 8+6+2 = 16 to
            // 156-6-2 = 148.
            float bottomGridLineY = trackRects.get(0).bottom -
                    (thumbRects.get(0).bottom - thumbRects.get(0).top) / 2f -
                    2*margin;


            for (int i = 0; i < gridLines.size(); i++) {
                float[] points = gridLines.get(i);
                points[0] = viewWidth * 72 / 351f;
                // Gaps are (148-16)/6 = 22 at 351, giving lines at 16, 38, 60, 82, 104, 126 and
                // 148; the middle one meets the centre of a thumb at step 0.
                points[1] = topGridLineY + i * (bottomGridLineY - topGridLineY) / (gridLines.size() - 1);
                points[2] = viewWidth * 315 / 351f;
                points[3] = points[1] ;
            }
            // On the first measure the thumbs keep the bottom position set above, whatever
            // seekProgress holds, until updateThumbPositions runs from a later size change or from
            // setSeekProgress.
            if( !firstLayout ) {
                updateThumbPositions();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A thumb must be hit on the down event; otherwise the return value is false and the
            // view receives no further events of that gesture.
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = event.getX();
                downY = event.getY();
                pressThumbsAt(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                float dy = moveY - downY;
                float dx = event.getX() - downX;

                // Only vertical distance moves thumbs, measured from the down point in raw pixels
                // rather than design units.
                if(Math.abs(dy) >= 10) {
                    dragSelectedThumbs(moveY);
                }
                // Any 10 px movement marks a drag, so a mostly sideways slide releases without
                // jumping the thumb.
                if( Math.abs(dy) >= 10 || Math.abs(dx) >= 10 ) {
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if( !dragged ) {
                    // 單點事件 點到哪就直接移動到該位置
                    centerSelectedThumbs(event.getY());
                }
                // Runs on every release, drag or tap, to turn the final thumb position into a
                // step.
                commitProgress();
                break;
            default:
                break;
        }
        // Pressed flags are cleared only by the next down event, so this stays true through the up
        // event of a gesture that began on a thumb.
        return hasPressedThumb();
    }

    /**
     * Tests slots 1 to 5 and rewrites each flag. The hit box is the thumb's x span widened by
     * margin and the whole track height widened by margin, so a touch anywhere along a slider's
     * column selects it.
     */
    private void pressThumbsAt(float x, float y) {
        for (int i = 1; i < thumbPressed.size(); i++) {
            RectF rectF = thumbRects.get(i);
            float bottom = rectF.bottom;
            float thumbTop = trackRects.get(i).top - margin;
            float thumbBottom = trackRects.get(i).bottom + margin;
            if (rectF.left - margin <= x && rectF.right + margin >= x && thumbTop <= y && thumbBottom >= y) {
                thumbPressed.get(i)[0] = true;
            } else {
                thumbPressed.get(i)[0] = false;
            }
        }
    }

    private boolean hasPressedThumb() {
        boolean pressed = false;
        for (boolean[] strings : thumbPressed) {
            if (strings[0]) {
                pressed = true;
            }
        }
        return pressed;
    }

    /**
     * Centres each pressed thumb on newY, then clamps it to overshoot its track by at most margin
     * at either end. At 351, newY 0 gives top 7 and bottom 27.
     */
    private void dragSelectedThumbs(float newY) {
        for (int i = 0; i < thumbPressed.size(); i++) {
            if (thumbPressed.get(i)[0]) {
                RectF rectF = thumbRects.get(i);
                float thumbHeight = rectF.bottom - rectF.top;
                rectF.top = newY - thumbHeight / 2;
                rectF.bottom = newY + thumbHeight / 2;
                if (rectF.bottom > trackRects.get(i).bottom + margin) {
                    rectF.bottom = trackRects.get(i).bottom + margin;
                    rectF.top = rectF.bottom - thumbHeight;
                } else if (rectF.top < trackRects.get(i).top - margin) {
                    rectF.top = trackRects.get(i).top - margin;
                    rectF.bottom = rectF.top + thumbHeight;
                }
                invalidate();
            }
        }
    }

    /**
     * Same centring and clamp as dragSelectedThumbs, applied once at the tap position.
     */
    private void centerSelectedThumbs(float newY) {
        for (int i = 0; i < thumbPressed.size(); i++) {
            if (thumbPressed.get(i)[0]) {
                RectF rectF = thumbRects.get(i);
                float thumbHeight = rectF.bottom - rectF.top;
                rectF.top = newY - thumbHeight / 2;
                rectF.bottom = newY + thumbHeight / 2;
                if (rectF.bottom > trackRects.get(i).bottom + margin) {
                    rectF.bottom = trackRects.get(i).bottom + margin;
                    rectF.top = rectF.bottom - thumbHeight;
                } else if (rectF.top < trackRects.get(i).top - margin) {
                    rectF.top = trackRects.get(i).top - margin;
                    rectF.bottom = rectF.top + thumbHeight;
                }
                invalidate();
            }
        }
    }

    /**
     * Converts each pressed thumb's bottom edge into a step; the value is only computed and stored
     * when a listener is set.
     */
    private void commitProgress() {
        for (int i = 0; i < thumbPressed.size(); i++) {
            if (thumbPressed.get(i)[0]) {
                RectF rectF = thumbRects.get(i);
                float thumbHeight = rectF.bottom - rectF.top;
                if (seekListener != null) {
                    // scaleHeight is the travel of the thumb's bottom edge, 148 - 20 + 2 = 130 at
                    // 351. thumbY is how far that edge sits above its step-0 position of 92, so
                    // the full travel spans -65 to 65.
                    float scaleHeight =
                            trackRects.get(i).bottom -
                                    trackRects.get(i).top -
                                    thumbHeight +
                                    margin * 2;
                    float thumbY =
                            (trackRects.get(i).bottom +
                                    trackRects.get(i).top +
                                    thumbHeight) / 2 -
                                    rectF.bottom;
                    // 65/130*25 = 12.5 truncates to 12 and -12.5 to -12; a bottom at 57 gives
                    // 35/130*25 = 6.73, so step 6, and a bottom at 127 gives -6.
                    int currentProgress = (int) (thumbY / scaleHeight * 25);
                    // The listener fires only when the step changes, once per changed slider.
                    if( seekProgress[i] != currentProgress ) {
                        seekProgress[i] = currentProgress;
                        seekListener.onProgressChanged(seekProgress);
                    }
                }
            }
        }
    }



    /**
     * Inverse of commitProgress: places every thumb, slot 0 included, from seekProgress; steps
     * beyond 12 either way pin the thumb to that end of its track.
     */
    private void updateThumbPositions() {
        for (int i = 0; i < seekProgress.length; i++) {
            int progress = seekProgress[i];

            RectF rectF = thumbRects.get(i);
            float thumbHeight = rectF.bottom - rectF.top;
            if (progress > 12) {
                rectF.top = trackRects.get(i).top - margin;
                rectF.bottom = rectF.top + thumbHeight;
            } else if (progress < -12) {
                rectF.bottom = trackRects.get(i).bottom + margin;
                rectF.top = rectF.bottom - thumbHeight;
            } else {
                float scaleHeight =
                        trackRects.get(i).bottom -
                                trackRects.get(i).top - thumbHeight + 2 * margin;
                // This is the same scale that commitProgress reads back. At 351 px, progress 12
                // gives a bottom of 92 - 130*12/25 = 29.6, inside the clamp below.
                float thumbY = (trackRects.get(i).bottom +
                        trackRects.get(i).top +
                        thumbHeight) / 2 - scaleHeight * progress / 25;
                rectF.bottom = thumbY;
                rectF.top = rectF.bottom - thumbHeight;
                if (rectF.bottom > trackRects.get(i).bottom + margin) {
                    rectF.bottom = trackRects.get(i).bottom + margin;
                    rectF.top = rectF.bottom - thumbHeight;
                } else if (rectF.top < trackRects.get(i).top - margin) {
                    rectF.top = trackRects.get(i).top - margin;
                    rectF.bottom = rectF.top + thumbHeight;
                }
            }
        }

        // One redraw after all six thumbs are placed.
        invalidate();
    }


    /**
     * Without a listener commitProgress stores nothing, so touches move thumbs while seekProgress
     * keeps its old values.
     */
    public void setOnSeekProgressBar(OnSeekProgressListener listener) {
        this.seekListener = listener;
    }

    /**
     * 設定 Parameter 的類別(反映到UI畫面上)
     * @param paramType
     *              <ul>
     *                 <li>{@link #TYPE_MIC}</li>
     *                 <li>{@link #TYPE_SPEAKER}</li>
     *              </ul>
     */
    public void setParamType( int paramType ) {
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        this.paramType = paramType ;
        this.postInvalidate();
    }

    public void setSeekProgress(int[] progress) {
        // Shorter arrays are ignored; only the first six entries are copied, so later changes to
        // the caller's array do not reach the view.
        if (progress.length < 6) {
            return;
        }
        this.seekProgress[0] = progress[0];
        this.seekProgress[1] = progress[1];
        this.seekProgress[2] = progress[2];
        this.seekProgress[3] = progress[3];
        this.seekProgress[4] = progress[4];
        this.seekProgress[5] = progress[5];
        // The thumbs move 10 ms later on the UI thread, and the listener is not called for these
        // values.
        postDelayed(() -> {
            updateThumbPositions();
        }, 10);

    }
}
