/*
 * Shows a fixed list of campus links, each a TextView that gets a clickable labelled span in
 * onCreate, with a back button in the title bar.
 */
package com.ralrevia.nwpufindseats;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * @Class Activity_study
 * @brief 学在工大界面
 * @note  显示学在工大信息
 */
public class Activity_study extends Activity implements View.OnClickListener {
    //控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	
	private TextView moblieLibrary;		// 移动图书馆
	private TextView bbs;				// bbs
	private TextView openLab;			// 开放实验室
	private TextView xlcx;				// 校历查询
	private TextView xcyx;				// 校车运行
	private TextView jwdh;				// 教务电话
	private TextView xydh;				// 学院电话
	private TextView npuweibo;			// 西工大官方微博
	private TextView npubus;			// 瓜大直通车微博
	
	/** 生命周期 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("学在工大");
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		
		/* 移动图书馆 */ 
		moblieLibrary = (TextView) findViewById(R.id.moblieLibrary);
		// Each link is built the same way: a URLSpan runs from index 0 to the label's length, here
		// 5 characters, so it covers the whole label. The span end must change with the label, or
		// part of the label stays unlinked, or setSpan throws when the end passes the length.
		SpannableString mLsp = new SpannableString("移动图书馆");
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the label out of the
		// link.
		mLsp.setSpan(new URLSpan("http://m.5read.com/739"), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// append adds the linked label after any text the layout already gave the view.
		moblieLibrary.append(mLsp);
		// Without LinkMovementMethod the span is drawn, but taps on it do nothing.
		moblieLibrary.setMovementMethod(LinkMovementMethod.getInstance());

		/* BBS */ 
		bbs = (TextView) findViewById(R.id.bbs);
		SpannableString bbssp = new SpannableString("三航四方");
		bbssp.setSpan(new URLSpan("http://bbs.nwpu.edu.cn/"), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bbs.append(bbssp);
		bbs.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 开放实验室 */ 
		openLab = (TextView) findViewById(R.id.openLab);
		SpannableString openLabsp = new SpannableString("开放实验室");
		openLabsp.setSpan(new URLSpan("http://m.openlab.net.cn/"), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		openLab.append(openLabsp);
		openLab.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 校历查询 */ 
		xlcx = (TextView) findViewById(R.id.xlcx);
		SpannableString xlcxssp = new SpannableString("校历查询");
		// The same pattern with a 4-character label; the next three links differ from this one
		// only in page path and label.
		xlcxssp.setSpan(new URLSpan("http://jiaowu.nwpu.edu.cn/index/xxxl.htm"), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		xlcx.append(xlcxssp);
		xlcx.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 校车运行 */ 
		xcyx = (TextView) findViewById(R.id.xcyx);
		SpannableString xcyxsp = new SpannableString("校车运行");
		xcyxsp.setSpan(new URLSpan("http://jiaowu.nwpu.edu.cn/index/xcyx.htm"), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		xcyx.append(xcyxsp);
		xcyx.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 教务电话 */ 
		jwdh = (TextView) findViewById(R.id.jwdh);
		SpannableString jwdhsp = new SpannableString("教务电话");
		jwdhsp.setSpan(new URLSpan("http://jiaowu.nwpu.edu.cn/index/bgdh.htm"), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		jwdh.append(jwdhsp);
		jwdh.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 学院电话 */ 
		xydh = (TextView) findViewById(R.id.xydh);
		SpannableString xydhsp = new SpannableString("学院电话");
		xydhsp.setSpan(new URLSpan("http://jiaowu.nwpu.edu.cn/index/lxxy.htm"), 0, 4,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		xydh.append(xydhsp);
		xydh.setMovementMethod(LinkMovementMethod.getInstance());

		/* 西工大官方微博 */ 
		npuweibo = (TextView) findViewById(R.id.npuweibo);
		SpannableString npuweibosp = new SpannableString("西工大官方微博");
		// Both 7-character labels end their spans at 7.
		npuweibosp.setSpan(new URLSpan("http://m.weibo.com/npustar"), 0, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		npuweibo.append(npuweibosp);
		npuweibo.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* 瓜大直通车微博 */ 
		npubus = (TextView) findViewById(R.id.npubus);
		SpannableString npubussp = new SpannableString("瓜大直通车微博");
		npubussp.setSpan(new URLSpan("http://weibo.com/guadazhitongche"), 0, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		npubus.append(npubussp);
		npubus.setMovementMethod(LinkMovementMethod.getInstance());      
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled here; the links open through their spans,
		// not through this listener.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
