/*
 * Shows a fixed tips layout with its title-bar text set in code, and goes back to the previous
 * screen when the title bar's left button is pressed.
 */
package com.ralrevia.nwpufindseats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * @Class Activity_tips
 * @brief 找座贴士界面
 * @note  显示找座贴士
 */
public class Activity_tips extends Activity implements View.OnClickListener {
	//控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("找座贴士");
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is handled; every other click falls to default and is
		// ignored.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
