/*
 * Transparent overlay view for camera focus. It draws a focus square, one per lens in dual-camera
 * mode, with an exposure slider beside it, and turns touches into focus lock or unlock, vertical
 * exposure drags and two-finger zoom, reporting values to OnFocusListener. setCameraView must run
 * before any draw or touch, since most paths use mCameraView and cameraEngine without null checks.
 * refreshCameraOptions must also run first, because it fills the zoom and exposure ranges the drag
 * math divides by. drawFocusSquare writes the hit rectangles and slider limits that onTouchEvent
 * reads, so touch handling follows the last draw. hideHandler fires after three seconds, sets the
 * per-lens flags for lenses whose focus completed, and restores the snapshot zoom and exposure.
 */
package com.torbelio.cameraview.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbelio.cameraview.CameraOptions;
import com.torbelio.cameraview.CameraView;
import com.torbelio.cameraview.FocusLockState;
import com.torbelio.cameraview.R;
import com.torbelio.cameraview.engine.DualCameraEngine;
import com.torbelio.cameraview.preview.DualInputTexture;
import com.solvifen.util.DimenUtil;

import java.lang.reflect.Method;

/**
 * 提供相机的聚焦视图
 * 包括：
 * 1. 绘制聚焦框
 * 2. 绘制exposure值
 * 3. 触屏定位
 *    1) 双指捏合缩放
 *    2) 拖动精确调整exposure值
 */
public class FocusLayout extends View {

	/**
	 * touchMode is either 0 (no pinch) or this value while two fingers are down.
	 */
	private static final int TOUCH_MODE_ZOOM = 2;	// 双指触屏焦距缩放模式
	
	public static final String TAG = FocusLayout.class.getSimpleName();
	private static final int MODE_PRIMARY = 1;
	private static final int MSG_HIDE_FOCUS = 1;
	private CameraView mCameraView;

	/**
	 * zoomValue is the zoom at pinch start and zoomTarget the result of the current pinch. maxZoom
	 * stays 0 until refreshCameraOptions sets it to 1, so an earlier pinch always clamps to 0.
	 */
	private float zoomValue = 0f;
	private float zoomSnapshot;// zoom缓存值，用于恢复
	private float zoomTarget = 0f;
	private float minZoom = 0f, maxZoom = 0f;// 变焦最小和最大值，永远是0~1
	
	private float minExposure = 0f, maxExposure = 0f;
	private float exposureSpan = 0f;// min-max差值范围
	/**
	 * minExposureY and maxExposureY are written in drawFocusSquare and bound exposureY while
	 * dragging.
	 */
	private float exposureY = 0f;// exposure图标中心的纵坐标
	private float exposureRange = 0f;// 可调整的总范围
	private float minExposureY;
	private float maxExposureY;
	private float exposureValue;
	private float exposureSnapshot;// exposure缓存值，用于恢复
	private float exposureAnchor;// exposure图标位置锚点，x坐标
	private float exposureBoxLeft, exposureBoxRight, exposureBoxTop, exposureBoxBottom;

	private float dragOffset;// 调整exposure的拖动偏移
	int lastTouchX = 0;// 按下时的x坐标，用于判断是否滑动

	/**
	 * Flag A belongs to lens 0 and flag B to lens 1. In single-camera mode the square is drawn
	 * only while flag A is false. swapFocusPoints exchanges the two flags.
	 */
	private boolean isFocusLockedA = true;
	private boolean isFocusLockedB = true;
	private boolean isVisible;// 显示focus引导界面
	private boolean isHolding;
	private boolean wasTapped;
	private boolean hasMoved = false;
	private boolean isDragging = false;// 是否拖动exposure
	/**
	 * Set by swapFocusPoints and cleared after one draw, so that draw keeps the swapped positions
	 * instead of copying the last touch point.
	 */
	private boolean isExternalFocus;// 是外部传进来的focus位置

	private float iconRadius;// exposure调节范围的半长（48dp）
	private int lineGap;// 中间空隙
	
	private int touchMode = 0;// 0-none 2-multi-zoom
	private float pinchStartDistance;// 起始两点间距离
	private float touchX, touchY;
	// 中心位置，可被外部设置，处理左右镜头对调的情况
	private float focusX = 0f, focusY = 0f;
	private float focusX2 = 0f, focusY2 = 0f;
	/**
	 * Hit rectangles of the drawn squares. They are zeroed in dual mode when a square is not
	 * drawn.
	 */
	private float areaLeft, areaRight, areaTop, areaBottom;
	private float area2Left, area2Right, area2Top, area2Bottom;
	
