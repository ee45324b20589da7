// Stand-in for the SlidingMenu library's SlidingFragmentActivity (repackaged as
// com.Belnolia.slidingmenu.lib.app): a FragmentActivity whose content sits above a sliding menu.
package com.Belnolia.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Belnolia.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(layoutResID);
		attach();
	}

	/** The menu shown behind the content. */
	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
		attach();
	}

	/** Closes the menu. */
	public void showContent() {
		slidingMenu.showContent();
	}

	private void attach() {
		if (!attached) {
			attached = true;
			super.setContentView(slidingMenu);
		}
	}
}
