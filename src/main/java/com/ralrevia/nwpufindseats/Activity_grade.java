/*
 * Fetches a student's grades on background threads and shows them in fragments of a sliding-menu
 * activity whose menu is hidden. onCreate reads the saved student number and password, then starts
 * two threads. One fetches the grade type chosen by the intent's gradeType extra into static
 * lists. The other waits for it and then, on the main thread, swaps in Fragment_grade_info with
 * the results. Failures are reported as toasts through a handler, and a failed fetch leaves the
 * result fragment unshown.
 */
package com.ralrevia.nwpufindseats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.Fragment.Fragment_grade;
import com.ralrevia.nwpufindseats.Fragment.Fragment_grade_info;
import com.ralrevia.nwpufindseats.Fragment.Fragment_palsy;
import com.ralrevia.nwpufindseats.baseData.AllGrade;
import com.ralrevia.nwpufindseats.baseData.Session;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.NetInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * @Class Activity_grade
 * @brief 成绩信息界面
 * @note  显示隐藏侧边栏
 */
@SuppressLint("HandlerLeak")
public class Activity_grade extends SlidingFragmentActivity implements View.OnClickListener{
    protected SlidingMenu mSlidingMenu;
    //控件
	private ImageButton ivTitleBtnLeft;
	private TextView commonTitle;
	private TableLayout gradeTableLayout;
    ProgressBar progressBar;
	// 存放登陆信息和成绩信息字符串数组
	public static NetInfo netInfo = new NetInfo();
	/**
	 * Static, so these lists are shared across instances of this activity; the fetch thread fills
	 * them and the progress thread reads them when it builds the fragment arguments.
	 */
	public static ArrayList<String> gradeArrayList = new ArrayList<String>();
	public static ArrayList<AllGrade> allGrades = new ArrayList<AllGrade>();
	
	private Handler handlerMsg;
    /**
     * Set to true only by the fetch thread on success; volatile so that the spinning progress
     * thread sees the write.
     */
    volatile Boolean end = false;
    private Intent intent;
    public static Context mainContext;
    Handler handler = new Handler();
    
    static public SharedPreferences preferences;
    public String xhString;
    public String passwordString;
    /**
     * Status of the last fetch: 0 for rejected credentials, 1 for an unreachable server or a
     * failed fetch, 2 for success.
     */
    public static int loginInfo;
   
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置侧边栏
        setContentView(R.layout.activity_grade);
        setBehindContentView(R.layout.main_left_layout);
        getSlidingMenu().setBehindWidth(0);	// 设置为0时，不显示主菜单
        // Static so that the handler's toasts and the spider calls, which run outside this method,
        // can use the activity as their Context.
        mainContext = this;
        
        // 设置标题
		commonTitle = (TextView) findViewById(R.id.ivTitleName);
		commonTitle.setText("成绩查询");
		
		// 点击事件
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		
		// 初始化
        Fragment newContentFragment =  new Fragment_grade();
        switchFragment(newContentFragment);
        setGradeTableLayout((TableLayout) findViewById(R.id.gradesTable));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    	// 获取学号、密码
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// When nothing has been saved, both values default to "0" and are passed to the spider
		// unchanged.
		xhString = preferences.getString("xh", "0");
		passwordString = preferences.getString("password", "0");
        
