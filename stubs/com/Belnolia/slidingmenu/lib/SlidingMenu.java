// Stand-in for the SlidingMenu library (repackaged as com.Belnolia.slidingmenu.lib): a menu view
// behind the content, shown by sliding the content aside, by a call or by a drag.
package com.Belnolia.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final CustomViewAbove above;
	private final int touchSlop;
	private int behindWidth = -1;
	private float fadeDegree;
	private int touchMode = TOUCHMODE_MARGIN;
	private int marginThreshold;
	private boolean slidingEnabled = true;
	private boolean open;

	private float downX, downY;
	private int downOffset;
	private boolean canDrag, dragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
		above = new CustomViewAbove(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, above, false));
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content, content.getLayoutParams() != null ? content.getLayoutParams()
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT, the menu at the left edge, is supported. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("Only SlidingMenu.LEFT is supported");
		}
	}

	/** How much the menu fades while it is half shown, 0 (none) to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0f, Math.min(1f, degree));
	}

	/** Where a drag on the content may open the menu: its left margin, anywhere, or nowhere. */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setTouchmodeMarginThreshold(int pixels) {
		marginThreshold = pixels;
	}

	public void setBehindWidth(int pixels) {
		behindWidth = pixels;
		ViewGroup.LayoutParams params = behind.getLayoutParams();
		params.width = pixels;
		behind.setLayoutParams(params);
		setOffset(open ? pixels : 0);
	}

	/** Whether a drag may open or close the menu; toggle() and showContent() work either way. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** Shows the menu, or the content when the menu is showing. */
	public void toggle() {
		if (open) {
			showContent();
		} else {
			open = true;
			setOffset(menuWidth());
		}
	}

	/** The content covers the menu again. */
	public void showContent() {
		open = false;
		setOffset(0);
	}

	private int menuWidth() {
		return behindWidth >= 0 ? behindWidth : (int) (getWidth() * 0.7f);
	}

	private void setOffset(int offset) {
		above.setTranslationX(offset);
		int width = menuWidth();
		float shown = width > 0 ? Math.min(1f, offset / (float) width) : (offset > 0 ? 1f : 0f);
		behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		behind.setAlpha(1f - fadeDegree * (1f - shown));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downOffset = (int) above.getTranslationX();
				dragging = false;
				if (open) {
					// A touch on the shifted content belongs to the menu: it closes or drags it.
					canDrag = downX >= downOffset;
					return canDrag;
				}
				canDrag = slidingEnabled && (touchMode == TOUCHMODE_FULLSCREEN
						|| (touchMode == TOUCHMODE_MARGIN && downX <= marginThreshold));
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (canDrag && slidingEnabled && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					dragging = true;
				}
				return dragging;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDrag) {
			return super.onTouchEvent(event);
		}
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!dragging && slidingEnabled && Math.abs(dx) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					setOffset((int) Math.max(0, Math.min(menuWidth(), downOffset + dx)));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// The menu stays open when it was dragged more than half out.
					if (above.getTranslationX() > menuWidth() / 2f) {
						open = false;
						toggle();
					} else {
						showContent();
					}
				} else if (open) {
					showContent();
				}
				dragging = false;
				canDrag = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				setOffset(open ? menuWidth() : 0);
				dragging = false;
				canDrag = false;
				return true;
			default:
				return true;
		}
	}
}