	private PointF focusPoint = new PointF();

	private Paint strokePaint;// 绘制聚焦框
	private Paint linePaint;
	private Paint iconPaint;
	private Bitmap exposureIcon;
	private Bitmap focusIcon;
	private OnFocusListener focusListener;
	private DualCameraEngine cameraEngine;

	public interface OnFocusListener {
		void onExposureChanged(float value, float[] bounds, PointF[] points);
		void onZoomChanged(float value, PointF[] points);
	}

	public FocusLayout(Context context) {
		this(context ,null);
	}

	public FocusLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FocusLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * 记录滑动零界点
	 * @param event
	 */
	private void recordTouchStart(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		// A drag starts only if the touch-down lands inside the padded exposure icon box from the
		// last draw.
		isDragging = isInsideRect(event, exposureBoxLeft, exposureBoxRight, exposureBoxTop, exposureBoxBottom);
		// The offset keeps the icon at the same distance from the finger as at touch-down, so it
		// does not jump to the finger.
		dragOffset = exposureY - event.getY();
	}

	/**
	 * 拖动调整exposure值
	 * @param event
	 */
	private void dragExposure(MotionEvent event) {
		// Exposure can be dragged only while the current lens's flag is false and the engine
		// reports focus complete.
		if (isDragging && !isAutoLocked() && cameraEngine.isFocusCompleted()) {
			// 实时调整exposure值
					exposureY = event.getY() + dragOffset;
					if (exposureY < minExposureY) {
						exposureY = minExposureY;
					}
					if (exposureY > maxExposureY) {
						exposureY = maxExposureY;
					}
					// 根据range范围比例，确定目标exposure值
					exposureValue = -((exposureY - minExposureY) * exposureSpan / exposureRange + minExposure);
					if (exposureValue > maxExposure) {
						exposureValue = maxExposure;
					}
					if (exposureValue < minExposure) {
						exposureValue = minExposure;
					}
					if (focusListener != null) {
						// The arrays are freshly allocated, so the bounds are all zero and the
						// single point is null.
						focusListener.onExposureChanged(exposureValue, new float[4], new PointF[1]);
					}

			postInvalidate();
		}
	}

	/**
	 * 调整变焦
	 * @param event
	 */
	private void dragZoom(MotionEvent event) {
		if (touchMode == TOUCH_MODE_ZOOM) {
			// 多点触控变焦
			zoomTarget = (pinchDistance(event) - pinchStartDistance) / 15 / 90;
			// The compound assignment adds the pinch-start zoom before the result is clamped to
			// 0..maxZoom.
			if ((zoomTarget += zoomValue) >= maxZoom) {
				zoomTarget = maxZoom;
			} else if (zoomTarget <= 0) {
				zoomTarget = 0f;
			}
			if (focusListener != null) {
				focusListener.onZoomChanged(zoomTarget, new PointF[2]);
			}

			postInvalidate();
		}
	}

