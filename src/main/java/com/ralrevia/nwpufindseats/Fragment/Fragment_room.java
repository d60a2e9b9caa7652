/*
 * Fetches occupancy data for one apartment with the saved credentials and hands it to the result
 * screen. With no saved credentials it goes straight to the sign-in screen. Otherwise a fetch
 * thread calls JwNetSpider.getOccupiedRoom and reads the first list entry as a status. "0" and "1"
 * lead to error screens, with a toast delivered through handlerMsg; any other entry sets end. A
 * second thread waits until end is set or the fetch thread interrupts it, then posts navigation to
 * Fragment_room_info, which happens only when end is true.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.NetInfo;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class Fragment_room extends Fragment {
    /**
     * Created in onCreateView on the main thread, so messages sent from the fetch thread are
     * handled there, where a toast can be shown.
     */
    private Handler handlerMsg;

    public static SharedPreferences preferences;

    public String xhString;
    public String passwordString;
    /**
     * Status of the last fetch: 0 for rejected credentials, 1 for a server error or failed fetch.
     * The fetch thread sets it before sending a message, and handlerMsg reads it to pick the
     * toast.
     */
    public static int loginInfo;
    public static Context mainContext;
    /**
     * Arguments from the list screen: "num" selects the apartment for the fetch and "name" is
     * passed on as the title.
     */
    Bundle bundle;

    public static NetInfo netInfo = new NetInfo();
    /**
     * Entry 0 is compared against "0" and "1" to detect errors. On success the whole list, that
     * entry included, goes to Fragment_room_info.
     */
    public static ArrayList<String> ocRoomArrayList;
    /**
     * Only a successful fetch sets this; volatile so the waiting thread's loop sees the write.
     */
    volatile Boolean end = false;
    View occupiedRoom;

    ProgressBar progressBar;
    /**
     * Bound to the looper of the thread that constructs the fragment. Fragment_roomlist creates it
     * in a click handler, which runs on the main thread.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        bundle = getArguments();
        mainContext = getActivity();
        occupiedRoom = inflater.inflate(R.layout.fragment_room, container, false);
        progressBar = (ProgressBar) occupiedRoom.findViewById(R.id.progressBar);


        preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing entry reads as "0", which the check below treats as not signed in.
        xhString = preferences.getString("xh", "0");
        passwordString = preferences.getString("password", "0");

        if ("0".equals(xhString)) {
            Fragment newContent = new Fragment_login();
            switchFragment(newContent);
            Toast.makeText(getActivity(), "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
        } else {
            // 定义（重写）处理消息的方法
            handlerMsg = new Handler() {
                int message;

                @Override
                public void handleMessage(Message msg) {
                    // obj must be an Integer, and both senders box loginInfo; the toast itself is
                    // picked from the static loginInfo.
                    message = (int) msg.obj;
                    if (loginInfo == 0) {
                        Toast.makeText(mainContext, "已保存账户密码错误，请修改", Toast.LENGTH_LONG).show();
                    } else if (loginInfo == 1) {
                        Toast.makeText(mainContext, "教务网瘫痪了。。。",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            Thread tProgress = new Thread() {
                @Override
                public void run() {
                    // 等待数据获取完成
                    // The fetch thread interrupts this wait when it ends, on failure too.
                    while (!end && !isInterrupted()) {
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Also reached after the interrupt from a failed fetch. end is still
                            // false then, so no result screen opens and the error screen chosen by
                            // the fetch thread stays.
                            if (end) {
                                Bundle bundlef = new Bundle();
                                bundlef.putStringArrayList("room_info", ocRoomArrayList);
                                bundlef.putString("name", bundle.getString("name"));
                                Fragment newContent = new Fragment_room_info();
                                newContent.setArguments(bundlef);
                                switchFragment(newContent);
                            }
                        }

                    });
                }
            };
            tProgress.start();

            Thread tGet = new Thread() {
                JwNetSpider jwNetSpider = new JwNetSpider();

                @Override
                public void run() {
                    try {
                        // A null result, or an empty list that makes get(0) throw, lands in the
                        // catch and is shown as a server failure.
                        ocRoomArrayList = JwNetSpider.getOccupiedRoom(mainContext, xhString, passwordString, bundle.getString("num"));
                        // Example: a list starting with "0" gives the wrong-credentials toast and
                        // Fragment_login_info, one starting with "1" gives Fragment_palsy, and any
                        // other first entry counts as success.
                        if ("0".equals(ocRoomArrayList.get(0))) {
                            loginInfo = 0;
                            Message message = Message.obtain();
                            message.obj = loginInfo;

                            handlerMsg.sendMessage(message);

                            Fragment newContent = new Fragment_login_info();
                            switchFragment(newContent);
                        } else if ("1".equals(ocRoomArrayList.get(0))) {
                            loginInfo = 1;
                            Message message = Message.obtain();
                            message.obj = loginInfo;
                            handlerMsg.sendMessage(message);
                            Fragment newContent = new Fragment_palsy();
                            switchFragment(newContent);
                        } else {
                            // After this the finally block interrupts the wait, which then sees
                            // end true and opens the result screen.
                            end = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A fetch that fails in any other way is reported as the server being down.
                        loginInfo = 1;
                        handlerMsg.sendMessage(Message.obtain(handlerMsg, 0, loginInfo));
                        switchFragment(new Fragment_palsy());
                    } finally {
                        // Runs on every outcome (success, status error or exception), so the
                        // waiting thread always leaves its loop.
                        tProgress.interrupt();
                    }
                }
            };
            tGet.start();
        }

        return occupiedRoom;
    }

    /**
     * Asks MainActivity to replace the shown content, and does nothing once the fragment has no
     * attached activity.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        MainActivity ra = (MainActivity) getActivity();
        ra.switchContent(fragment);
    }
}
