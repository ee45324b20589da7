// Stand-in for the SlidingMenu library's CustomViewAbove (repackaged as
// com.Belnolia.slidingmenu.lib): the layer that holds the content above the menu and slides
// aside to show it.
package com.Belnolia.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomViewAbove extends FrameLayout {
	/** Page 0 is the menu, page 1 the content. */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	public CustomViewAbove(Context context) {
		this(context, null);
	}

	public CustomViewAbove(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
