package com.ralrevia.nwpufindseats;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralrevia.nwpufindseats.baseData.Global;
import com.ralrevia.nwpufindseats.util.AESEncryptor;
import com.ralrevia.nwpufindseats.util.JwNetSpider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Servers;

/** Runs the app from MainActivity against the servers' stand-in, started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Servers servers;
    protected MainActivity activity;

    @Before
    public void startServers() throws Exception {
        // A new server pair for every test, so no state carries over between tests.
        servers = new Servers(Servers.DATA);
        JwNetSpider.jwUrl = servers.jwUrl();
        JwNetSpider.portalUrl = servers.portalUrl();
        // Drops cookies left over from the previous test's login.
        JwNetSpider.resetHc();
        // A previous test may have left the flag false.
        JwNetSpider.axgdBoolean = true;
    }

    @After
    public void stopServers() throws InterruptedException {
        servers.stop();
        // The progress threads of Fragment_login and Fragment_offdown stay in Looper.loop(); Robolectric's
        // reset after the test waits on each live looper, and now and then hangs on theirs: end them first.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is left running because Robolectric still drives it through idle().
            if (looper != Looper.getMainLooper()) {
                looper.quit();
                // The join is capped at 5 s so a thread that will not end cannot stall the
                // teardown.
                looper.getThread().join(5000);
            }
        }
    }

    protected void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    /** What Fragment_login leaves after a login that saves the password. */
    protected void saveLogin(String xh, String password, boolean jw) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the app's own key and method, so JwNetSpider can decrypt the saved password.
        String encrypted = AESEncryptor.encrypt(Global.rawKey, password);
        // jw sets "method": true means 教务网 login, false means portal login.
        context.getSharedPreferences("user", 0).edit().putString("xh", xh)
                .putString("password", encrypted).putBoolean("method", jw).commit();
    }

    /** Opens the side menu with the title bar's button and picks an entry. */
    protected void menu(int entry) {
        activity.findViewById(R.id.ivTitleBtnLeft).performClick();
        activity.findViewById(entry).performClick();
        idle();
    }

    /** Opens the activity that the app has just started, as Android would. */
    @SuppressWarnings("unchecked")
    protected Activity startedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Confirms the dialog that the app has just shown; progress dialogs don't ask. */
    protected static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips progress dialogs. Every other dialog is assumed to be an
        // AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected View view(int id) {
        return content().getView().findViewById(id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on the loopback that takes connections and answers none; closing it resets them. */
    protected static ServerSocket silentServer() throws IOException {
        // Port 0 picks any free port. The OS completes connections from the backlog, so the client
        // connects and then waits until its read timeout.
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    protected static String url(ServerSocket server) {
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /** Waits until no thread that the given class starts is alive. */
    protected static void awaitThreadsEnd(Class<?> owner) {
        // Inner and anonymous classes of owner are named "Owner$…", so this matches the thread
        // subclasses that owner defines.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(owner.getName() + "$")));
    }

    /** Runs the main looper until the app's background threads bring about the condition. */
    protected static void await(BooleanSupplier condition) {
        // 20 s limit.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives background threads time to run; idle() then runs whatever they
            // posted to the main thread.
            SystemClock.sleep(20);
            idle();
        }
    }
}
