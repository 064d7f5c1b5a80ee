package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.tallefen.car.activity.LoginActivity;
import com.tallefen.car.activity.LoginVeriCodeActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.RegisterStepOneActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs A1-A12: start, account, app lock. */
public class AccountTest extends AppTestBase {

    /** The user table of this test's app (the helper is a singleton that outlives a test). */
    @Before
    public void freshUserTable() {
        ReflectionHelpers.setStaticField(CarWizardDBHelper.class, "instance", null);
        CarWizardDBHelper.Init(app);
    }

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

    /** A2: an unknown number is offered registration; on a new phone an SMS code lets the user in. */
    @Test
    public void logInWithPhoneAndPassword() {
        Activity welcome = launch();
        click(welcome, R.id.login_btn);
        Activity login = next(welcome);
        type(login, R.id.login_edit_phonenum, "13700137000");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.buttonSignIn);
        waitFor("the offer to register", () -> ShadowDialog.getLatestDialog() != null);
        positive();
        Activity stepOne = next(login);
        assertTrue(stepOne instanceof RegisterStepOneActivity);
        assertEquals("13700137000", stepOne.getIntent().getStringExtra("phoneNum").replace("-", ""));

        register("13700137000", "abc123");
        String key = loginKey("13700137000", "abc123");
        http("add_device", key + "|GPS1000000000001");
        http("add_lock", "13700137000|0|3134373839");
        http("rk_newlogin", "13700137000|abc123|other_9|860000000000001|1.2|");
        click(login, R.id.buttonSignIn);
        Activity verify = awaitNext(login);
        assertTrue(verify instanceof LoginVeriCodeActivity);
        click(verify, R.id.getVerifyCodeBtn);
        waitFor("the SMS code", () -> server.getSmsCode("13700137000") != null);
        waitFor("the code sent", () -> String.valueOf(toast()).startsWith("验证码已经"));
        type(verify, R.id.verifyCodeEditText, server.getSmsCode("13700137000"));
        click(verify, R.id.login_veri_confirm);
        assertTrue(awaitNext(verify) instanceof MainActivity);
        CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        assertEquals("13700137000", user.getmUserName());
        assertEquals("abc123", user.getmPassword());
        assertEquals("GPS1000000000001", devices().get(0).getSpiritSn());
    }

    private void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CGDevice> devices() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "CGApp-db", null).getReadableDatabase())
                .newSession().getCgDeviceDao().loadAll();
    }
}