	/**
	 * 计算双点触控间距
	 * @param event
	 */
	private float pinchDistance(MotionEvent event) {
		// With fewer than two pointers this returns 0, so pinchStartDistance is 0 if the second
		// finger is missing.
		if (event.getPointerCount() >= 2) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(x * x + y * y);
		}
		return 0;
	}

	/**
	 * 绘制聚焦框，聚焦完成时同时绘制exposure控制
	 * @param canvas
	 */
	private void drawFocusSquare(Canvas canvas, float focusX, float focusY, boolean isFocusLocked) {

		// The square's half side is 32 dp. Each clamp below shifts the square back inside the view
		// without changing its size; for example, focusX 10 with a 96 px half side gives left -86,
		// which moves to 0..192.
		float squareDensity = DimenUtil.dpToPx(32);// 聚焦框半边长
		float touchLeft = focusX - squareDensity, touchRight = focusX + squareDensity, touchTop = focusY - squareDensity, touchBottom = focusY + squareDensity ;
		if (touchLeft < 0) {
			touchLeft = 0;
			touchRight = touchLeft + 2 * squareDensity;
		}
		if (touchRight > getWidth()) {
			touchRight = getWidth();
			touchLeft = touchRight - 2 * squareDensity ;
		}
		if (touchTop < 0) {
			touchTop = 0;
			touchBottom = touchTop + 2 * squareDensity ;
		}
		if (touchBottom > getHeight()) {
			touchBottom = getHeight();
			touchTop = touchBottom - 2 * squareDensity ;
		}
		if(focusIcon==null)focusIcon = BitmapFactory.decodeResource(getResources(), R.drawable.focus_square);
		int width = focusIcon.getWidth();
		int height = focusIcon.getHeight();
		// The center is recomputed from the clamped edges, so the drawn square and its stored hit
		// area match what is visible.
		float centerX = (touchLeft + touchRight) / 2;
		float left = centerX - squareDensity ;
		float right = centerX + squareDensity;
		float centerY = (touchTop + touchBottom) / 2;
		float top = centerY - squareDensity ;
		float bottom = centerY + squareDensity;
		DualCameraEngine engine = cameraEngine;
		CameraView view = mCameraView;

		// In dual mode a point on lens 1 fills the second hit rectangle; every other point fills
		// the first.
		if(view.isDualCamera()&&engine.getLensIndex(new PointF(focusX,focusY))==1) {
			area2Left = left;
			area2Right = right;
			area2Top = top;
			area2Bottom = bottom;

		}else {
			areaLeft = left;
			areaRight = right;
			areaTop = top;
			areaBottom = bottom;
		}
		/**进行中聚焦引导框*/
		if (!isFocusLocked) {
			// The square is tinted red while this lens's focus is not complete and drawn in plain
			// white once it is.
			strokePaint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
		} else {
			strokePaint.setColorFilter(null);
		}

		Rect rect1 = new Rect((int) left, (int) top, (int) right, (int) bottom);
		canvas.drawBitmap(focusIcon, null, rect1, strokePaint);
		
		// The exposure slider appears only when focus has completed, so the slider limits and icon
		// box keep their old values until then.
		if (!isFocusLocked) {
			return;
		}
		// 聚焦完成后绘制exposure控制圈
		if(exposureIcon==null)exposureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_btn_exposure);
		
		/** 3)exposure */
		exposureRange = 2 * iconRadius;
		// 1. exposure预览圆圈
		exposureAnchor = touchRight + DimenUtil.dpToPx(5);
		// The icon goes 5 dp to the right of the square and flips to the left side if it would run
		// past the view's right edge.
		if (exposureAnchor + exposureIcon.getWidth() > getWidth()) {
			exposureAnchor = touchLeft - DimenUtil.dpToPx(5) - exposureIcon.getWidth();
		}
		// Inverse of the drag mapping: with span 4 and iconRadius 144 px, exposure 1 puts the icon
		// center 1/4*2*144 = 72 px above focusY.
		exposureY = focusY - exposureValue / (maxExposure - minExposure) * 2 * iconRadius;
		float exposureLeft = exposureAnchor;
		float exposureTop = exposureY - exposureIcon.getHeight() / 2;
		float exposureRight = exposureLeft + exposureIcon.getWidth();
		float exposureBottom = exposureTop + exposureIcon.getHeight();
		// The touch box is 6 dp larger than the icon on every side, which makes the drag start
		// easier to hit.
		exposureBoxLeft = exposureLeft - DimenUtil.dpToPx(6);
		exposureBoxTop = exposureTop - DimenUtil.dpToPx(6);
		exposureBoxRight = exposureRight  + DimenUtil.dpToPx(6);
		exposureBoxBottom = exposureBottom  + DimenUtil.dpToPx(6);

		// 计算两边线段
		float baseX = exposureAnchor + exposureIcon.getWidth() / 2f - DimenUtil.dpToPx(1);
		float upY1 = exposureTop - lineGap;
		float upY2 = focusY - iconRadius;// 外框
		// The slider limits are stored from the same focusY here, so dragExposure clamps to
		// exactly the drawn track.
		minExposureY = upY2;
		float downY1 = exposureTop + exposureIcon.getHeight() + DimenUtil.dpToPx(2);
		float downY2 = focusY + iconRadius;// 外框
		maxExposureY = downY2;
		float aY = upY1;
		float bY = downY1;
		// When the icon comes within lineGap of a track end, that segment's start is set to the
		// end itself and the segment draws with zero length.
		if (exposureTop <= upY2 + lineGap) {
			aY = upY2;
		}
		if (exposureTop + exposureIcon.getHeight() + lineGap >= downY2) {
			bY = downY2;
		}
		canvas.drawLine(baseX, aY, baseX, upY2, linePaint);
		canvas.drawLine(baseX, bY, baseX, downY2, linePaint);

		canvas.drawBitmap(exposureIcon, exposureLeft, exposureTop, iconPaint);
	
	}

	/**
	 * All three paints share the white anti-aliased base. The focus square's paint then switches
	 * to stroke style with round caps.
	 */
	private void initPaints() {
		strokePaint = new Paint();
		configurePaint(strokePaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		linePaint = new Paint();
		configurePaint(linePaint);
		
		iconPaint = new Paint();
		configurePaint(iconPaint);
	}

	private void configurePaint(Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4.0F);// 设置线宽
	}

	/**
	 * Picks the flag of the lens now in use; outside dual mode this is always flag A.
	 */
	private boolean isAutoLocked() {
		CameraView view = mCameraView;
		DualCameraEngine engine = cameraEngine;
		if(view.isDualCamera() && engine.getCurrentLensIndex()==1) {
			return isFocusLockedB;
		}else {
			return isFocusLockedA;
		}

	}

	/**
	 * 是否在当前焦点范围内点击
	 * @return
	 */
	private synchronized boolean isInsideFocusArea(MotionEvent evt) {
		float x = evt.getX();
		float y = evt.getY();
		// Lens 1 is tested against the second rectangle, any other index against the first. Both
		// rectangles can hold zeros after onDraw.
		int index = cameraEngine.getCurrentLensIndex();
		if(index==1) {
			if(x < area2Left || x > area2Right || y < area2Top || y > area2Bottom) {
				return false;
			}
		}else {
			if(x < areaLeft || x > areaRight || y < areaTop || y > areaBottom) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 是否在指定范围内触控
	 * @return
	 */
	private synchronized boolean isInsideRect(MotionEvent evt, float left, float right, float top, float bottom) {
		float x = evt.getX();
		float y = evt.getY();
		// The edges are inclusive, so a touch exactly on the border counts as inside.
		if (x < left || x > right || y < top || y > bottom) {
			return false;
		}
		return true;
	}

	/* ********************************************************** Locked Mode ********************************************************** */
	private void setLocked(boolean lock, boolean allLens) {
		// allLens sets both lenses' flags at once; otherwise only the current lens's flag changes,
		// using the same lens choice as isAutoLocked.
		if(allLens) {
			isFocusLockedA = lock;
			isFocusLockedB = lock;
		}else {
			CameraView view = mCameraView;
			DualCameraEngine engine = cameraEngine;
			if(view.isDualCamera()&&engine.getCurrentLensIndex()==1) {
				isFocusLockedB = lock;
			}else {
				isFocusLockedA = lock;
			}
		}
	}

	protected void unlockFocus(int index) {
		// Index 1 sets flag B and any other index sets flag A, always to true.
		if (index == 1) {
			isFocusLockedB = true;
		} else {
			isFocusLockedA = true;
		}
	}

	/* ********************************************************** Draw & Touch ********************************************************** */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a tap without movement sets isVisible; a second finger clears it.
		if (!isVisible) {
			return;
		}
		// While the current lens's focus has completed, its stored point follows the last touch.
		// This is skipped during exposure drags and on the draw right after a swap.
		if (!isDragging&&!isExternalFocus) {
			if(cameraEngine.isLensFocusCompleted(cameraEngine.getCurrentLensIndex())) {
				if(mCameraView.isDualCamera()&&cameraEngine.getCurrentLensIndex()==1) {
					focusX2 = touchX;
					focusY2 = touchY;
				}else {
					focusX = touchX;
					focusY = touchY;
				}
			}
		}
		// 绘制聚焦框
		if(mCameraView.isDualCamera()) {
				// In dual mode, lens 0's square is drawn when its point is set and either its flag
				// is false while lens 0 is current, or its lens has not finished focusing.
				// Otherwise its hit area is zeroed so taps no longer hit it.
				if ((focusX != 0 || focusY != 0) && ((!isFocusLockedA && cameraEngine.getCurrentLensIndex() == 0)
						|| !cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX, focusY))))) {
					drawFocusSquare(canvas, focusX, focusY, cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX, focusY))));
				} else {
					areaLeft = areaRight = areaTop = areaBottom = 0;
				}
				// The same rule applies to the second point with flag B and lens 1.
				if ((focusX2 != 0 || focusY2 != 0) && ((!isFocusLockedB && cameraEngine.getCurrentLensIndex() == 1)
						|| !cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX2, focusY2))))) {
					drawFocusSquare(canvas, focusX2, focusY2, cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX2, focusY2))));
				} else {
					area2Left = area2Right = area2Top = area2Bottom = 0;
				}
			
		}else {
			if (!isAutoLocked()) {
				drawFocusSquare(canvas, focusX, focusY, cameraEngine.isFocusCompleted());
			}
		}
		// The external-focus flag is consumed by exactly one draw.
		if (isExternalFocus) {
			isExternalFocus = false;
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// A tap inside a completed, unlocked square locks focus and exposure. A tap inside a
			// square that is still focusing unlocks it and sets its flag. A tap outside while
			// focusing only records the point. Returning false skips the rest of the gesture.
			case MotionEvent.ACTION_DOWN: {
				mCameraView.setTouchPoint(new PointF(event.getX(), event.getY()));
				// exposureValue is refreshed from the camera view so the slider starts from the
				// current correction.
				exposureValue = mCameraView.getExposureCorrection();
				if(!isAutoLocked() && cameraEngine.isFocusCompleted() && isInsideFocusArea(event)) {
					if(cameraEngine.getCurrentLensIndex()==1)FocusLockState.get(mCameraView.getContext()).lockVice();
					if(cameraEngine.getCurrentLensIndex()==0)FocusLockState.get(mCameraView.getContext()).lockMain();
					cameraEngine.lockFocus();
					cameraEngine.lockExposure();
					if (focusListener != null) {
						focusListener.onExposureChanged(exposureValue, new float[4], new PointF[1]);
					}
					postInvalidate();
					// The reflective call is wrapped in a catch-all; any exception is printed and
					// the lock still completes.
					try {
						Class<?> clazz = Class.forName("com.torbelio.library.utils.h");
						Method m = clazz.getMethod("numStatistics", Context.class,String.class);
						m.invoke(clazz.newInstance(), mCameraView.getContext(),"event_record_lock_focus");
					}catch(Exception e) {
						e.printStackTrace();
					}
					touchX = event.getX();
					touchY = event.getY();
					return false;
				} else if(!isAutoLocked() && !cameraEngine.isFocusCompleted() && isInsideFocusArea(event)) {
					if(cameraEngine.getCurrentLensIndex()==1)FocusLockState.get(mCameraView.getContext()).unlockVice();
					if(cameraEngine.getCurrentLensIndex()==0)FocusLockState.get(mCameraView.getContext()).unlockMain();
					setLocked(true, false);
					cameraEngine.unlockFocus();
					cameraEngine.unlockExposure();
				}else if(!isAutoLocked() && !cameraEngine.isFocusCompleted()){
					touchX = event.getX();
					touchY = event.getY();
					return false;
				}
				// lastTouchX is the baseline for the 10 px movement test in ACTION_MOVE.
				lastTouchX = Float.valueOf(event.getX()).intValue();
				hasMoved = false;
				// 以防误拖动，设定拖动起始点
				recordTouchStart(event);
				
				return true;
			}

			case MotionEvent.ACTION_UP: {
				if (!isAutoLocked()&&!cameraEngine.isFocusCompleted()) {
					return false;
				}
				// A tap without movement shows the square, clears the current lens's flag and
				// restarts the three-second hide timer.
				if (!hasMoved) {
					isVisible = true;
					isHolding = false;
					setLocked(false, false);

					// Pending hide messages are removed before a new one is sent, so only one
					// delayed hide is queued at a time.
					hideHandler.removeMessages(MSG_HIDE_FOCUS);
					postInvalidate();
					hideHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 3000);
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				// Only horizontal travel of 10 px or more counts as movement; vertical exposure
				// drags still allow a tap on release.
				if (Math.abs(event.getX() - lastTouchX) >= 10) {
					hasMoved = true;
				}
				// 双指触摸zoom
				dragZoom(event);
				// dragExposure does nothing unless recordTouchStart started a drag on the icon.
				dragExposure(event);// 调整Exposure值
				// Each drag step pushes the hide timer back three seconds, so the slider stays
				// visible while in use.
				if (isDragging) {
					hideHandler.removeMessages(MSG_HIDE_FOCUS);
					hideHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 3000);
				}
				return true;
			}

			// 双指触屏模式
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN: {
				// A second finger hides the square and switches to zoom mode. It captures the
				// current zoom and finger distance as the base for dragZoom.
				mCameraView.setTouchPoint(new PointF(event.getX(), event.getY()));
				setLocked(true, false);
				isVisible = false;
				touchMode = TOUCH_MODE_ZOOM;
				isHolding = true;
				zoomValue = mCameraView.getZoom();
				pinchStartDistance = pinchDistance(event);
				hideHandler.removeMessages(MSG_HIDE_FOCUS);
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP: {
				// The pinch result becomes the base for the next pinch.
				zoomValue = zoomTarget;
				if(wasTapped) isVisible = false;
				wasTapped = false; 
				touchMode = 0;// 重置触控模式
				hideHandler.removeMessages(MSG_HIDE_FOCUS);
				hideHandler.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 3000);
				return true;
			}

			default:
				return true;
		}
	}

	/** ********************* Basic Info ********************* */
	public void refreshCameraOptions() {
		CameraView view = mCameraView;
		// Without a camera view or options nothing changes and the ranges keep their previous
		// values.
		if(view==null) {return;}
		CameraOptions options = view.getCameraOptions();
		if(options==null) {return;}
		// Zoom is always treated as 0..1. The snapshots taken here are what hideHandler restores.
		minZoom = 0f; 
		maxZoom = 1f;
		zoomSnapshot = zoomValue = mCameraView.getZoom();
		iconRadius = DimenUtil.dpToPx(48);
		lineGap = DimenUtil.dpToPx(3);

		minExposure = options.getMinExposureCorrection();
		maxExposure = options.getMaxExposureCorrection();
		exposureSnapshot = exposureValue = mCameraView.getExposureCorrection();
		exposureSpan = maxExposure - minExposure;
	}
	/**
	 * 绑定对应相机控件
	 * @param view
	 */
	public void setCameraView(CameraView view) {
		mCameraView = view;
		// The cast requires the view's engine to be a DualCameraEngine; any other engine throws
		// ClassCastException here.
		cameraEngine = (DualCameraEngine) mCameraView.getCameraEngine();
	}
	/**
	 * 设置事件监听
	 * @param listener
	 */
	public void setOnFocusListener(OnFocusListener listener) {
		focusListener = listener;
	}

	/**
	 * 按比例放大缩小坐标
	 * @param direction
	 * @param rate
	 */
	public void scaleFocus(int direction, float rate) {
		// Direction 2 scales both x coordinates and any other value scales both y coordinates; for
		// example, rate 0.5 moves focusX 800 to 400.
		if(direction==2) {
			focusX*=rate;
			focusX2*=rate;
		}else {
			focusY*=rate;
			focusY2*=rate;
		}
		// In dual mode both lenses are unlocked and metering restarts at each scaled point, using
		// the exposure correction range as bounds.
		if(mCameraView.isDualCamera()) {
			cameraEngine.unlockFocus();
			cameraEngine.unlockExposure();
			if(mCameraView.getCameraOptions()!=null) {
				float[] values = new float[2];
				values[0] = mCameraView.getCameraOptions().getMinExposureCorrection();
				values[1] = mCameraView.getCameraOptions().getMaxExposureCorrection();
				int indexMain = cameraEngine.getLensCameraIndex(0);
				cameraEngine.startMetering(indexMain,values,new PointF[] {new PointF(focusX, focusY)},false,cameraEngine.getLensIndex(new PointF(focusX, focusY)));
				int indexVice = cameraEngine.getLensCameraIndex(1);
				cameraEngine.startMetering(indexVice,values,new PointF[] {new PointF(focusX2, focusY2)},false,cameraEngine.getLensIndex(new PointF(focusX2, focusY2)));
				
			}
		}
	}
	/**
	 * 重置对焦状态和位置
	 */
	public void resetFocus() {
		// The engine is fetched lazily when setCameraView has not set it, but mCameraView must
		// already be set.
		if(cameraEngine==null) cameraEngine = (DualCameraEngine)mCameraView.getCameraEngine();
		cameraEngine.resetMetering();
		FocusLockState.get(mCameraView.getContext()).unlockMain();
		FocusLockState.get(mCameraView.getContext()).unlockVice();
		// 清除所有焦点属性值
		setLocked(true, true);
		// Zero coordinates mark "no point"; dual-mode onDraw skips a square whose point is (0,0).
		focusX2 = focusY2 = focusX = focusY = 0f;
		postInvalidate();
	}

	/**
	 * 交换两个镜头的对焦点位置
	 * @param position
	 * @param exMove
	 */
	public void swapFocusPoints(int position, boolean exMove) {
		hideHandler.removeMessages(MSG_HIDE_FOCUS);
		// Flags for lenses whose focus has completed are set before the swap, so the swapped flags
		// carry that state.
		if(cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX, focusY))))
			isFocusLockedA = true;
		if(cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX2, focusY2))))
			isFocusLockedB = true;
		isExternalFocus = exMove;
		// Without exMove only the flags above change and isExternalFocus becomes false.
		if(exMove) {
			// 以layout长宽一半距离为基准，进行焦点翻转
			float halfWidth = getWidth()/2.0f;
			float halfHeight = getHeight()/2.0f;
			float validFocusX = focusX;
			float validFocusY = focusY;
			if (mCameraView.getDualInputTextureMode() == DualInputTexture.Mode.PIP_MODE) {
				// pip mode，小窗占1/3
				float pipLeft = getWidth()-getWidth()/3.0f-getWidth()*0.02f;
				float pipTop = getHeight()-getHeight()/3.0f-getWidth()*0.02f;
				// 小窗坐标放大到全屏
				float tempX = (focusX2-pipLeft)*3;
				float tempY = (focusY2-pipTop)*3;
				// 全屏坐标缩小到小窗
				focusX2 = focusX/3+pipLeft;
				focusY2 = focusY/3+pipTop;
				focusX = tempX;
				focusY = tempY;
				// 落入小窗区域时移到小窗左侧
				if(tempX>pipLeft&&tempY>pipTop) {
					if(exposureIcon==null)exposureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_btn_exposure);
					focusX = pipLeft-DimenUtil.dpToPx(32)-exposureIcon.getWidth();
				}
			}
			else if (position == 2) {
				float tempX2 = focusX2;
				// 反转左右的位置
				focusX = tempX2 > halfWidth ? tempX2-halfWidth : tempX2+halfWidth;
				focusY = focusY2;
				focusX2 = validFocusX > halfWidth ? validFocusX-halfWidth : validFocusX+halfWidth;
				focusY2 = validFocusY;
			}else {
				focusX = focusX2;
				float tempY2 = focusY2;
				// 反转上下的位置
				focusY = tempY2 > halfHeight ? tempY2-halfHeight : tempY2+halfHeight;
				focusX2 = validFocusX;
				focusY2 = validFocusY > halfHeight ? validFocusY-halfHeight : validFocusY+halfHeight;
			}

			{// 双镜头下的对焦状态交换
				// The focus flags swap with the positions, so each square keeps its drawn state.
				boolean temp = isFocusLockedA;
				isFocusLockedA = isFocusLockedB;
				isFocusLockedB = temp;
			}
			postInvalidate();
		}
	}
	
	
	/**
	 * 超时隐藏对焦框，恢复缓存的zoom和exposure值
	 */
	@SuppressLint("HandlerLeak")
	private final Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_HIDE_FOCUS: {
					if(mCameraView.isDualCamera()) {
						// In dual mode each lens is checked at its own point. A lens that has
						// finished focusing gets its flag set to true, which hides its square on
						// the next draw.
						if(cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX, focusY)))) {
							unlockFocus(0);
						}

						if(cameraEngine.isLensFocusCompleted(cameraEngine.getLensIndex(new PointF(focusX2, focusY2)))) {
							unlockFocus(1);
						}
					}else {
						if(cameraEngine.isFocusCompleted()) {
							unlockFocus(0);
						}
					}
					// Zoom and exposure go back to the snapshots from refreshCameraOptions.
					zoomValue = zoomSnapshot;
					exposureValue = exposureSnapshot;
					
					postInvalidate();
				}
					break;
				default:
					break;
			}
		}
	};
}
