/*
 * Shows the grade module's four entries. A tap first checks the network, then checks for a stored
 * student number in the "user" preferences. Depending on the result it swaps the host
 * MainActivity's content to a network-failure or login fragment, or starts Activity_grade.
 * Activity_grade gets a "gradeType" from 0 to 3 matching the tapped entry, the same key
 * Fragment_grade_info reads.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.Activity_grade;
import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.NetInfo;

/**
 * 成绩模块首页展示
 * 1>跳转到成绩、不及格成绩展示界面
 *
 */
public class Fragment_gradelist extends Fragment implements View.OnClickListener{
  private TextView thisTerm;
  private  View view;
  Context mainContext;
  private TextView properties;
  private TextView notPass;
  private TextView pass;
  public String xhString;
  public String passwordString;
  public static SharedPreferences preferences;
  /**
   * Static, so every instance shares one NetInfo.
   */
  public static NetInfo netInfo=new NetInfo();
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    view=inflater.inflate(R.layout.fragment_gradelist, container,false);
    mainContext=getActivity();
    thisTerm=(TextView)view.findViewById(R.id.thisTerm);
    thisTerm.setOnClickListener(this);
    properties=(TextView)view.findViewById(R.id.properties);
    properties.setOnClickListener(this);
    notPass=(TextView)view.findViewById(R.id.notPass);
    notPass.setOnClickListener(this);
    pass=(TextView)view.findViewById(R.id.pass);
    pass.setOnClickListener(this);
    return view;
  }

  /**
   * 监听，跳转到相应的成绩页面
   */
  @Override
  public void onClick(View v) {
    preferences=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
    // "0" is the default when no number is stored; Fragment_login writes "xh" after a successful
    // login.
    xhString=preferences.getString("xh" , "0");
    // The network check comes first, so an offline user sees the failure screen even when logged
    // in.
    if(!netInfo.isNetConnect(mainContext)){
      Fragment newContent = new Fragment_netFailure();
      switchFragment(newContent);
    }
    else if("0".equals(xhString)){
      Fragment newContent = new Fragment_login();
      switchFragment(newContent);
      Toast.makeText(getActivity(), "您还没有登录，请先登录",
          Toast.LENGTH_SHORT).show(); 
    }
    else{
    Bundle bundle=new Bundle();
    // Only these four views get this listener, so one of the cases always sets gradeType.
    switch (v.getId()) {
    case R.id.thisTerm:
      bundle.putInt("gradeType", 0);
      break;
    case R.id.properties:
      bundle.putInt("gradeType", 1);
      break;
    case R.id.notPass:
      bundle.putInt("gradeType", 2);
      break;
    case R.id.pass:
      bundle.putInt("gradeType", 3);
      break;
    }
    Intent intent=new Intent(getActivity(), Activity_grade.class);
    intent.putExtras(bundle);
    startActivity(intent);
    }
  }
  /**
   * This does nothing if the fragment is detached; otherwise it assumes the host is a MainActivity
   * and asks it to replace the displayed content.
   */
  private void switchFragment(Fragment fragment) {
    if (getActivity() == null)
      return;
    MainActivity ra = (MainActivity) getActivity();
    ra.switchContent(fragment);
  }
}
