/*
 * Builds a grade screen from fragment arguments: "gradeType" picks the title and the mode, and
 * "grade_info" supplies a flat string list read as name, value pairs, one pair per table row.
 * Types 0 and 1 render that list. Type 2 renders it too, unless it holds exactly four entries, in
 * which case a centered message replaces the table. Any other type ignores the list and instead
 * renders every AllGrade term stored in the shared Session under "allGrades", then removes that
 * entry. A list of exactly one entry shows a no-exam notice instead of a table.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.baseData.AllGrade;
import com.ralrevia.nwpufindseats.baseData.Session;

import java.util.ArrayList;

/**
 * 成绩具体信息显示
 * 1>给用户展示成绩
 * 2>未考试、不及格和全部及格的特殊显示
 */
public class Fragment_grade_info extends Fragment{
  private TextView gradeTitle;
  private LinearLayout gradeLinearLayout;
  /**
   * This field is static, so every instance shares it, and each onCreateView overwrites it with
   * its own argument list.
   */
  public static ArrayList<String> gradeArrayList=new ArrayList<String>();
  private View grade_info;
  Boolean xueba=false;
  private TableLayout gradeTableLayout;
  
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // Arguments are read without a null check, so the fragment must be created with a Bundle that
    // holds "gradeType" and "grade_info".
    final Bundle bundle=getArguments();
    grade_info=inflater.inflate(R.layout.fragment_grade_info, container,false);
    gradeLinearLayout=(LinearLayout)grade_info.findViewById(R.id.gradeLinearLayout);
    gradeTableLayout=(TableLayout)grade_info.findViewById(R.id.gradesTable);
    gradeArrayList=bundle.getStringArrayList("grade_info");
    //设置topbar title
    gradeTitle=(TextView)grade_info.findViewById(R.id.gradeTitle);
    if(0==bundle.getInt("gradeType"))
    {
      gradeTitle.setText("本学期成绩");
    }
    else if(1==bundle.getInt("gradeType"))
    {
      gradeTitle.setText("课程属性查询");
    }
    else if(2==bundle.getInt("gradeType")){
      gradeTitle.setText("不及格成绩");
      // With exactly four entries, no table is built: a pink centered message is added and the
      // method returns early, skipping the list rendering below.
      if(4==gradeArrayList.size()){
      LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      mParams.gravity = Gravity.CENTER_HORIZONTAL; 
      TextView good=new TextView(getActivity());
      good.setText("学霸你好！\n" +
          "您这么点进来是要干什么？\n"+
          "\n"+
          "难道\n"+
          "是在帮我们找BUG吗？\n"+
          "\n"+
          "您还是继续学霸吧\n"+
          "别再欺负我这脆弱的功能了"
          );
      good.setTextColor(Color.parseColor("#fa9199"));
      good.setLayoutParams(mParams);
      good.setGravity(Gravity.CENTER);
      good.setTextSize(20);
      gradeLinearLayout.addView(good);
      xueba=true;
      return grade_info;
      }
    }
    else{
      gradeTitle.setText("全部及格成绩");
      Session session = Session.getSession();
      // The session must hold an ArrayList<AllGrade> under "allGrades" before this fragment is
      // created, because size() is called on it directly.
      ArrayList<AllGrade> allGrades=(ArrayList<AllGrade>)session.get("allGrades");
      int yearLength=allGrades.size();
      // Terms are walked from the last index down to 0, so the term at the highest index appears
      // at the top. With three terms the order is 2, 1, 0, and each term's heading is followed by
      // its rows.
      for(int i=yearLength-1;i>-1;i--){
        TextView term=new TextView(getActivity());
        term.setText(allGrades.get(i).getTerm());
        term.setTextColor(Color.parseColor("#fa9199"));
        term.setTextSize(24);
        term.setGravity(Gravity.LEFT);
        gradeTableLayout.addView(term);
        // Each term's grade list alternates name and grade. j advances once inside the body and
        // once by the loop, so a list of 6 produces rows at j = 0, 2 and 4.
        int grade_length=allGrades.get(i).getGradeList().size();
        for(int j=0;j<grade_length;j++){
          TableRow tbRow=new TableRow(getActivity());
          TextView gradeName=new TextView(getActivity());
          TextView grade=new TextView(getActivity());
          gradeName.setText(allGrades.get(i).getGradeList().get(j));
          gradeName.setTextSize(20);
          gradeName.setGravity(Gravity.LEFT);
          gradeName.setTextColor(Color.parseColor("#000000"));
            // j is even here, so j % 4 == 0 shades every other row: j = 0 and 4 are shaded and j =
            // 2 is not.
            if(0==j%4)
            {
              gradeName.setBackgroundColor(Color.parseColor("#c7f7d7"));
              grade.setBackgroundColor(Color.parseColor("#c7f7d7"));
            }
          tbRow.addView(gradeName);
          j=j+1;
          grade.setText(allGrades.get(i).getGradeList().get(j));
          grade.setTextSize(20);
          grade.setGravity(Gravity.LEFT);
          grade.setTextColor(Color.parseColor("#000000"));
          tbRow.addView(grade);
          gradeTableLayout.addView(tbRow);
        }
      }
      // The entry is removed after rendering, so each render of this type needs "allGrades" put
      // into the session again.
      session.remove("allGrades");
      return grade_info;
    }
    // A single-entry list is read as "no exams yet": a centered notice is shown and no rows are
    // built.
    if(1==gradeArrayList.size()){
      LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      mParams.gravity = Gravity.CENTER_HORIZONTAL; 
      TextView hasGrade=new TextView(getActivity());
      hasGrade.setText("本学期还没有考试哦！");
      hasGrade.setTextColor(Color.parseColor("#fa9199"));
      hasGrade.setLayoutParams(mParams);
      hasGrade.setGravity(Gravity.CENTER);
      gradeLinearLayout.addView(hasGrade);
    }
    else{
      // Same pairing as the term loop: the even index fills the name cell, and i is then bumped to
      // the odd index for the grade cell.
      for(int i=0;i<gradeArrayList.size();i++)
      {
        TableRow tbRow=new TableRow(getActivity());
        TextView gradeName=new TextView(getActivity());
        TextView grade=new TextView(getActivity());
        gradeName.setText(gradeArrayList.get(i));
        //如果有不及格的成绩就显示红色
        if("尚不及格".equals(gradeArrayList.get(i)) ||
            "曾不及格".equals(gradeArrayList.get(i))){
          gradeName.setTextSize(20);
          gradeName.setTextColor(Color.parseColor("#ff0000"));
        }
        else{
          gradeName.setTextSize(20);
          gradeName.setTextColor(Color.parseColor("#000000"));
        }
        gradeName.setGravity(Gravity.LEFT);
        // Even i with i % 4 == 0 shades alternate rows, for example i = 0 and 4 but not i = 2.
        if(0==i%4)
        {
          gradeName.setBackgroundColor(Color.parseColor("#c7f7d7"));
          grade.setBackgroundColor(Color.parseColor("#c7f7d7"));
        }
        tbRow.addView(gradeName);
        i=i+1;
        grade.setText(gradeArrayList.get(i));
        grade.setTextSize(20);
        grade.setGravity(Gravity.LEFT);
        grade.setTextColor(Color.parseColor("#000000"));
          
        tbRow.addView(grade);
        gradeTableLayout.addView(tbRow);
      }
    } 
    return grade_info;
  }
}
