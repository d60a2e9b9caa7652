/*
 * Shows five full-screen guide images in a ViewPager whose pages are ImageViews built on demand by
 * an anonymous PagerAdapter. Every page sends its clicks to the activity, which moves one page
 * forward or, on the last page, finishes.
 */
package com.ralrevia.nwpufindseats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * @Class Activity_Guide
 * @brief 欢迎引导界面
 * @note  五页引导图，点击最后一页后关闭
 */
public class Activity_Guide extends Activity implements View.OnClickListener {
	/**
	 * Drawable ids in display order. The adapter's count and the last-page test in onClick both
	 * read this array's length, so adding an image needs no other change.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5 };
	private ViewPager viewPager;

	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so comparing
				// identities is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(Activity_Guide.this);
				page.setImageResource(PAGES[position]);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setOnClickListener(Activity_Guide.this);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 点击翻到下一页，最后一页点击后关闭引导 */
	@Override
	public void onClick(View v) {
		int next = viewPager.getCurrentItem() + 1;
		// With five pages, a click on index 4 gives next = 5, which is not below 5, so the
		// activity finishes.
		if (next < PAGES.length) {
			viewPager.setCurrentItem(next);
		} else {
			finish();
		}
	}
}