		handlerMsg = new Handler() {
			private int message;
			@Override
			public void handleMessage(Message msg) {
				// The message carries the status of its send; the static loginInfo may have
				// changed since (type 3 sets it to 2 right after reporting an empty result).
				message = (Integer) msg.obj;
				if (message == 0) {
					// Status 0 leaves the screen before the toast is shown; any status other than
					// 0 or 1 is ignored.
					onBackPressed();
					Toast.makeText(mainContext, "已保存账户密码错误，请修改", Toast.LENGTH_LONG).show();
				} else if(message == 1) {
					Toast.makeText(mainContext, "教务网瘫痪了。。。", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 先显示进度条，后台数据全获取完以后，再显示主界面
		Thread tProgress = new Thread() {
			@Override
			public void run() {
				// Busy-waits with no sleep until the fetch thread sets end (volatile, so the change
				// is seen here), or interrupts this thread as it ends after a failed or thrown fetch.
				while(!end && !isInterrupted()){
				}
				// Fragment changes are posted through handler, which was created with the activity
				// on the main thread, instead of being made from this worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						intent = getIntent();
						// After a failure the wait ends by interrupt while end is still false, so
						// no result fragment replaces what is shown.
						if(end){
							Bundle bundlef = new Bundle();
							// For type 3 the AllGrade list is passed through the Session singleton
							// under "allGrades" instead of through the bundle.
							if(3 == intent.getIntExtra("gradeType", 0) ){
								Session session = Session.getSession();
								session.put("allGrades", allGrades);
							}else{
								bundlef.putStringArrayList("grade_info", gradeArrayList);
							}
							bundlef.putStringArrayList("grade_info", gradeArrayList);
							bundlef.putInt("gradeType", intent.getIntExtra("gradeType", 0));
			    			 Fragment newContent =  new Fragment_grade_info();
			    			 newContent.setArguments(bundlef);  // 将数据传给fragment
			    			 switchFragment(newContent);
						}
					}
				});
			}
		};
		tProgress.start();
		
		// 后台获取信息
		Thread tGet = new Thread() {
			JwNetSpider jwNetSpider = new JwNetSpider();
			@Override
			public void run() {
				intent = getIntent();
				try {
					// A missing extra counts as type 0. Types 0, 1 and 2 each call their own
					// spider method, and every other value, 3 included, takes the last branch.
					if(intent.getIntExtra("gradeType", 0) == 0){
						allGrades.add(new AllGrade("0", null));
						gradeArrayList = jwNetSpider.getGrade(mainContext, xhString, passwordString);
					}else if(1 == intent.getIntExtra("gradeType", 0)){
						allGrades.add(new AllGrade("0", null));
						gradeArrayList = jwNetSpider.getAllGrade(mainContext, xhString, passwordString);
					}else if(2 == intent.getIntExtra("gradeType", 0)){
						allGrades.add(new AllGrade("0", null));
						gradeArrayList = jwNetSpider.getbjgGrade(mainContext, xhString, passwordString);
					}else{
						// Status "2" is put at the front so that the check below sees success. For
						// example, an empty fetch still sends status 1 and then still sets end, so
						// an empty result is shown.
						gradeArrayList.add(0, "2");
						allGrades = jwNetSpider.getAllJgGrade(mainContext, xhString, passwordString);
						if(allGrades.isEmpty()){
	    					loginInfo = 1;
	    					Message message = Message.obtain();
							message.obj = loginInfo;
							handlerMsg.sendMessage(message);
						}
					}
					
					// 提示错误信息
					if("0".equals(gradeArrayList.get(0))){
						// 密码错误
    					loginInfo = 0;
    					Message message = Message.obtain();
						message.obj = loginInfo;
						handlerMsg.sendMessage(message);
					}else if("1".equals(gradeArrayList.get(0))){
						// 教务网无法访问
    					loginInfo = 1;
    					Message message = Message.obtain();
						message.obj = loginInfo;
						handlerMsg.sendMessage(message);
    					Fragment newContentFragment =  new Fragment_palsy();
    					switchFragment(newContentFragment);
					}else{
						loginInfo = 2;
						// Setting end makes the waiting progress thread show the grades; the failure
						// branches leave it false.
						end = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A fetch that fails in any other way is reported as the server being down.
					loginInfo = 1;
					handlerMsg.sendMessage(Message.obtain(handlerMsg, 0, loginInfo));
					switchFragment(new Fragment_palsy());
				} finally {
					// Runs on every outcome so that the progress thread stops waiting; on success
					// end is already true, and it then shows the grades.
					tProgress.interrupt();
				}
			}
		};
		tGet.start();
	}
	
	/** 切换显示的fragment */
    public void switchFragment(Fragment fragment) {
        // Replaces whatever fragment is in content_frame; commit schedules the change instead of
        // applying it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

	public Handler getHandler() {
		return handler;
	}

	public TableLayout getGradeTableLayout() {
		return gradeTableLayout;
	}

	public void setGradeTableLayout(TableLayout gradeTableLayout) {
		this.gradeTableLayout = gradeTableLayout;
	}

	
	
	
	/** 点击事件 */
	@Override
	public void onClick(View v) {
		// A new Fragment_grade and bundle are made on every click; each grade button sets
		// gradeType to a value from 0 to 3 before the fragment replaces the one shown.
		Fragment newContent = new Fragment_grade();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			onBackPressed();
			break;
		case R.id.thisTerm:
			bundle.putInt("gradeType", 0);
			newContent.setArguments(bundle); // 将数据传给fragment1
			switchFragment(newContent);
			break;
		case R.id.properties:
			bundle.putInt("gradeType", 1);
			newContent.setArguments(bundle); // 将数据传给fragment1
			switchFragment(newContent);
			break;
		case R.id.notPass:
			bundle.putInt("gradeType", 2);
			newContent.setArguments(bundle); // 将数据传给fragment1
			switchFragment(newContent);
			break;
		case R.id.pass:
			bundle.putInt("gradeType", 3);
			newContent.setArguments(bundle); // 将数据传给fragment1
			switchFragment(newContent);
			break;				
		default:
			break;
		}
	}
}
