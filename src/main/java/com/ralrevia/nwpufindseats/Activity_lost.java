/*
 * Hosts a web-page fragment under a title bar in a sliding-menu activity whose menu is hidden, and
 * the left title button goes back.
 */
package com.ralrevia.nwpufindseats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_webHtml;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * @Class Activity_lost
 * @brief 失物招领界面
 * @note  显示失物招领界面
 */
public class Activity_lost extends SlidingFragmentActivity implements View.OnClickListener{
	//控件
	private ImageButton ivTitleBtnLeft;
	/**
	 * Public and static, so code outside this instance can reach the title view.
	 */
	public static TextView commonTitle;
	
	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.main_left_layout);
        getSlidingMenu().setBehindWidth(0);	// 设置为0时，不显示主菜单
        // Window features must be requested before any setContentView call, which is why this step
        // comes first.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		selectItem();
		
		// This second setContentView replaces the activity_main layout, and the title view and
		// button below are looked up in activity_lost.
		setContentView(R.layout.activity_lost);
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("失物招领");
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	
	  /** swaps fragments in the main content view */
    private void selectItem() {
        // A new Fragment_webHtml is created on each call and replaces whatever occupies
        // R.id.frame.
        Fragment fragment = new Fragment_webHtml();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();        
    }
}
