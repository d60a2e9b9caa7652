/*
 * Logs the user in with a student number and password. A tap on login starts two threads: one
 * shows a progress dialog on its own Looper, and the other calls JwNetSpider.firstLogin, then
 * posts the outcome back through the tapped view. On success, the number and the AES-encrypted
 * password go to the "user" preferences; if the save box is checked, the password and login method
 * also go to the "password" and "method" preferences, keyed by student number. The content then
 * switches to Fragment_login_info. Saved accounts fill a drop-down popup whose rows either fill
 * the form or delete that record.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.baseData.Global;
import com.ralrevia.nwpufindseats.util.AESEncryptor;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.NetInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

/**
 * 登录接口
 * @see com.ralrevia.nwpufindseats.util.JwNetSpider
 *
 */
@SuppressLint({ "ShowToast", "CommitPrefEdits" })
public class Fragment_login extends Fragment implements View.OnClickListener{
  private EditText xh;
  private EditText password;
  private RadioButton jwButton;
  private RadioButton digitalButton;
  private CheckBox checkBox;
  public static View view;
  public static SharedPreferences preferences;
  public static SharedPreferences.Editor editor;
  public static SharedPreferences passwordPreferences;
  public static SharedPreferences.Editor passwordEditor;
  public static SharedPreferences methodPreferences;
  public static SharedPreferences.Editor methodEditor;
  public static Context mainContext;
  public static String xhString;
  public static String passwordString;
  public static TextView login;
  // Snapshots of the saved passwords and methods taken in onCreateView. Deleting an account
  // updates the preferences and userXh but leaves these maps unchanged.
  public static Map<String,String> passwordMap;
  public static Map<String,Boolean> methodMap;
  public static  NetInfo netInfo=new NetInfo();
  // Written by the worker thread before it posts, and read by the posted runnable to choose
  // success or failure handling.
  public static boolean loginFailure=false;
  public static ProgressDialog mydialog;
  // The Looper of the thread that shows mydialog; it is quit once the dialog is dismissed.
  private static Looper progressLooper;
  // Reset to false on each login tap and set to true by the worker once the attempt ends. The
  // dialog thread checks it under the class lock.
  public static Boolean end=false;
  private ImageButton ib_spinner;
  private PopupWindow pop;
  private MyAdapter adapter;
  // Student numbers taken from the "method" preference keys, in the map's iteration order; these
  // are the popup's rows.
  private ArrayList<String> userXh=new ArrayList<String>();
  @SuppressLint("CommitPrefEdits") 
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    view=inflater.inflate(R.layout.fragment_login,container,false);
    mainContext=getActivity();
    // When offline, the view is returned without finding widgets or wiring listeners, so none of
    // the fields below are set by this call.
    if(!netInfo.isNetConnect(mainContext)){
      Fragment newContent = new Fragment_netFailure();
      switchFragment(newContent);
    }
  else{
    login=(TextView)view.findViewById(R.id.login);
    login.setOnClickListener(this);
    xh=(EditText)view.findViewById(R.id.xh);
    password=(EditText)view.findViewById(R.id.password);
    jwButton=(RadioButton)view.findViewById(R.id.jw);
    digitalButton=(RadioButton)view.findViewById(R.id.digital);
    checkBox=(CheckBox)view.findViewById(R.id.savePwd);
    // "user" holds the current login, while "password" and "method" hold per-account records keyed
    // by student number.
    preferences=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
    passwordPreferences=getActivity().getSharedPreferences("password", Context.MODE_PRIVATE);
    methodPreferences=getActivity().getSharedPreferences("method", Context.MODE_PRIVATE);
    editor=preferences.edit();
    passwordEditor=passwordPreferences.edit();
    methodEditor=methodPreferences.edit();
    jwButton.setChecked(false);
    // Digital login is preselected; choosing a saved account can switch it to the other button.
    digitalButton.setChecked(true);
    // getAll returns a Map<String, ?>; these casts assume every "password" value is a String and
    // every "method" value is a Boolean.
    passwordMap=(Map<String,String>)passwordPreferences.getAll();
    methodMap=(Map<String,Boolean>)methodPreferences.getAll();
    initData();
    initView(view);
    return view;
  }
    return view;
  }

  @Override
  public void onClick(View v) {
    // Both fields must be non-empty; otherwise only a toast is shown and no thread starts.
    if("".equals(xh.getText().toString()) ||
       "".equals(password.getText().toString())){
      Toast.makeText(getActivity(), "哦，您忘输其中一项了吧。。。", Toast.LENGTH_SHORT).show();
    }
    else{
    // Clearing end lets this attempt's dialog thread open its dialog.
    end=false;
    xhString=xh.getText().toString();
    passwordString=password.getText().toString();
    final Fragment newContent;
    newContent=new Fragment_login_info();
    // The progress dialog runs on its own Looper thread. It is opened under the lock that
    // dismissProgress takes, and not once end is set.
    Thread tProgress=new Thread(){
      public void run(){
      // The body runs once in practice. After the dialog opens, loop() blocks until
      // dismissProgress quits this Looper, and by then end is true, so the while exits.
      while(!end){
       Looper.prepare();
       synchronized(Fragment_login.class){
       // If the worker has already finished, end is true under the lock, no dialog is opened, and
       // dismissProgress has nothing to dismiss.
       if(end){
         break;
       }
       progressLooper=Looper.myLooper();
       mydialog = ProgressDialog.show(getActivity(),
           "正在登录", "忍受一下吧，毕竟是教务网。\n数字工大登录操作较为复杂，速度更慢。",true);
       mydialog.setCancelable(true);//设置点击屏幕后旋转框消失
       mydialog.show();
       }
       Looper.loop();
      }
      }
    };
    tProgress.start();
    // The network login runs on a worker thread, which then hands the result to the UI thread, so
    // the screen stays responsive during the login.
    Thread t=new Thread(){
    // A new JwNetSpider is created for each login tap.
    JwNetSpider jwNetSpider=new JwNetSpider();
      public void run(){
          editor=preferences.edit();
          passwordEditor=passwordPreferences.edit();
          methodEditor=methodPreferences.edit();
          //存登录方式
          if(jwButton.isChecked()){
          editor.putBoolean("method",true);
          }
          else{
            editor.putBoolean("method",false);
          }
          editor.commit();
          try {
            if(!jwNetSpider.firstLogin(mainContext,xhString,passwordString)){
              loginFailure=true;
            }
            else{
              Looper.prepare();
              loginFailure=false;
            }
          } catch (ClientProtocolException e) {
            e.printStackTrace();
            loginFailure=true;
            JwNetSpider.axgdBoolean=false;
          } catch (IOException e) {
            e.printStackTrace();
            loginFailure=true;
            JwNetSpider.axgdBoolean=false;
          }
          // end is set before dismissProgress, so a dialog thread that has not yet taken the lock
          // will skip opening the dialog.
          end=true;
          dismissProgress();
          // The result is handled on the UI thread, through the login button's view, once this
          // attempt's loginFailure is final.
          v.post(new Runnable(){
            public void run(){
            //处理登录事件
              if(!loginFailure){ 
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);        
                imm.hideSoftInputFromWindow(login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Toast.makeText(mainContext, "登陆成功！", Toast.LENGTH_SHORT).show();
                editor.putString("xh", xhString);
                try {
                  // The encrypted form replaces passwordString, and every store below writes that
                  // value.
                  passwordString =AESEncryptor.encrypt(Global.rawKey, passwordString);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                // If "password" is absent (default "0"), it is filled; otherwise the value goes to
                // "dPassword". So the first successful login writes "password" and later ones
                // write "dPassword".
                if("0".equals(preferences.getString("password", "0"))){
                editor.putString("password", passwordString);
                }
                else{
                  editor.putString("dPassword", passwordString);
                }
                editor.commit();
                // With the box unchecked, no per-account record is written. With it checked, the
                // method committed at the start of this attempt and the encrypted password are
                // stored under the student number.
                if(!checkBox.isChecked()){
                  Global.savePwdBoolean=false;
                }
                else{
                  methodEditor.putBoolean(xhString,preferences.getBoolean("method", true));
                  passwordEditor.putString(xhString, passwordString);
                  methodEditor.commit();
                  passwordEditor.commit();
                }
                if (newContent == null) {
                  return;
                }
                switchFragment(newContent);
              }
              else{
              // axgdBoolean true means the credentials were rejected. When it is false, as after
              // an exception, the network message is shown and the flag is reset to true for the
              // next attempt.
              if(JwNetSpider.axgdBoolean){
                Toast.makeText(mainContext, "用户名或密码错误，请重试。。。", Toast.LENGTH_SHORT).show();
              }
              else{
                Toast.makeText(mainContext, "网速不给力，无法得到认证！", Toast.LENGTH_SHORT).show();
                JwNetSpider.axgdBoolean=true;
              }
              }
            }
          });
        }
      };
      t.start();
    }
  }
  
  // Called once per onCreateView when online; it collects the saved student numbers from the
  // "method" keys, which are also the "password" keys.
  private void initData(){
    Set<Entry<String, Boolean>> entries = methodMap.entrySet();
    Iterator<Entry<String, Boolean>> it = entries.iterator();
    while(it.hasNext()){
      Entry<String, Boolean> entry=it.next();
      userXh.add(entry.getKey());
    }
  }
  
  private void initView(View view){
    xh=(EditText)view.findViewById(R.id.xh);
    ib_spinner = (ImageButton)view.findViewById(R.id.ib_spinner);
    // Each tap builds a fresh list and adapter in a popup as wide as the number field and 450
    // pixels tall, shown just below it. Focusable true together with a background drawable lets a
    // touch outside close the popup.
    ib_spinner.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        ListView listView = new ListView(getActivity().getApplicationContext());
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(4);
        // The delete dialog uses this field to refresh the list after removing a row.
        adapter=new MyAdapter();
        listView.setAdapter(adapter);
        pop = new PopupWindow(listView,
                xh.getWidth(), 450,true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.showAsDropDown(xh, 0, -5);
      }
    });
  }
  
  /**
   * Dismisses the progress dialog, if its thread has opened one, and quits that thread's Looper so
   * that the thread ends. Called by the worker thread after end is set.
   */
  private static void dismissProgress(){
    // Takes the same lock as the dialog thread, so a dialog cannot open after this check. Quitting
    // the Looper ends that thread, and clearing mydialog makes a second call do nothing.
    synchronized(Fragment_login.class){
      if(mydialog!=null){
        mydialog.dismiss();
        progressLooper.quitSafely();
        mydialog=null;
      }
    }
  }

  // This does nothing if the fragment is detached; otherwise the host MainActivity replaces its
  // content.
  private void switchFragment(Fragment fragment) {
    if (getActivity() == null)
      return;
    MainActivity ra = (MainActivity) getActivity();
    ra.switchContent(fragment);
  }
  
  // Adapts userXh to popup rows; each row fills the form when tapped and has a delete button.
  class MyAdapter extends BaseAdapter{
    @Override
    public int getCount() {
      return userXh.size();
    }

    @Override
    public Object getItem(int position) {
      return userXh.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // A new row view is inflated on every call; convertView is not reused.
      View view=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.user_item, parent, false);
      TextView user_xh=(TextView)view.findViewById(R.id.user_xh);
      ImageButton delete=(ImageButton)view.findViewById(R.id.delete);
      user_xh.setText(userXh.get(position));
      user_xh.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          // The form is filled from the snapshot maps. If decryption throws, the password field
          // keeps its old text, but the method and number are still set.
          xh.setText(userXh.get(position));
          String decryptPassword;
          try {
            decryptPassword = AESEncryptor.decrypt(Global.rawKey,passwordMap.get(userXh.get(position)));
            password.setText(decryptPassword);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // true means jw login, false means digital, as stored by the save-box branch of the
          // login.
          if(methodMap.get(userXh.get(position))){
            jwButton.setChecked(true);
            digitalButton.setChecked(false);
          }
          else{
            jwButton.setChecked(false);
            digitalButton.setChecked(true);
          }
          pop.dismiss();
        }
      });
      delete.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          dialog(position);
        }
      });
      return view;
    }
    
    /**
     * On confirm, the account is removed from both per-account files and from userXh, and the list
     * is refreshed. The "user" file and the snapshot maps are left as they were.
     */
    public void dialog(final int position){
      AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
      builder.setTitle("提示");
      builder.setMessage("确认删除该帐号的登陆记录吗？");
      builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          methodEditor.remove(userXh.get(position));
          passwordEditor.remove(userXh.get(position));
          methodEditor.commit();
          passwordEditor.commit();
          userXh.remove(position);
          adapter.notifyDataSetChanged();
          dialog.dismiss();
          Toast.makeText(getActivity(), "清除成功！", Toast.LENGTH_SHORT).show();
        }
      });
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      //通过开始创建好的builder创建提示框并显示
      builder.create().show();
    }
    
  }

}
