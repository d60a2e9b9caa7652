/*
 * Robolectric tests of the lost-and-found entry on Fragment_more. openLost saves a login, starts
 * the app, opens the more screen and clicks the entry. For a portal login the tests expect a
 * started Activity_lost, which signs in to the portal and loads its page in a WebProgressBar. The
 * portal session cookie is handed to the WebView's CookieManager. The tests check that cookie,
 * that the activity closes with the network toast when the portal refuses or stays silent, and
 * that an R.id.jw login is turned away.
 */
package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.ralrevia.nwpufindseats.Fragment.Fragment_login_info;
import com.ralrevia.nwpufindseats.Fragment.Fragment_more;
import com.ralrevia.nwpufindseats.Fragment.Fragment_webHtml;
import com.ralrevia.nwpufindseats.util.JwNetSpider;
import com.ralrevia.nwpufindseats.util.WebProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class LostTest extends AppTest {

    /**
     * With jw true no activity is expected to start, so null is returned and the test checks the
     * toast and fragment instead.
     */
    private Activity openLost(String password, boolean jw) throws Exception {
        saveLogin("2012300002", password, jw);
        start();
        menu(R.id.moreBtnLayout);
        view(R.id.lost).performClick();
        idle();
        return jw ? null : startedActivity();
    }

    @Test
    public void opensThePortalPageWithItsSessionCookie() throws Exception {
        Activity lost = openLost("xueba666", false);
        Fragment_webHtml page = (Fragment_webHtml) ((Activity_lost) lost).getSupportFragmentManager().findFragmentById(R.id.frame);
        WebProgressBar web = (WebProgressBar) lost.findViewById(R.id.webkit);
        // The page loads asynchronously, so the test waits for any loaded URL before comparing it
        // with urlLost.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("失物招领", Activity_lost.commonTitle.getText().toString());
        assertEquals(page.urlLost, shadowOf(web).getLastLoadedUrl());
        // CookieManager must return exactly name=value of the portal's session cookie for urlLost,
        // so that one cookie alone is set for that URL.
        assertEquals(Fragment_webHtml.sessionCookie.getName() + "=" + Fragment_webHtml.sessionCookie.getValue(),
                CookieManager.getInstance().getCookie(page.urlLost));
        assertTrue(Fragment_webHtml.sessionCookie.getName().startsWith("PORTAL"));
        assertFalse(Fragment_more.lostDialog.isShowing());
        assertFalse(lost.isFinishing());
    }

    @Test
    public void closesWhenThePortalRefuses() throws Exception {
        // This password differs from the accepted one in the first test, so the portal refuses.
        // The activity finishes with the same network toast an unreachable server gives.
        Activity lost = openLost("xueba667", false);
        await(lost::isFinishing);
        assertEquals("网速不给力，无法得到认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWhileThePortalIsSlow() throws Exception {
        Activity lost;
        // While the portal is silent the activity stays open, nothing is loaded and lostDialog
        // shows; after the socket closes the activity is expected to finish.
        try (ServerSocket silent = silentServer()) {
            JwNetSpider.portalUrl = url(silent);
            lost = openLost("xueba666", false);
            assertFalse(lost.isFinishing());
            assertNull(shadowOf((WebProgressBar) lost.findViewById(R.id.webkit)).getLastLoadedUrl());
            assertTrue(Fragment_more.lostDialog.isShowing());
        }
        await(lost::isFinishing);
        assertEquals("网速不给力，无法得到认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void needsTheDigitalMethod() throws Exception {
        openLost("xueba666", true);
        assertEquals("此功能您需要以“翱翔工大”方式登录", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof Fragment_login_info);
    }
}
