/*
 * Robolectric tests of the room screens and the offline download. For each of the four buildings,
 * clicking its button opens Fragment_room_info. Its table marks today's five periods per room as
 * taken, with a pink image, or free. The expected rows are recomputed from Servers.DATA in the
 * same text form, so the two lists can be compared. Other tests cover the error routes and the
 * download's files, labels and notification. They also cover reading downloaded data offline and
 * clearing the cache.
 */
package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_login;
import com.ralrevia.nwpufindseats.Fragment.Fragment_login_info;
import com.ralrevia.nwpufindseats.Fragment.Fragment_more;
import com.ralrevia.nwpufindseats.Fragment.Fragment_offdown;
import com.ralrevia.nwpufindseats.Fragment.Fragment_palsy;
import com.ralrevia.nwpufindseats.Fragment.Fragment_room;
import com.ralrevia.nwpufindseats.Fragment.Fragment_room_info;
import com.ralrevia.nwpufindseats.baseData.Global;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.Servers;

public class RoomTest extends AppTest {

    /**
     * BUTTONS, ROOMS, Global.apartmentNum and Global.apartmentName share one building index, 0 to
     * 3.
     */
    private static final int[] BUTTONS = { R.id.roomA, R.id.roomC, R.id.roomD, R.id.roomG };
    private static final String[][] ROOMS = { Global.roomXa, Global.roomXc, Global.roomXd, Global.roomXg };

    /** Today's lines for a building as the stand-in's data has them: room, then 1 taken / 0 free. */
    private static List<String> expected(int building) throws Exception {
        // Maps Calendar's DAY_OF_WEEK (Sunday 1, Monday 2 … Saturday 7) to Monday 1 … Sunday 7:
        // Monday gives "1" and Sunday gives "7".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
        List<String> lines = new ArrayList<String>();
        for (String room : ROOMS[building]) {
            String taken = "";
            // Lines are tab-separated: "taken", building number, room, day, then comma-separated
            // periods. The last matching line wins, and a room with no match keeps "", so all its
            // periods read 0.
            for (String line : Files.readAllLines(Servers.DATA)) {
                String[] f = line.split("\t");
                if (f[0].equals("taken") && f[1].equals(Global.apartmentNum[building]) && f[2].equals(room) && f[3].equals(today)) {
                    taken = f[4];
                }
            }
            StringBuilder row = new StringBuilder(room);
            for (int period = 1; period <= 5; period++) {
                // Example: taken "1,3" yields the room followed by " 1 0 1 0 0".
                row.append(Arrays.asList(taken.split(",")).contains(String.valueOf(period)) ? " 1" : " 0");
            }
            lines.add(row.toString());
        }
        return lines;
    }

