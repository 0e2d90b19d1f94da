/*
 * Shows the drawable through a matrix built from two parts: baseMatrix fits the whole image
 * centred, and zoomMatrix holds the user's zoom and pan. apply joins them into drawMatrix and
 * shifts the result so a larger image leaves no empty edge and a smaller one stays centred.
 * Pinching, dragging and double tapping all change zoomMatrix and call apply, and zoom keeps the
 * total factor between 1 and 4. A new drawable or a size change calls reset.
 */
package com.galrotro.happy_freight_good.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：先按比例居中显示整张图，双指缩放（1 到 4 倍），双击在 1 倍和 2 倍间切换，放大后可拖动
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** 整张图居中显示时的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 在 baseMatrix 之上的缩放和平移 */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private float zoom = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is needed for setImageMatrix to be used when drawing.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x the image fits the view, so dragging has nothing to pan.
				if (zoom > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f) {
					// Multiplying by 1/zoom goes back exactly to 1x; from 3x the factor is 1/3.
					zoomBy(1f / zoom, e.getX(), e.getY());
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** 回到整张图居中显示 */
	private void reset() {
		Drawable d = getDrawable();
		// 父类构造期间也会调用 setImageDrawable，这时矩阵还没建好
		if (zoomMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// A 1000x500 image in a 500x500 view is scaled by 0.5 to 500x250 and placed 125 px from
		// the top.
		baseMatrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoomMatrix.reset();
		zoom = 1f;
		apply();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The target is clamped and the factor recomputed, so the matrix matches zoom. From 3.5
		// with factor 1.5, 5.25 is clamped to 4 and the applied factor becomes 4/3.5, about 1.14.
		float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
		factor = target / zoom;
		zoom = target;
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/** 限制平移：图比视图大时不留空边，比视图小时居中 */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// An axis that fits the view is centred. Otherwise a gap on the left or right is closed by
		// shifting the image up to that edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		// The shift is also written into zoomMatrix, so the next gesture starts from the corrected
		// position.
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Drags and double taps are ignored during a pinch, so the image is not panned while it is
		// being scaled.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
