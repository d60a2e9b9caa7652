/*
 * Downloads seat data for selected teaching buildings in the background and reports the outcome.
 * onCreateView bails out to Fragment_netFailure without a network and to Fragment_login without a
 * stored student number; otherwise it labels four check boxes with their last download date. A
 * click starts two threads: one owns a Looper and shows a progress dialog, and the other calls
 * JwNetSpider.offDownRoom for each checked building. The worker stores a status code in loginInfo,
 * sets end and posts to a UI-thread Handler, which closes the dialog through dismissProgress and
 * shows a toast or, on success, a notification. The lock on the class orders dialog creation
 * against dismissal.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.Activity_ofdSuccess;
import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.NetInfo;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class Fragment_offdown extends Fragment implements View.OnClickListener {

	/**
	 * Static so the Handler and the worker threads can reach the host activity after this method
	 * returns; it is replaced each time a view is created.
	 */
	public static Context mainContext;
	View offDown;
	private CheckBox checkA, checkC, checkD, checkG;
	private TextView offdownBtn;
	/**
	 * Holds the result of the last offDownRoom call; its first element is read as a status code.
	 */
	public static ArrayList<String> ocRoomA;
	public static ProgressDialog mydialog;
	// The Looper of the thread that shows mydialog; it is quit once the dialog is dismissed.
	private static Looper progressLooper;
	private Handler handlerMsg;
	public static NetInfo netInfo = new NetInfo();
	/**
	 * Outcome code written by the download thread before it posts: 0 means the saved credentials
	 * were rejected, 1 means the server failed, and 2 means success.
	 */
	public static int loginInfo;
	public String xhString, passwordString;
	public static SharedPreferences preferences;
	NotificationManager nm;
	Handler handler = new Handler();
	/**
	 * Set by the download thread once it has a result; the progress thread checks it under the
	 * class lock before opening a dialog.
	 */
	Boolean end = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainContext = this.getActivity();
		offDown = inflater.inflate(R.layout.fragment_offdown, container, false);
		if (netInfo.isNetConnect(mainContext) == false) {
			Fragment newContent = new Fragment_netFailure();
			switchFragment(newContent);
			return offDown;
		}
		preferences = this.getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Both values fall back to "0", but only xh is checked, so a missing password reaches
		// offDownRoom as "0".
		xhString = preferences.getString("xh", "0");
		passwordString = preferences.getString("password", "0");
		if ("0".equals(xhString)) {
			Fragment newContent = new Fragment_login();
			switchFragment(newContent);
			Toast.makeText(getActivity(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			return offDown;
		}
		checkA = (CheckBox) (offDown.findViewById(R.id.checkBox_Xa));
		checkC = (CheckBox) (offDown.findViewById(R.id.checkBox_Xc));
		checkD = (CheckBox) (offDown.findViewById(R.id.checkBox_Xd));
		checkG = (CheckBox) (offDown.findViewById(R.id.checkBox_Xg));
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("downloaddate", Context.MODE_PRIVATE);
		// Keys "31", "33", "34" and "02" in downloaddate match the building codes passed to
		// offDownRoom; a missing key shows the default text, as after Fragment_more clears the
		// cache.
		checkA.setText("教学西楼A座      \n(上次下载:"
				+ sharedPreferences.getString("31", "从未") + ")");
		checkC.setText("教学西楼C座      \n(上次下载:"
				+ sharedPreferences.getString("33", "从未") + ")");
		checkD.setText("教学西楼D座      \n(上次下载:"
				+ sharedPreferences.getString("34", "从未") + ")");
		checkG.setText("研究生西馆        \n(上次下载:"
				+ sharedPreferences.getString("02", "从未") + ")");
		offdownBtn = (TextView) offDown.findViewById(R.id.offdownbtn);
		offdownBtn.setOnClickListener(this);
		return offDown;
	}

	@Override
	public void onClick(View v) {
		// Reset on every click so that a new progress thread may open its dialog even after an
		// earlier download has set end.
		end = false;
		switch (v.getId()) {
		case R.id.offdownbtn:
			if (checkA.isChecked() || checkC.isChecked() || checkD.isChecked()
					|| checkG.isChecked()) {

			} else {
				Toast.makeText(getActivity(), "请至少选择一项进行下载",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Created here on the UI thread, so it is bound to the main Looper and its
			// handleMessage may show toasts and switch fragments.
			handlerMsg = new Handler() {
				private int message;

				@Override
				public void handleMessage(Message msg) {
					message = (Integer) msg.obj;
					// Branches on the static loginInfo rather than the message value; the worker
					// sets both to the same code just before sending.
					if (loginInfo == 0) {
						dismissProgress();
						Toast.makeText(mainContext, "已保存账户密码错误，请修改",
								Toast.LENGTH_LONG).show();
					} else if (loginInfo == 1) {
						dismissProgress();
						Toast.makeText(mainContext, "教务网瘫痪了。。。",
								Toast.LENGTH_SHORT).show();
					} else {
						dismissProgress();
						// On success the screen is replaced by a fresh copy of this fragment,
						// whose onCreateView rereads the download dates for the labels.
						Fragment newContent = new Fragment_offdown();
						switchFragment(newContent);
						Toast.makeText(mainContext, "下载完成！", Toast.LENGTH_SHORT)
								.show();
						Notification notification = new Notification();
						notification.icon = R.drawable.download;
						notification.tickerText = "“找座儿”离线下载完成！";
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
						notification.vibrate = new long[] { 0, 100, 200, 300 };
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						CharSequence contentTitle = "找座儿"; // 通知栏标题
						CharSequence contentText = "离线下载完成！"; // 通知栏内容
						Intent notificationIntent = new Intent(mainContext,
								Activity_ofdSuccess.class); // 点击该通知后要跳转的Activity
						PendingIntent contentIntent = PendingIntent.getActivity(
								mainContext, 0, notificationIntent, 0);
						notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
						notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
						notification.contentIntent = contentIntent;
						// notify uses id 0 every time, so a newer completion notice replaces an
						// older one still showing, and FLAG_AUTO_CANCEL removes it when tapped.
						nm = (NotificationManager) mainContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// 把Notification传递给NotificationManager
						nm.notify(0, notification);
					}
				}
			};
			// This thread owns a Looper so the progress dialog can be shown off the UI thread.
			// Looper.loop() blocks, so the while condition is effectively checked only once. The
			// dialog is opened under the lock that dismissProgress takes, and not once end is set.
			Thread tProgress = new Thread() {
				public void run() {
					while (end == false) {
						Looper.prepare();
						synchronized (Fragment_offdown.class) {
							// If the download already finished, dismissProgress found no dialog to
							// close, so a dialog opened now would stay up; the break skips it and
							// the thread ends without looping.
							if (end) {
								break;
							}
							// Recorded under the lock together with mydialog, so dismissProgress
							// quits the Looper that belongs to the dialog it closes.
							progressLooper = Looper.myLooper();
							mydialog = ProgressDialog
									.show(getActivity(),
											"离线下载",
											"正在下载，请稍候。。。\n（点击返回可隐藏进度条）",
											true);
							mydialog.setIcon(R.drawable.download);
							mydialog.setCancelable(true);
							mydialog.show();
						}
						Looper.loop();
					}
				}
			};
			tProgress.start();
			Thread tGet = new Thread() {
				public void run() {
					try {
						// Buildings are fetched in the order A, C, D, G and each call overwrites
						// ocRoomA, so only the last checked building decides the outcome: with A
						// and G checked, A's result is discarded and G's first element is tested.
						if (checkA.isChecked()) {
							ocRoomA = JwNetSpider.offDownRoom(mainContext,
									xhString, passwordString, "31");
						}
						if (checkC.isChecked()) {
							ocRoomA = JwNetSpider.offDownRoom(mainContext,
									xhString, passwordString, "33");
						}
						if (checkD.isChecked()) {
							ocRoomA = JwNetSpider.offDownRoom(mainContext,
									xhString, passwordString, "34");
						}
						if (checkG.isChecked()) {
							ocRoomA = JwNetSpider.offDownRoom(mainContext,
									xhString, passwordString, "02");
						}

						if ("0".equals(ocRoomA.get(0))) {
							loginInfo = 0;
							// end is set before the message is sent, so a progress thread that has
							// not yet taken the lock will not open a dialog after the handler has
							// dismissed.
							end = true;
							Message message = Message.obtain();
							message.obj = loginInfo;
							handlerMsg.sendMessage(message);
							Fragment newContent = new Fragment_login_info();
							// Runs on a background thread; an exception, including one from an empty
							// result list, is reported below as the server being down.
							switchFragment(newContent);
						} else if ("1".equals(ocRoomA.get(0))) {
							loginInfo = 1;
							end = true;
							Message message = Message.obtain();
							message.obj = loginInfo;
							handlerMsg.sendMessage(message);
							Fragment newContent = new Fragment_palsy();
							switchFragment(newContent);
						} else {
							loginInfo = 2;
							end = true;
							Message message = Message.obtain();
							message.obj = loginInfo;
							handlerMsg.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A download that fails in any other way is reported as the server being down.
						loginInfo = 1;
						end = true;
						handlerMsg.sendMessage(Message.obtain(handlerMsg, 0, loginInfo));
					}
				}
			};
			tGet.start();

			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the progress dialog, if its thread has opened one, and quits that thread's Looper so
	 * that the thread ends. Called on the UI thread after end is set.
	 */
	private static void dismissProgress() {
		synchronized (Fragment_offdown.class) {
			if (mydialog != null) {
				mydialog.dismiss();
				// quitSafely makes Looper.loop() return in the progress thread, whose while loop
				// then sees end already true and exits.
				progressLooper.quitSafely();
				mydialog = null;
			}
		}
	}

	private void switchFragment(Fragment fragment) {
		// getActivity() is null once the fragment is detached, as it can be when a download
		// finishes after the user has left; the cast assumes the host is MainActivity.
		if (getActivity() == null) {
			return;
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity
				.switchContent(fragment);
	}

	public void AlertDialog(View source) {
		new AlertDialog.Builder(getActivity())
				.setTitle("离线下载")
				.setIcon(R.drawable.download)
				.setMessage("下载进行中，请稍候。。。");
	}
}
