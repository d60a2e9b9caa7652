/*
 * Shows a fixed layout with its title-bar text set in code, and goes back to the previous screen
 * when the title bar's left button is pressed.
 */
package com.ralrevia.nwpufindseats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * @Class Activity_aboutMe
 * @brief 关于我们界面
 * @note  显示进行关于我们界面
 */
public class Activity_aboutMe extends Activity implements View.OnClickListener{
	//控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	
	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("关于我们");
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Only the left title button is handled; clicks from any other view fall to default
			// and do nothing.
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
