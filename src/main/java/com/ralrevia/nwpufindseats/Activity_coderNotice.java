/*
 * Shows a fixed notice layout with its title-bar text set in code, and goes back to the previous
 * screen when the title bar's left button is pressed.
 */
package com.ralrevia.nwpufindseats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * @Class Activity_coderNotice
 * @brief 开发者声明界面
 * @note  显示声明界面
 */
public class Activity_coderNotice extends Activity implements View.OnClickListener{
	//控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	
	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codernotice);
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("开发者声明");
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// The switch has no default, so a click from any view other than the left title button
		// does nothing.
		switch(v.getId()){
		case R.id.ivTitleBtnLeft:
			onBackPressed();	// 返回上一个界面
			break;
		}
	}

}
