/*
 * Stand-in for the SlidingMenu library, which no package registry serves: a small replacement
 * written for this app, with only the members that the app calls. The menu ("behind" view) is
 * laid over the left of the content when shown, behindWidth wide; a width of 0 never shows it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private View mContent;
	private View mMenu;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The view above: the screen's content. */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view behind: the menu, hidden until showMenu. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		view.setVisibility(View.GONE);
		view.setClickable(true);
		addView(view, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
		if (width == 0) {
			showContent();
		}
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	/**
	 * This stub shows the menu at once, whereas the library's showMenu slides it open with an
	 * animation.
	 */
	public void showMenu() {
		if (mMenu != null && mBehindWidth != 0) {
			mMenu.setVisibility(View.VISIBLE);
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
