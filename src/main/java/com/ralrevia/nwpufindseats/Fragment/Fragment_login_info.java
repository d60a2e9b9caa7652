/*
 * Shows which student number is stored as signed in and lets the user sign out. On creation it
 * reads key xh from the private "user" preferences; the default "0" means nobody is signed in, so
 * it hands the screen to Fragment_login instead. Signing out goes through a confirmation dialog
 * that wipes the whole "user" file, calls JwNetSpider.resetHc() and then switches to
 * Fragment_login.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.JwNetSpider;

@SuppressLint("CommitPrefEdits")
public class Fragment_login_info extends Fragment implements View.OnClickListener {

	private TextView loginInfo, clearBtn;
	/**
	 * Static and assigned only in onCreateView, so dialog() and its button handler depend on a
	 * view having been created first; Fragment_more and Fragment_offdown open the same "user" file
	 * into their own static fields.
	 */
	public static SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_info, container,
				false);
		loginInfo = (TextView) view.findViewById(R.id.logedinInfo);
		clearBtn = (TextView) view.findViewById(R.id.clearInfo);
		clearBtn.setOnClickListener(this);
		preferences = this.getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String loginInfoString = preferences.getString("xh", "0");
		// The default "0" doubles as the not-signed-in marker, so a stored number of exactly "0"
		// is also treated as signed out.
		if ("0".equals(loginInfoString)) {
			Fragment newContent = new Fragment_login();
			switchFragment(newContent);
			Toast.makeText(getActivity(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
		} else {
			loginInfo.setText("已登录学号：" + loginInfoString);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		dialog();
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定退出该帐号并重新登录吗？");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editor editor = preferences.edit();
						Fragment newContent = new Fragment_login();
						// clear() drops every key in the "user" file, not just xh, so the saved
						// password and the method flag read by Fragment_more go too; commit()
						// writes synchronously, so the file is empty before the login screen is
						// shown.
						editor.clear();
						editor.commit();
						Toast.makeText(getActivity(), "已经退出，请重新登录",
								Toast.LENGTH_SHORT).show();
						JwNetSpider.resetHc();
						dialog.dismiss();
						
						if (newContent != null)
							switchFragment(newContent);
					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void switchFragment(Fragment fragment) {
		// getActivity() is null once the fragment is detached; the cast assumes the host is
		// MainActivity.
		if (getActivity() == null) {
			return;
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity
				.switchContent(fragment);
	}
}
