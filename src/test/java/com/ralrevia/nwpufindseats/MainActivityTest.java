/*
 * Robolectric tests of navigation in the main activity. The app starts on Fragment_roomlist with
 * its title. The title bar's left button opens the sliding menu, and each menu entry swaps the
 * content fragment and closes the menu. Entries on Fragment_more open separate activities with
 * their own title bars and back buttons. The tests also cover tapping the title-bar label, the
 * study screen's nine links and the five-page guide.
 */
package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_gradelist;
import com.ralrevia.nwpufindseats.Fragment.Fragment_login;
import com.ralrevia.nwpufindseats.Fragment.Fragment_more;
import com.ralrevia.nwpufindseats.Fragment.Fragment_netFailure;
import com.ralrevia.nwpufindseats.Fragment.Fragment_roomlist;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithRoomListAndTheMenuReachesEachScreen() {
        start();
        assertTrue(content() instanceof Fragment_roomlist);
        assertEquals("找座儿", ((TextView) activity.findViewById(R.id.ivTitleName)).getText().toString());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(R.id.ivTitleBtnLeft).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // performClick is used here instead of the menu helper, so the following assert shows that
        // the entry's own click closes the sliding menu.
        activity.findViewById(R.id.gradeBtnLayout).performClick();
        idle();
        assertTrue(content() instanceof Fragment_gradelist);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        menu(R.id.moreBtnLayout);
        assertTrue(content() instanceof Fragment_more);
        menu(R.id.loginBtnLayout);
        assertTrue("not logged in: the login form", content() instanceof Fragment_login);
        menu(R.id.roomBtnLayout);
        assertTrue(content() instanceof Fragment_roomlist);
        // The network is cleared only after the online screens are reached; the offline download
        // entry then shows Fragment_netFailure instead of its form.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(R.id.ofdBtnLayout);
        assertTrue("offline download needs the network", content() instanceof Fragment_netFailure);
        menu(R.id.exitBtnLayout);
        assertTrue(activity.isFinishing());
    }

    /**
     * Starts the app anew on each call, so each loop round in the test below begins from the start
     * screen.
     */
    private Activity open(int entry) throws Exception {
        start();
        menu(R.id.moreBtnLayout);
        view(entry).performClick();
        return startedActivity();
    }

    @Test
    public void infoScreensOpenWithTheirTitlesAndGoBack() throws Exception {
        int[] entries = { R.id.tips, R.id.readme, R.id.study, R.id.coderNotice, R.id.aboutMe };
        String[] titles = { "找座贴士", "使用说明", "学在工大", "开发者声明", "关于我们" };
        // entries and titles are paired by index and must keep the same length and order.
        for (int i = 0; i < entries.length; i++) {
            Activity screen = open(entries[i]);
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.ivTitleName)).getText().toString());
            screen.findViewById(R.id.ivTitleBtnLeft).performClick();
            // The title serves as the assertion message, naming the screen that did not close.
            assertTrue(titles[i], screen.isFinishing());
        }
    }

    /** The word that lies over a title bar's image button. */
    private static String word(View button) {
        // Relies on the label being the second child, at index 1, of the button's parent; another
        // layout would make the cast or index fail.
        return ((TextView) ((ViewGroup) button.getParent()).getChildAt(1)).getText().toString();
    }

    /** Taps the middle of a view through its window, as a finger would. */
    private static void tap(View view) {
        // The location in the window plus half the size gives the centre: a 100x40 view at (10,20)
        // is tapped at (60,40). Sending DOWN then UP to the root view goes through hit-testing,
        // unlike performClick, so a label lying over the button can take the tap.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void titleBarButtonSaysMenuOnTheStartAndBackElsewhereAndATapOnItsWordReachesIt() throws Exception {
        start();
        View menu = activity.findViewById(R.id.ivTitleBtnLeft);
        assertEquals("菜单", word(menu));
        tap(menu);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        Activity tips = open(R.id.tips);
        View back = tips.findViewById(R.id.ivTitleBtnLeft);
        assertEquals("返回", word(back));
        tap(back);
        assertTrue(tips.isFinishing());
    }

    /**
     * Each of the nine TextViews must carry a URLSpan ending at the end of its text. The first
     * span is read, so a link with no span fails with an index error.
     */
    @Test
    public void studyScreenLinksItsNineEntries() throws Exception {
        Activity study = open(R.id.study);
        int[] links = { R.id.moblieLibrary, R.id.bbs, R.id.openLab, R.id.xlcx, R.id.xcyx,
                R.id.jwdh, R.id.xydh, R.id.npuweibo, R.id.npubus };
        for (int id : links) {
            TextView link = (TextView) study.findViewById(id);
            android.text.Spanned text = (android.text.Spanned) link.getText();
            assertEquals(text.length(), text.getSpanEnd(text.getSpans(0, text.length(), android.text.style.URLSpan.class)[0]));
        }
    }

    @Test
    public void guideShowsFivePagesAndClosesAfterTheLast() throws Exception {
        // The guide's adapter has five pages. Each round clicks the pager's first child and checks
        // the current page; the guide must finish only after the fifth click.
        Activity guide = open(R.id.welcome);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertFalse(guide.isFinishing());
            pager.getChildAt(0).performClick();
            idle();
        }
        assertTrue(guide.isFinishing());
    }
}
