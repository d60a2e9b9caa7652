/*
 * Robolectric tests of the login screen. Each test starts the app through AppTest, opens the login
 * menu entry, fills in the student number and password, picks a login method and clicks login. It
 * then checks the latest toast, which fragment fills the content area, and the "user"
 * SharedPreferences. The helper type waits for a toast newer than any seen before the click, and
 * for no ProgressDialog to be showing, so assertions run only after the background login has
 * finished. Failure paths stop the servers, point JwNetSpider.jwUrl at a socket that never
 * answers, or leave a field empty.
 */
package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.Fragment.Fragment_login;
import com.ralrevia.nwpufindseats.Fragment.Fragment_login_info;
import com.ralrevia.nwpufindseats.baseData.Global;
import com.ralrevia.nwpufindseats.util.AESEncryptor;
import com.ralrevia.nwpufindseats.util.JwNetSpider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class LoginTest extends AppTest {

    /**
     * The cast to TextView also covers the EditText fields, since EditText is a TextView.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * ShadowDialog keeps every dialog that was ever shown, including dismissed ones, so isShowing
     * must also be checked; otherwise a finished login's dialog would still count.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets both fields and checks the method's radio button before the click, so the login handler
     * reads all three inputs as given.
     */
    private void press(String xh, String password, int method) {
        ((EditText) view(R.id.xh)).setText(xh);
        ((EditText) view(R.id.password)).setText(password);
        ((RadioButton) view(method)).setChecked(true);
        view(R.id.login).performClick();
        idle();
    }

    /** Logs in and waits for the answer's toast; the login's progress dialog is gone by then. */
    private void type(String xh, String password, int method) {
        // The count is taken before the click so that the wait needs a toast shown after it.
        // Without this, an earlier toast such as the not-logged-in one would end the wait at once.
        int toasts = ShadowToast.shownToastCount();
        press(xh, password, method);
        await(() -> ShadowToast.shownToastCount() > toasts && !progressShowing());
    }

    /**
     * Precondition for every caller: the app starts logged out, so the login menu entry shows the
     * not-logged-in toast and Fragment_login.
     */
    private void login(String xh, String password, int method) {
        start();
        menu(R.id.loginBtnLayout);
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login);
        type(xh, password, method);
    }

    @Test
    public void logsInWithTeachingAffairsMethod() throws Exception {
        login("2012300001", "nwpu2012", R.id.jw);
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login_info);
        assertEquals("已登录学号：2012300001", text(R.id.logedinInfo));
        // The password is stored AES-encrypted and must decrypt with Global.rawKey back to what
        // was typed; "method" true marks the R.id.jw login.
        SharedPreferences user = activity.getSharedPreferences("user", 0);
        assertEquals("nwpu2012", AESEncryptor.decrypt(Global.rawKey, user.getString("password", "")));
        assertTrue(user.getBoolean("method", false));
    }

    @Test
    public void logsInThroughThePortal() {
        login("2012300002", "xueba666", R.id.digital);
        assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("已登录学号：2012300002", text(R.id.logedinInfo));
        // The default true makes this fail if "method" was never written, so the portal login must
        // store false explicitly.
        assertFalse(activity.getSharedPreferences("user", 0).getBoolean("method", true));
    }

    @Test
    public void refusesAWrongPasswordWithEitherMethod() {
        login("2012300001", "nwpu2013", R.id.jw);
        assertEquals("用户名或密码错误，请重试。。。", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login);
        type("2012300001", "nwpu2013", R.id.digital);
        assertEquals("用户名或密码错误，请重试。。。", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored a student number, so the default "0" comes back.
        assertEquals("0", activity.getSharedPreferences("user", 0).getString("xh", "0"));
    }

    @Test
    public void tellsAnUnreachableServerApart() {
        // With the servers stopped, both methods must give the network toast rather than the
        // wrong-password one, and the form stays in place.
        servers.stop();
        login("2012300001", "nwpu2012", R.id.jw);
        assertEquals("网速不给力，无法得到认证！", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login);
        type("2012300001", "nwpu2013", R.id.digital);
        assertEquals("网速不给力，无法得到认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staysResponsiveWhileTheServerIsSlow() throws Exception {
        // While the server stays silent, press returns with the not-logged-in toast still the
        // latest and the progress dialog showing, so the click does not wait on the request.
        try (ServerSocket silent = silentServer()) {
            JwNetSpider.jwUrl = url(silent);
            start();
            menu(R.id.loginBtnLayout);
            press("2012300001", "nwpu2012", R.id.jw);
            assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
            await(LoginTest::progressShowing);
        }
        // Once try-with-resources has closed the socket, the pending login is expected to end with
        // the network toast and the dialog gone.
        await(() -> "网速不给力，无法得到认证！".equals(ShadowToast.getTextOfLatestToast()) && !progressShowing());
        assertTrue(content() instanceof Fragment_login);
    }

    @Test
    public void asksForAnEmptyField() {
        // An empty password and an empty student number both give the same toast and keep the
        // form.
        login("2012300001", "", R.id.jw);
        assertEquals("哦，您忘输其中一项了吧。。。", ShadowToast.getTextOfLatestToast());
        type("", "nwpu2012", R.id.jw);
        assertEquals("哦，您忘输其中一项了吧。。。", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login);
    }

    @Test
    public void logsOutAfterConfirmAndPicksOrForgetsASavedAccount() {
        login("2012300001", "nwpu2012", R.id.jw);
        // Logging out takes a confirmation; afterwards "xh" is removed, so the default "0" is
        // read.
        view(R.id.clearInfo).performClick();
        confirm();
        assertEquals("已经退出，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login);
        assertEquals("0", activity.getSharedPreferences("user", 0).getString("xh", "0"));

        // The account stays in the saved list after logout: the spinner button opens a PopupWindow
        // whose ListView has exactly one entry.
        view(R.id.ib_spinner).performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        ((RadioButton) view(R.id.digital)).setChecked(true);
        item.findViewById(R.id.user_xh).performClick();
        assertEquals("2012300001", text(R.id.xh));
        assertEquals("nwpu2012", text(R.id.password));
        assertTrue(((RadioButton) view(R.id.jw)).isChecked());
        assertFalse(pop.isShowing());

        // Deleting the saved entry, after its confirmation, empties the list and both the
        // "password" and "method" preference files.
        item.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.getSharedPreferences("password", 0).getAll().isEmpty());
        assertTrue(activity.getSharedPreferences("method", 0).getAll().isEmpty());
    }
}
