package com.ralrevia.nwpufindseats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start: opens MainActivity under Robolectric against the servers' stand-in, as a user
 * opens the app, and prints what its screen and side menu show. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void opensMainActivity() {
        super.start();
        System.out.println("== MainActivity ==");
        print(activity.getWindow().getDecorView(), "");
        activity.findViewById(R.id.ivTitleBtnLeft).performClick();
        System.out.println("== its side menu, opened with the title bar's left button ==");
        // The login entry's parent is the menu's list of entries, so only the menu is printed
        // here.
        print((View) activity.findViewById(R.id.loginBtnLayout).getParent(), "");
        System.out.println("servers' stand-in: " + servers.jwUrl() + " and " + servers.portalUrl());
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all its children, so the closed menu doesn't
        // appear in the first print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
