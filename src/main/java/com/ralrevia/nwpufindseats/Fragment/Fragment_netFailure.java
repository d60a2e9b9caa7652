/*
 * Inflates the fragment_netfailure layout without attaching it to the container and returns it,
 * leaving placement to the fragment transaction; it has no logic of its own.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevia.nwpufindseats.R;

/**
 * 没有网络连接时的提示界面
 */
public class Fragment_netFailure extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_netfailure, container, false);
  }
}
