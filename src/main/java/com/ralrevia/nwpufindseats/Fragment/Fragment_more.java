/*
 * Builds the "more" menu, where each text item opens an activity except two: the cache item
 * confirms and then clears downloads, and the lost item first checks how the user signed in.
 * onCreateView wires every item to the single onClick switch and opens the shared "user"
 * preferences into static fields, so those fields only hold values once a view has been created.
 * The lost path shows a static progress dialog before starting Activity_lost. The cache path
 * deletes downloaded files and the "downloaddate" preferences that Fragment_offdown uses for its
 * last-download labels.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.Activity_Guide;
import com.ralrevia.nwpufindseats.Activity_aboutMe;
import com.ralrevia.nwpufindseats.Activity_coderNotice;
import com.ralrevia.nwpufindseats.Activity_lost;
import com.ralrevia.nwpufindseats.Activity_readme;
import com.ralrevia.nwpufindseats.Activity_study;
import com.ralrevia.nwpufindseats.Activity_tips;
import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.CleanData;
import com.ralrevia.nwpufindseats.util.JwNetSpider;

public class Fragment_more extends Fragment implements View.OnClickListener {

	private TextView lost, tips, readme, study, cleanCache, welcome,
			coderNotice, aboutMe;
	private SharedPreferences prefRoomInfo;
	private Editor editorRoomInfo;
	Context mainContext;
	private View view;
	/**
	 * Static so Fragment_webHtml, in Activity_lost, can dismiss this dialog
	 * once the portal sign-in has answered.
	 */
	public static ProgressDialog lostDialog;
	/**
	 * Static handles to the "user" preferences, replaced on every onCreateView; the editor is
	 * created once per view and nothing here commits it.
	 */
	public static Editor lostEditor;
	public static SharedPreferences lostPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		// Kept so the cache dialog's button handler can still pass a context to
		// CleanData.cleanFiles.
		mainContext = this.getActivity();
		lost = (TextView) view.findViewById(R.id.lost);
		lost.setOnClickListener(this);
		tips = (TextView) view.findViewById(R.id.tips);
		tips.setOnClickListener(this);
		readme = (TextView) view.findViewById(R.id.readme);
		readme.setOnClickListener(this);
		study = (TextView) view.findViewById(R.id.study);
		study.setOnClickListener(this);
		cleanCache = (TextView) view.findViewById(R.id.cleanCache);
		cleanCache.setOnClickListener(this);
		welcome = (TextView) view.findViewById(R.id.welcome);
		welcome.setOnClickListener(this);
		coderNotice = (TextView) view.findViewById(R.id.coderNotice);
		coderNotice.setOnClickListener(this);
		aboutMe = (TextView) view.findViewById(R.id.aboutMe);
		aboutMe.setOnClickListener(this);

		lostPreferences = this.getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		lostEditor = lostPreferences.edit();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lost:
			// The method flag defaults to true, so a user with no flag stored, including one just
			// signed out through Fragment_login_info (which clears the whole file), is sent to the
			// login info screen instead.
			if (lostPreferences.getBoolean("method", true)) {
				Toast.makeText(getActivity(), "此功能您需要以“翱翔工大”方式登录",
						Toast.LENGTH_SHORT).show();
				Fragment newContent = new Fragment_login_info();
				switchFragment(newContent);
			} else {
				lostDialog = ProgressDialog.show(getActivity(), "正在登录",
						"奋力为您登陆中。请稍候！", true);
				// Cancelable so Back can close the dialog if the sign-in never answers.
				lostDialog.setCancelable(true);
				lostDialog.show();
				// The same reset Fragment_login_info performs on sign-out, done here before
				// Activity_lost starts.
				JwNetSpider.resetHc();
				Intent intent = new Intent(getActivity(),
						Activity_lost.class);
				startActivity(intent);
			}
			break;
		case R.id.tips:
			Intent intent = new Intent(getActivity(), Activity_tips.class);
			startActivity(intent);
			break;
		case R.id.readme:
			// The intent variable is declared in the tips case; Java switch scope lets later cases
			// reuse it, and each one assigns it before use.
			intent = new Intent(getActivity(), Activity_readme.class);
			startActivity(intent);
			break;
		case R.id.study:
			intent = new Intent(getActivity(), Activity_study.class);
			startActivity(intent);
			break;
		case R.id.cleanCache:
			dialog();
			break;
		case R.id.welcome:
			Bundle bundle = new Bundle();
			bundle.putBoolean("first", false);
			intent = new Intent(getActivity(),
					Activity_Guide.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.coderNotice:
			intent = new Intent(getActivity(), Activity_coderNotice.class);
			startActivity(intent);
			break;
		case R.id.aboutMe:
			intent = new Intent(getActivity(), Activity_aboutMe.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认要清除缓存吗？");
		builder.setMessage("新的一周的数据会覆盖掉以前的数据，并不会造成大量数据积累，我们并不建议您清除下载数据。");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Besides the files, the download dates are cleared below, so the
						// per-building labels in Fragment_offdown fall back to their default text
						// the next time its view is created.
						CleanData.cleanFiles(mainContext);
						prefRoomInfo = getActivity().getSharedPreferences(
								"downloaddate", Context.MODE_PRIVATE);
						editorRoomInfo = prefRoomInfo.edit();
						editorRoomInfo.clear();
						// commit() writes synchronously, so the success toast appears only after
						// the dates are gone.
						editorRoomInfo.commit();
						dialog.dismiss();
						Toast.makeText(getActivity(), "清除成功！", Toast.LENGTH_SHORT)
								.show();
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
		if (getActivity() == null) {
			return;
		}
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity
				.switchContent(fragment);
	}

	/**
	 * Static accessors for the public lostDialog field, which holds the dialog created by the lost
	 * item.
	 */
	public static ProgressDialog getLostDialog() {
		return lostDialog;
	}

	public static void setLostDialog(ProgressDialog lostDialog) {
		Fragment_more.lostDialog = lostDialog;
	}
}