    /** Fragment_room_info's table below its header: green images read 0, pink 1. */
    private List<String> shownRooms(int building) {
        // Waits for the fragment to be shown, then checks the building's name in the header before
        // reading the table.
        view(BUTTONS[building]).performClick();
        await(() -> content() instanceof Fragment_room_info);
        assertEquals(Global.apartmentName[building], ((TextView) view(R.id.apartmentTitle)).getText().toString());
        TableLayout table = (TableLayout) view(R.id.occupiedRoomTable);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Cell 0 holds the room label. Later cells are ImageViews, read as 1 for the pink
            // drawable and 0 otherwise, or TextViews as in the header row.
            StringBuilder line = new StringBuilder(((TextView) row.getChildAt(0)).getText());
            for (int j = 1; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                line.append(' ').append(cell instanceof ImageView
                        ? (shadowOf(((ImageView) cell).getDrawable()).getCreatedFromResId() == R.drawable.pink ? "1" : "0")
                        : ((TextView) cell).getText());
            }
            lines.add(line.toString());
        }
        // The first row must be the period header; it is removed so only room rows are compared.
        assertEquals("节次 1 2 3 4 5", lines.remove(0));
        return lines;
    }

    private void offline() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * With no boxes given, the button is clicked with nothing ticked.
     */
    private void download(int... boxes) {
        menu(R.id.ofdBtnLayout);
        for (int box : boxes) {
            ((CheckBox) view(box)).setChecked(true);
        }
        view(R.id.offdownbtn).performClick();
    }

    private String label(int box) {
        return ((CheckBox) view(box)).getText().toString();
    }

    @Test
    public void showsEachBuildingsRoomsForToday() throws Exception {
        // A portal login, method false, is enough to view the rooms.
        saveLogin("2012300001", "nwpu2012", false);
        start();
        for (int building = 0; building < 4; building++) {
            menu(R.id.roomBtnLayout);
            assertEquals(expected(building), shownRooms(building));
        }
    }

    @Test
    public void roomErrors() throws Exception {
        start();
        view(R.id.roomA).performClick();
        idle();
        assertTrue(content() instanceof Fragment_login);
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        // The saved wrong password leads to Fragment_login_info with its toast rather than to the
        // login form.
        saveLogin("2012300001", "nwpu2013", true);
        menu(R.id.roomBtnLayout);
        view(R.id.roomC).performClick();
        await(() -> content() instanceof Fragment_login_info);
        assertEquals("已保存账户密码错误，请修改", ShadowToast.getTextOfLatestToast());

        saveLogin("2012300001", "nwpu2012", true);
        servers.stop();
        menu(R.id.roomBtnLayout);
        view(R.id.roomD).performClick();
        await(() -> content() instanceof Fragment_palsy);
        assertEquals("教务网瘫痪了。。。", ShadowToast.getTextOfLatestToast());

        // A server that signs in but answers "ok" where the room list should be.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers 200 with a 2-byte body, the length matching the bytes of "ok" written
        // next.
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        other.start();
        JwNetSpider.jwUrl = "http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort();
        // The expected toast repeats the previous case's text, so reset makes sure the latest
        // toast comes from this attempt.
        ShadowToast.reset();
        menu(R.id.roomBtnLayout);
        view(R.id.roomG).performClick();
        await(() -> content() instanceof Fragment_palsy);
        other.stop(0);
        assertEquals("教务网瘫痪了。。。", ShadowToast.getTextOfLatestToast());
        awaitThreadsEnd(Fragment_room.class);
    }

    @Test
    public void downloadsTheWeekAndShowsItOffline() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        start();
        // Only Xa and Xg are downloaded; their labels get today's date, while Xc keeps the
        // never-downloaded label.
        download(R.id.checkBox_Xa, R.id.checkBox_Xg);
        await(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content() instanceof Fragment_offdown);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(label(R.id.checkBox_Xa).endsWith("(上次下载:" + today + ")"));
        assertTrue(label(R.id.checkBox_Xg).endsWith("(上次下载:" + today + ")"));
        assertTrue(label(R.id.checkBox_Xc).endsWith("(上次下载:从未)"));

        List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is posted, and its content intent opens Activity_ofdSuccess.
        assertEquals(1, notifications.size());
        assertEquals("找座儿", shadowOf(notifications.get(0)).getContentTitle());
        assertEquals("离线下载完成！", shadowOf(notifications.get(0)).getContentText());
        assertEquals(Activity_ofdSuccess.class.getName(),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // With the servers stopped and no network, building 3's table can only come from the
        // downloaded Xg data, yet must match the live expectation.
        servers.stop();
        offline();
        menu(R.id.roomBtnLayout);
        assertEquals(expected(3), shownRooms(3));
    }

    @Test
    public void notifiesWhenTheDownloadEndsAfterTheUserLeft() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        start();
        download(R.id.checkBox_Xd);
        // The user leaves for the more screen before the download ends. executePendingTransactions
        // commits the switch at once, and the toast and notification must still arrive.
        activity.findViewById(R.id.ivTitleBtnLeft).performClick();
        activity.findViewById(R.id.moreBtnLayout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        await(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertTrue(content() instanceof Fragment_more);
    }

    @Test
    public void downloadNeedsATickAndALogin() {
        start();
        menu(R.id.ofdBtnLayout);
        assertTrue(content() instanceof Fragment_login);
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        // Storing only "xh" is enough to pass the login check and reach the download form.
        activity.getSharedPreferences("user", 0).edit().putString("xh", "2012300001").commit();
        download();
        assertEquals("请至少选择一项进行下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheForgetsTheDownloads() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        start();
        download(R.id.checkBox_Xc);
        await(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Downloading Xc writes room_33 in the app's files directory; cleaning the cache must
        // delete it and reset Xc's label.
        assertTrue(activity.getFileStreamPath("room_33").exists());

        menu(R.id.moreBtnLayout);
        view(R.id.cleanCache).performClick();
        confirm();
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getFileStreamPath("room_33").exists());
        menu(R.id.ofdBtnLayout);
        assertTrue(label(R.id.checkBox_Xc).endsWith("(上次下载:从未)"));
    }
}
