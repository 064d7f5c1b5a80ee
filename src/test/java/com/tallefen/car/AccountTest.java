package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;


import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.SplashActivity;

import org.junit.Test;

/** Jobs A1-A12: start, account, app lock. */
public class AccountTest extends AppTestBase {

    /** A1: the launcher shows Login/Register with no stored user, the main screen with one. */
    @Test
    public void launcherRoutesByStoredUser() {
        Activity welcome = launch();
        assertTrue(welcome instanceof SplashActivity);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnlayout).getVisibility());
        assertEquals("登录", text(welcome, R.id.login_btn));
        assertEquals("注册", text(welcome, R.id.register_btn));

        signIn("13800138000", "abc123");
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (String tab : new String[] {"Genius", "Message", "Discover", "My"}) {
            tabs.setCurrentTabByTag(tab);
            assertEquals(tab, tabs.getCurrentTabTag());
        }
    }
}
