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
 * @Class Activity_ofdSuccess
 * @brief 离线下载成功界面
 * @note  显示离线下载界面
 */
public class Activity_ofdSuccess extends Activity implements View.OnClickListener{
	//控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	
	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ofdsuccess);
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("离线下载");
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
			onBackPressed();
			break;
		}
		
	}
	}
