/*
 * Inflates the fragment_grade layout and returns it as the grade module's view, with no behavior
 * of its own.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevia.nwpufindseats.R;

/**
 * 成绩模块接口
 * @see com.ralrevia.nwpufindseats.Fragment.Fragment_gradelist
 */
public class Fragment_grade extends Fragment{

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // Passing false for attachToRoot leaves it to the framework to add the returned view to
    // container.
    View grade=inflater.inflate(R.layout.fragment_grade, container,false);
    return grade;
  }
}
