/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (see SlidingMenu.java): a
 * support FragmentActivity whose content view sits in a SlidingMenu with the menu behind it.
 * setBehindContentView touches no window, so a window feature may still be requested after it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/**
	 * Nothing here checks that a menu was set. The library throws in onPostCreate when it wasn't.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		if (getSlidingMenu().getParent() == null) {
			super.setContentView(getSlidingMenu());
		}
	}
}
