/*
 * Main screen with a sliding side menu behind the content. The title bar's left button toggles the
 * menu. Each menu entry replaces the fragment in the content frame through switchContent, which
 * also slides the menu shut. The empty-room list shows first, and the exit entry finishes the
 * activity.
 */
package com.ralrevia.nwpufindseats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_gradelist;
import com.ralrevia.nwpufindseats.Fragment.Fragment_login_info;
import com.ralrevia.nwpufindseats.Fragment.Fragment_more;
import com.ralrevia.nwpufindseats.Fragment.Fragment_offdown;
import com.ralrevia.nwpufindseats.Fragment.Fragment_roomlist;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * @Class MainActivity
 * @brief 主界面
 * @note  标题栏左键打开侧边栏，侧边栏各项切换内容区的fragment
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	//控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;

	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 设置侧边栏
		setBehindContentView(R.layout.main_left_layout);
		// The menu is two thirds of the screen width in pixels. Multiplying before dividing keeps
		// integer precision: a width of 1080 gives 720.
		getSlidingMenu().setBehindWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);

		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("找座儿");
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		// These six ids must match the cases in onClick; an id left out here never gets a
		// listener.
		int[] menuIds = { R.id.loginBtnLayout, R.id.roomBtnLayout, R.id.gradeBtnLayout,
				R.id.ofdBtnLayout, R.id.moreBtnLayout, R.id.exitBtnLayout };
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(this);
		}

		// 初始显示空教室列表
		switchContent(new Fragment_roomlist());
	}

	/** 切换内容区的fragment并收起侧边栏 */
	public void switchContent(Fragment fragment) {
		// replace drops whatever fragment sits in R.id.frame, and every menu click passes a newly
		// built fragment, so no content fragment survives a switch.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getSlidingMenu().toggle();
			break;
		case R.id.loginBtnLayout:
			switchContent(new Fragment_login_info());
			break;
		case R.id.roomBtnLayout:
			switchContent(new Fragment_roomlist());
			break;
		case R.id.gradeBtnLayout:
			switchContent(new Fragment_gradelist());
			break;
		case R.id.ofdBtnLayout:
			switchContent(new Fragment_offdown());
			break;
		case R.id.moreBtnLayout:
			switchContent(new Fragment_more());
			break;
		case R.id.exitBtnLayout:
			finish();
			break;
		default:
			break;
		}
	}
}
