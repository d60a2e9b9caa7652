/*
 * Drives the grade screens from the side menu. Each test saves an encrypted login, clicks one
 * query button, opens the Activity_grade that the click started, and runs the main looper until
 * the wanted fragment shows or the screen is finishing. Helpers turn the shown fragment's title,
 * table and trailing notice into plain strings. Expected values follow the data the servers
 * started by AppTest serve for two accounts.
 */
package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_grade_info;
import com.ralrevia.nwpufindseats.Fragment.Fragment_login;
import com.ralrevia.nwpufindseats.Fragment.Fragment_netFailure;
import com.ralrevia.nwpufindseats.Fragment.Fragment_palsy;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeTest extends AppTest {

    /**
     * Set by query; the helpers read fragments from this activity, not from MainActivity.
     */
    private Activity_grade grades;

    /** Opens a query from Fragment_gradelist and waits for Activity_grade to show a result. */
    private Fragment query(int button, Class<? extends Fragment> result) throws Exception {
        start();
        menu(R.id.gradeBtnLayout);
        view(button).performClick();
        grades = (Activity_grade) startedActivity();
        // A finishing screen also ends the wait, because a refused saved password closes it before
        // any result fragment appears.
        await(() -> result.isInstance(shown()) || grades.isFinishing());
        return shown();
    }

    private Fragment shown() {
        return grades.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The table's lines: a row's cells joined by a space, or a term's heading. */
    private List<String> table() {
        ViewGroup table = (ViewGroup) shown().getView().findViewById(R.id.gradesTable);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            // A TableRow becomes its two cells joined by a space, and any other child is read as a
            // TextView. An attribute heading built from an (attribute, "") pair therefore ends in
            // a space, while a term heading does not.
            lines.add(child instanceof TableRow ? ((TextView) ((TableRow) child).getChildAt(0)).getText()
                    + " " + ((TextView) ((TableRow) child).getChildAt(1)).getText() : ((TextView) child).getText().toString());
        }
        return lines;
    }

    private String title() {
        return ((TextView) shown().getView().findViewById(R.id.gradeTitle)).getText().toString();
    }

    /** The notice that Fragment_grade_info adds below the table. */
    private String notice() {
        LinearLayout layout = (LinearLayout) shown().getView().findViewById(R.id.gradeLinearLayout);
        // The notice is the layout's last child.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void showsThisTermsGrades() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        query(R.id.thisTerm, Fragment_grade_info.class);
        assertEquals("本学期成绩", title());
        assertEquals(Arrays.asList("数据结构 88", "离散数学 76"), table());
    }

    @Test
    public void saysWhenThisTermHasNoGradesYet() throws Exception {
        saveLogin("2012300002", "xueba666", false);
        query(R.id.thisTerm, Fragment_grade_info.class);
        assertEquals("本学期还没有考试哦！", notice());
        assertTrue(table().isEmpty());
    }

    @Test
    public void showsGradesByCourseAttribute() throws Exception {
        saveLogin("2012300001", "nwpu2012", false);
        query(R.id.properties, Fragment_grade_info.class);
        assertEquals("课程属性查询", title());
        // Attributes follow first appearance, and a course retaken under one attribute appears
        // once per row.
        assertEquals(Arrays.asList("必修 ", "高等数学 55", "大学英语 82", "大学物理 48", "高等数学 71",
                "数据结构 88", "选修 ", "音乐欣赏 90", "摄影基础 不及格", "限选 ", "离散数学 76"), table());
    }

    @Test
    public void showsFailedCoursesInRedSections() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        query(R.id.notPass, Fragment_grade_info.class);
        assertEquals("不及格成绩", title());
        assertEquals(Arrays.asList("尚不及格 ", "大学物理 48", "摄影基础 不及格", "曾不及格 ", "高等数学 55"), table());
        ViewGroup table = (ViewGroup) shown().getView().findViewById(R.id.gradesTable);
        // Index 3 is the second heading's row; its first cell must be red.
        assertEquals(Color.RED, ((TextView) ((TableRow) table.getChildAt(3)).getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void greetsAStudentWhoNeverFailed() throws Exception {
        saveLogin("2012300002", "xueba666", true);
        query(R.id.notPass, Fragment_grade_info.class);
        // With no failed courses only the two empty headings come back, so just the opening of the
        // notice is checked.
        assertTrue(notice().startsWith("学霸你好！"));
    }

    @Test
    public void showsPassedGradesByTermNewestFirstEvenAfterAFailedQuery() throws Exception {
        saveLogin("2012300001", "nwpu2013", true);
        query(R.id.thisTerm, Fragment_grade_info.class);
        // The refused first query must close the screen. After the right password is saved, the
        // pass query must still work, with terms expected newest first and only passed courses.
        assertTrue(grades.isFinishing());
        saveLogin("2012300001", "nwpu2012", true);
        query(R.id.pass, Fragment_grade_info.class);
        assertEquals("全部及格成绩", title());
        assertEquals(Arrays.asList("2014-2015秋", "数据结构 88", "离散数学 76", "2013-2014春", "高等数学 71",
                "2013-2014秋", "大学英语 82", "音乐欣赏 90"), table());
    }

    @Test
    public void refusedSavedPasswordClosesTheScreen() throws Exception {
        saveLogin("2012300001", "nwpu2013", true);
        query(R.id.thisTerm, Fragment_grade_info.class);
        assertTrue(grades.isFinishing());
        assertEquals("已保存账户密码错误，请修改", ShadowToast.getTextOfLatestToast());
        // Waits until no thread started by Activity_grade is alive, so none outlives this test.
        awaitThreadsEnd(Activity_grade.class);
    }

    @Test
    public void refusedPasswordOnPassedGradesSaysTheServerFailed() throws Exception {
        saveLogin("2012300001", "nwpu2013", true);
        query(R.id.pass, Fragment_grade_info.class);
        // getAllJgGrade drops the failure code and returns an empty list, so here a refused
        // password is reported as a server failure.
        assertEquals("教务网瘫痪了。。。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsPalsy() throws Exception {
        saveLogin("2012300001", "nwpu2012", true);
        // With the servers stopped, the page request fails, and the screen shows Fragment_palsy.
        servers.stop();
        query(R.id.properties, Fragment_palsy.class);
        assertEquals("教务网瘫痪了。。。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void needsNetworkAndALogin() {
        start();
        menu(R.id.gradeBtnLayout);
        view(R.id.thisTerm).performClick();
        idle();
        // Without a saved login the click switches MainActivity to the login fragment instead of
        // starting Activity_grade.
        assertTrue(content() instanceof Fragment_login);
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());

        menu(R.id.gradeBtnLayout);
        // With no active network NetInfo reports no connection, so the query shows
        // Fragment_netFailure and starts no activity.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(R.id.pass).performClick();
        idle();
        assertTrue(content() instanceof Fragment_netFailure);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
