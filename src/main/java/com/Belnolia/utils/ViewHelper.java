package com.Belnolia.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pinch zoom and pan of a video image. The caller switches the view to the MATRIX scale type
 * when a second finger goes down and hands it every touch event from then on; the picture is
 * first fitted to the view, as FIT_XY shows it, and then zoomed (1 to MAX_SCALE times) and moved,
 * always covering the whole view.
 */
public class ViewHelper {
	private static final float MAX_SCALE = 4.0f;
	/** Fingers closer than this give no reliable pinch. */
	private static final float MIN_PINCH_DISTANCE = 10f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/** The current zoom; 1 is the whole picture. Setting it to 1 drops the zoom. */
	public float scale = 1.0f;

	private final ImageView view;
	/** Zoom and pan in view coordinates, applied after the fit. */
	private final Matrix zoom = new Matrix();
	private final Matrix savedZoom = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDistance;
	private float startScale = 1.0f;
	private int mode = NONE;

	private ViewHelper(ImageView view) {
		this.view = view;
	}

	public static ViewHelper attach(ImageView view) {
		return new ViewHelper(view);
	}

	public boolean isScaled() {
		return scale > 1.0f;
	}

	/**
	 * Back to the whole picture.
	 */
	public void reset() {
		zoom.reset();
		scale = 1.0f;
		mode = NONE;
		if (view != null && view.getScaleType() == ImageView.ScaleType.MATRIX) {
			apply(view);
		}
	}

	/**
	 * Handles one touch event. The pager, when given, is kept from taking the gesture as a page
	 * swipe while the picture is zoomed. Returns true when a gesture ends with the picture at its
	 * normal size, so that the caller can go back to FIT_XY.
	 */
	public boolean onTouch(ImageView view, MotionEvent event, ViewGroup pager) {
		if (scale <= 1.0f && mode != ZOOM) {
			zoom.reset();
			scale = 1.0f;
		}
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			savedZoom.set(zoom);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = spacing(event);
			if (startDistance > MIN_PINCH_DISTANCE) {
				savedZoom.set(zoom);
				startScale = scale;
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newScale = startScale * spacing(event) / startDistance;
				newScale = Math.max(1.0f, Math.min(MAX_SCALE, newScale));
				float factor = newScale / startScale;
				zoom.set(savedZoom);
				zoom.postScale(factor, factor, mid.x, mid.y);
				scale = newScale;
				keepInside(view);
			} else if (mode == DRAG && scale > 1.0f) {
				zoom.set(savedZoom);
				zoom.postTranslate(event.getX() - start.x, event.getY() - start.y);
				keepInside(view);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the view goes on moving the picture from where it is.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			savedZoom.set(zoom);
			start.set(event.getX(keep), event.getY(keep));
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		default:
			break;
		}
		if (pager != null && (mode == ZOOM || scale > 1.0f)) {
			pager.requestDisallowInterceptTouchEvent(true);
		}
		boolean ended = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL;
		if (ended && scale <= 1.0f) {
			zoom.reset();
			scale = 1.0f;
			mode = NONE;
			apply(view);
			return true;
		}
		apply(view);
		return false;
	}

	private static float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Moves the zoomed picture back so that it covers the view.
	 */
	private void keepInside(ImageView view) {
		int width = view.getWidth();
		int height = view.getHeight();
		RectF rect = new RectF(0, 0, width, height);
		zoom.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		zoom.postTranslate(dx, dy);
	}

	/**
	 * The picture stretched to the view, as FIT_XY shows it, then the zoom.
	 */
	private void apply(ImageView view) {
		Matrix matrix = new Matrix();
		Drawable drawable = view.getDrawable();
		int width = view.getWidth();
		int height = view.getHeight();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& width > 0 && height > 0) {
			matrix.setScale((float) width / drawable.getIntrinsicWidth(),
					(float) height / drawable.getIntrinsicHeight());
		}
		matrix.postConcat(zoom);
		view.setImageMatrix(matrix);
	}
}
