/*
 * End-to-end Robolectric tests that drive the app's real screens through launch, login,
 * registration, password and gesture reset, the app lock and logout. Each test moves between
 * screens by taking the next started activity and confirming dialogs. It hands a finished screen's
 * result back to its parent itself, because Robolectric does not deliver results. State is checked
 * in three places: on-screen text and toasts, the local user table and preferences, and the test
 * server's replies to direct HTTP calls. The private helpers at the end act as the user's finger,
 * confirm dialogs and fake time away for the lock gate by rewriting the stored lock time.
 */
package com.tallefen.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnobex.LockActivity;
import com.tallefen.car.activity.AddDeviceActivity;
import com.tallefen.car.activity.BaseActivity;
import com.tallefen.car.activity.DeviceDetailActivity;
import com.tallefen.car.activity.FeedBackActivity;
import com.tallefen.car.activity.LoginActivity;
import com.tallefen.car.activity.LoginVeriCodeActivity;
import com.tallefen.car.activity.MainActivity;
import com.tallefen.car.activity.RegisterStepOneActivity;
import com.tallefen.car.activity.SplashActivity;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.util.PreferenceUtils;
import com.tallefen.car.util.PushUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.valrerel.SimpleNumberLock.NumberLockActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start, account, app lock. */
public class AccountTest extends AppTestBase {

    /** The launcher shows Login/Register with no stored user, the main screen with one. */
    @Test
    public void launcherRoutesByStoredUser() {
        Activity welcome = launch();
        assertTrue(welcome instanceof SplashActivity);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnlayout).getVisibility());
        assertEquals("登录", text(welcome, R.id.login_btn));
        assertEquals("注册", text(welcome, R.id.register_btn));

        // Signing in stores a user, so the second launch skips the welcome buttons and opens the
        // main screen.
        signIn("13800138000", "abc123");
        Activity main = launch();
        assertTrue(main instanceof MainActivity);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Switching by tag and reading it back shows that each tag exists; an unknown tag leaves
        // the current tab unchanged, and the assertion fails.
        for (String tab : new String[] {"Genius", "Message", "Discover", "My"}) {
            tabs.setCurrentTabByTag(tab);
            assertEquals(tab, tabs.getCurrentTabTag());
        }
    }

    /** An unknown number is offered registration; on a new phone an SMS code lets the user in. */
    @Test
    public void logInWithPhoneAndPassword() {
        Activity login = loginScreen();
        type(login, R.id.login_edit_phonenum, "13700137000");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.buttonSignIn);
        // For a number the server does not know, sign-in asks whether to register; confirming
        // leads to the first registration step.
        confirm();
        Activity stepOne = next(login);
        assertTrue(stepOne instanceof RegisterStepOneActivity);
        // Dashes are removed before comparing, so the check holds whether or not the screen
        // formats the number.
        assertEquals("13700137000", stepOne.getIntent().getStringExtra("phoneNum").replace("-", ""));

        // The server is primed so that the account exists, owns a device and a lock, and already
        // has a login on record, so this sign-in goes to SMS verification.
        register("13700137000", "abc123");
        String key = loginKey("13700137000", "abc123");
        http("add_device", key + "|GPS1000000000001");
        http("add_lock", "13700137000|0|3134373839");
        http("rk_newlogin", "13700137000|abc123|other_9|860000000000001|1.2|");
        click(login, R.id.buttonSignIn);
        Activity verify = awaitNext(login);
        assertTrue(verify instanceof LoginVeriCodeActivity);
        click(verify, R.id.getVerifyCodeBtn);
        // Polled rather than asserted at once, because the code and its toast appear only after
        // the request has been answered.
        waitFor("the SMS code", () -> server.getSmsCode("13700137000") != null);
        waitFor("the code sent", () -> String.valueOf(toast()).startsWith("验证码已经"));
        type(verify, R.id.verifyCodeEditText, server.getSmsCode("13700137000"));
        click(verify, R.id.login_veri_confirm);
        assertTrue(awaitNext(verify) instanceof MainActivity);
        CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        assertEquals("13700137000", user.getmUserName());
        assertEquals("abc123", user.getmPassword());
        // The device set up on the server is now in the local device table too.
        assertEquals("GPS1000000000001", devices().get(0).getSpiritSn());
    }

    /** A screen told that the session expired gets the app to log in again, then retries. */
    @Test
    public void sessionExpiryLogsInSilently() {
        Activity main = signIn("13100131000", "abc123");
        CarWizardUser user = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();
        // The stored user row is deleted and reinserted with its key set to "expired", so the next
        // request carries a stale key.
        user.setmUserKey("expired");
        CarWizardDBHelper.getInstance().delectCarWizardUser();
        CarWizardDBHelper.getInstance().insertCarWizardUser(user);
        tab(main, "Discover");
        click(main, R.id.car_borrower);
        Activity search = next(main);
        ((TextView) search.findViewById(R.id.et_sn)).setText("GPS1000000000001");
        click(search, R.id.bt_query);
        Activity login = awaitNext(main);
        assertTrue(login instanceof LoginActivity);
        // After the silent login the search screen retries the query and starts the detail screen;
        // peek waits without consuming the intent, and get then takes it.
        waitFor("the detail after the retry", () -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(DeviceDetailActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The stale key was replaced by the one from the fresh login.
        assertFalse("expired".equals(CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserKey()));
    }

    /** Three steps of registration and a gesture; the new user is on the main screen, unasked. */
    @Test
    public void registerThenDrawGesture() {
        // The gate flag starts cleared, so the final null check shows that the new user reached
        // the main screen with no lock screen started even while the gate was closed.
        BaseActivity.ALLOW_ENTER = false;
        Activity welcome = launch();
        click(welcome, R.id.register_btn);
        Activity one = next(welcome);
        type(one, R.id.register_phone_num_edit_text, "13600136000");
        click(one, R.id.get_verify_code);
        Activity two = awaitNext(one);
        click(two, R.id.get_veri_code);
        // Confirms the dialog that follows the code request; the code itself is then read from the
        // server rather than from an SMS.
        confirm();
        type(two, R.id.register_two_veriCode, server.getSmsCode("13600136000"));
        click(two, R.id.register_two_register);
        Activity three = next(two);
        type(three, R.id.register_password_one, "abc123");
        type(three, R.id.register_password_two, "abc123");
        click(three, R.id.register_three_register);
        confirm();
        Activity setup = next(three);
        drawTwice(setup, "14789");
        waitFor("the gesture saved", setup::isFinishing);
        // Each screen was started for a result, so results go back child to parent in reverse
        // order until the welcome screen, which then opens main.
        returnResult(setup, three);
        returnResult(three, two);
        returnResult(two, one);
        returnResult(one, welcome);
        Activity main = next(welcome);
        assertTrue(main instanceof MainActivity);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("13600136000", CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmUserName());
        assertEquals("3134373839", PreferenceUtils.getGestureLock(app));
    }

    /** A forgotten login password is reset by SMS code; the next login takes the new one. */
    @Test
    public void resetPasswordBySms() {
        register("13500135000", "abc123");
        http("add_lock", "13500135000|0|3134373839");
        Activity login = loginScreen();
        click(login, R.id.todo_find_psw);
        Activity find = next(login);
        type(find, R.id.phoneNum_fp, "13500135000");
        clickText(find, app.getString(R.string.findpsw_get_code));
        Activity two = next(find);
        click(two, R.id.get_veri_code);
        confirm();
        type(two, R.id.register_two_veriCode, server.getSmsCode("13500135000"));
        click(two, R.id.register_two_register);
        Activity three = next(two);
        type(three, R.id.register_password_one, "xyz789");
        type(three, R.id.register_password_two, "xyz789");
        click(three, R.id.register_three_confirm);
        waitFor("the new password set", three::isFinishing);
        assertEquals("密码设置成功，请牢记您的密码！", toast());
        returnResult(three, two);
        // Receiving the success result makes the code step finish as well.
        assertTrue(two.isFinishing());

        // The login screen stays open underneath, so the reset is proved by signing in there with
        // the new password.
        type(login, R.id.login_edit_phonenum, "13500135000");
        type(login, R.id.login_edit_password, "xyz789");
        click(login, R.id.buttonSignIn);
        assertTrue(awaitNext(login) instanceof MainActivity);
        assertEquals("xyz789", CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmPassword());
    }

    /** A user with no gesture draws one at login; under 4 dots or a differing repeat is refused. */
    @Test
    public void drawConfirmUploadGesture() {
        register("13400134000", "abc123");
        Activity login = loginScreen();
        type(login, R.id.login_edit_phonenum, "13400134000");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.buttonSignIn);
        Activity setup = awaitNext(login);
        // Three cells are refused as too short.
        draw(setup, R.id.lock_pattern, "123");
        assertEquals(app.getString(R.string.pattern_password_less_digits), toast());
        draw(setup, R.id.lock_pattern, "1235");
        click(setup, R.id.right_btn);
        // A repeat that differs from the first drawing is refused.
        draw(setup, R.id.lock_pattern, "1478");
        assertEquals("密码不一致，请重新输入", toast());
        // After the mismatch the screen still holds the first drawing and waits for its repeat, so
        // one redraw and one click finish it.
        draw(setup, R.id.lock_pattern, "1235");
        click(setup, R.id.right_btn);
        waitFor("the gesture uploaded", setup::isFinishing);
        // The server's login reply now carries the uploaded gesture value.
        assertTrue(http("rk_login", "13400134000|abc123").contains("\"lockpass\":\"31323335\""));
        assertEquals("31323335", PreferenceUtils.getGestureLock(app));
        returnResult(setup, login);
        assertTrue(next(login) instanceof MainActivity);
    }

    /**
     * Back after the delay the gesture is asked; a wrong one is refused and cleared, the right
     * one lets in; "forgot" resets it by SMS; with no gesture stored the app stays open.
     */
    @Test
    public void lockGateAsksGesture() {
        Activity main = signIn("13300133000", "abc123");
        Activity lock = leaveAndReturn(main);
        assertTrue(lock instanceof LockActivity);
        draw(lock, R.id.lock_pattern_view, "123");
        assertEquals(app.getString(R.string.input_error), toast());
        // The list object held by the view's pattern field is read before the two-second idle, so
        // the assertion can see that same list emptied by the delayed clear.
        List<?> drawn = ReflectionHelpers.getField(lock.findViewById(R.id.lock_pattern_view), "pattern");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(drawn.isEmpty());
        draw(lock, R.id.lock_pattern_view, GESTURE);
        returnResult(lock, main);
        // Only the correct gesture opens the gate flag.
        assertTrue(BaseActivity.ALLOW_ENTER);

        lock = leaveAndReturn(main);
        click(lock, R.id.btn_gesture_find);
        Activity find = next(lock);
        type(find, R.id.phoneNum_fp, "13300133000");
        clickText(find, app.getString(R.string.findpsw_get_code));
        Activity two = next(find);
        click(two, R.id.get_veri_code);
        confirm();
        type(two, R.id.register_two_veriCode, server.getSmsCode("13300133000"));
        click(two, R.id.register_two_register);
        Activity setup = next(two);
        drawTwice(setup, "2589");
        waitFor("the new gesture saved", setup::isFinishing);
        returnResult(setup, two);
        // Pausing and resuming the lock screen lets it take up the gesture saved in the meantime
        // before the new one is drawn.
        controller(lock).pause().resume();
        draw(lock, R.id.lock_pattern_view, "2589");
        returnResult(lock, main);

        // With the lock type preference removed no lock is stored, so the returning screen
        // finishes at once and main stays open.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("LOCK_TYPE").commit();
        lock = leaveAndReturn(main);
        assertTrue(lock.isFinishing());
        returnResult(lock, main);
        assertFalse(main.isFinishing());
    }

    /**
     * A 4-digit number lock is set and the real-name step skipped; the lock gate then asks the
     * number. The offer to choose it (AddDeviceActivity's list dialog) is shown by no code path,
     * so the test answers the dialog's callback as the list would.
     */
    @Test
    public void numberLockSetThenUnlocks() {
        Activity main = signIn("13200132000", "abc123");
        tab(main, "Discover");
        click(main, R.id.car_cg);
        AddDeviceActivity add = (AddDeviceActivity) next(main);
        // Calls the dialog callback directly with the item the list would pass.
        add.onListItemSelected("设置数字密码", 1, 0);
        Activity number = next(add);
        // The fourth press completes the entry, so the number view hands it on and the real-name
        // screen opens.
        press(number, "2580");
        Activity realName = awaitNext(number);
        click(realName, R.id.btn_ignore);
        returnResult(realName, number);
        assertEquals(Activity.RESULT_OK, shadowOf(number).getResultCode());
        assertEquals("2580", PreferenceUtils.getNumberLock(app));
        // The server's login reply carries the new number together with its lock type.
        assertTrue(http("rk_login", "13200132000|abc123").contains("\"lockpass\":\"2580\",\"locktype\":\"1\""));

        Activity lock = leaveAndReturn(main);
        assertTrue(lock instanceof NumberLockActivity);
        press(lock, "1111");
        // A wrong entry leaves the lock shown with a toast; the number view has already cleared
        // the four digits for the next try.
        assertEquals("数字密码不对", ShadowToast.getTextOfLatestToast());
        press(lock, "2580");
        returnResult(lock, main);
        assertTrue(BaseActivity.ALLOW_ENTER);
        assertFalse(main.isFinishing());
    }

    /**
     * The password manager switches the guest lock off and on and sets its delay, both obeyed
     * by the gate; it changes the login password and the gesture.
     */
    @Test
    public void passwordManager() {
        Activity main = signIn("13000130000", "abc123");
        tab(main, "My");
        click(main, R.id.change_password_btn);
        Activity manager = next(main);
        assertEquals("已开启", text(manager, R.id.gpc_lock_status));
        click(manager, R.id.switch_gpc);
        assertEquals("已关闭", text(manager, R.id.gpc_lock_status));
        assertFalse(manager.findViewById(R.id.lock_time_delay).isEnabled());
        // With the lock switched off, even a minute away starts nothing.
        leave(manager, Duration.ofMinutes(1));
        assertNull(shadowOf(manager).getNextStartedActivity());
        click(manager, R.id.switch_gpc);
        ((Spinner) manager.findViewById(R.id.lock_time_delay)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner item 1 stores a delay of 30000 ms, which is 30 s.
        assertEquals(30000, PreferenceUtils.getPrefLong(app, "LAST_LOCK_DELAY_TIME_KEY", 0));
        // 20 s away is under the 30 s delay, so no lock appears; the later 40 s exceeds it, and
        // the lock screen opens.
        leave(manager, Duration.ofSeconds(20));
        assertNull(shadowOf(manager).getNextStartedActivity());
        leave(manager, Duration.ofSeconds(40));
        Activity lock = next(manager);
        draw(lock, R.id.lock_pattern_view, GESTURE);
        returnResult(lock, manager);

        clickText(manager, app.getString(R.string.pwd_manager_modify_login));
        Activity change = next(manager);
        // The old password is wrong at first; after the refusal only that field is retyped, and
        // the new-password fields keep their text.
        type(change, R.id.originalPwd, "abc999");
        type(change, R.id.newPwd, "new456");
        type(change, R.id.confirmPwd, "new456");
        click(change, R.id.pwd_change);
        waitFor("a wrong old password refused", () -> "原密码错误".equals(toast()));
        type(change, R.id.originalPwd, "abc123");
        click(change, R.id.pwd_change);
        waitFor("the password changed", change::isFinishing);
        assertEquals("修改密码成功", toast());
        assertEquals("new456", CarWizardDBHelper.getInstance().getCarWizardUserFromTable().getmPassword());
        // The server now accepts a login with the new password, and its reply starts with state 0.
        assertTrue(http("rk_login", "13000130000|new456").startsWith("{\"state\":0"));

        clickText(manager, app.getString(R.string.pwd_manager_modify_gesture));
        // Changing the gesture first asks for the current one on a lock screen, then opens setup.
        lock = next(manager);
        draw(lock, R.id.lock_pattern_view, GESTURE);
        returnResult(lock, manager);
        Activity setup = next(manager);
        drawTwice(setup, "2589");
        waitFor("the new gesture saved", setup::isFinishing);
        assertEquals("32353839", PreferenceUtils.getGestureLock(app));
    }

    /** Logging out releases the push binding, removes user and devices, shows a filled login. */
    @Test
    public void logOut() {
        Activity main = signInOwning("13900139001", "abc123", "GPS1000000000001");
        // Waits until the server binds this device's push ID to the phone number, so the later
        // null shows that logout removed the binding.
        waitFor("the push binding", () -> "13900139001".equals(server.getPushPhone(PushUtils.getDeviceID(app))));
        tab(main, "My");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        confirm();
        Activity login = awaitNext(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals("注销成功", toast());
        assertNull(server.getPushPhone(PushUtils.getDeviceID(app)));
        assertNull(CarWizardDBHelper.getInstance().getCarWizardUserFromTable());
        assertTrue(devices().isEmpty());
        // Only the password is typed, because the phone field is expected to be filled already.
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.buttonSignIn);
        assertTrue(awaitNext(login) instanceof MainActivity);
    }

    /** The about screen shows the version, answers the update check and dials the hotline. */
    @Test
    public void about() {
        Activity main = signIn("13900139002", "abc123");
        tab(main, "My");
        click(main, R.id.about_wizard_btn);
        Activity about = next(main);
        assertEquals("V1.2", text(about, R.id.tv_app_version));
        assertEquals("最新版本", text(about, R.id.version));
        click(about, R.id.btn_serial_phone);
        // The call intent is recorded rather than run, so its action and number can be checked.
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01234567890", call.getDataString());
        // The dial depends on the CALL_PHONE permission, so its grant is checked as well.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                app.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, app.getPackageName()));
    }

    /** The My tab's menu opens the feedback screen; submitting closes it. */
    @Test
    public void feedback() {
        Activity main = signIn("13900139003", "abc123");
        tab(main, "My");
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        Activity feedback = next(main);
        assertTrue(feedback instanceof FeedBackActivity);
        shadowOf(feedback).clickMenuItem(R.id.action_submit);
        assertTrue(feedback.isFinishing());
    }

    /** Harmless mistakes on the login, password-reset and SMS-check screens are refused. */
    @Test
    public void loginScreensRefuseMistakes() {
        register("13900139004", "abc123");
        Activity login = loginScreen();
        click(login, R.id.buttonSignIn);
        assertEquals("请输入您的手机号码", toast());
        type(login, R.id.login_edit_phonenum, "12345678901");
        click(login, R.id.buttonSignIn);
        assertEquals("手机号码格式不正确", toast());
        type(login, R.id.login_edit_phonenum, "13900139004");
        click(login, R.id.buttonSignIn);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_edit_password, "abc999");
        click(login, R.id.buttonSignIn);
        // A wrong password is refused only after the server answers, so the refusal is polled for.
        waitFor("the refusal", () -> "登录失败".equals(toast()));

        click(login, R.id.todo_find_psw);
        Activity find = next(login);
        clickText(find, app.getString(R.string.findpsw_get_code));
        assertEquals("请输入手机号码", toast());
        type(find, R.id.phoneNum_fp, "1390013900");
        clickText(find, app.getString(R.string.findpsw_get_code));
        assertEquals("手机号码格式不正确", toast());

        // Priming a prior login sends the next sign-in to the SMS check.
        http("rk_newlogin", "13900139004|abc123|other_9|860000000000001|1.2|");
        type(login, R.id.login_edit_password, "abc123");
        click(login, R.id.buttonSignIn);
        Activity verify = awaitNext(login);
        click(verify, R.id.getVerifyCodeBtn);
        waitFor("the SMS code", () -> server.getSmsCode("13900139004") != null);
        type(verify, R.id.verifyCodeEditText, otherCode("13900139004"));
        click(verify, R.id.login_veri_confirm);
        assertEquals("验证码错误", toast());
    }

    /** Harmless mistakes on the three registration steps are refused. */
    @Test
    public void registerScreensRefuseMistakes() {
        // Registering this number first makes the later code request for it refused as already
        // taken.
        register("13900139005", "abc123");
        Activity welcome = launch();
        click(welcome, R.id.register_btn);
        Activity one = next(welcome);
        click(one, R.id.get_verify_code);
        assertEquals("手机号码不能为空", toast());
        type(one, R.id.register_phone_num_edit_text, "12345678901");
        click(one, R.id.get_verify_code);
        assertEquals("手机号码格式不正确", toast());
        type(one, R.id.register_phone_num_edit_text, "13900139005");
        click(one, R.id.get_verify_code);
        waitFor("the refusal", () -> "当前手机号码已经被注册".equals(toast()));

        type(one, R.id.register_phone_num_edit_text, "13900139006");
        click(one, R.id.get_verify_code);
        Activity two = awaitNext(one);
        click(two, R.id.register_two_register);
        assertEquals("请输入验证码", toast());
        // A code typed before any was requested is reported as expired.
        type(two, R.id.register_two_veriCode, "123456");
        click(two, R.id.register_two_register);
        assertEquals("验证码已过期，请重新获取", toast());
        click(two, R.id.get_veri_code);
        confirm();
        type(two, R.id.register_two_veriCode, otherCode("13900139006"));
        click(two, R.id.register_two_register);
        assertEquals("验证码错误", toast());

        type(two, R.id.register_two_veriCode, server.getSmsCode("13900139006"));
        click(two, R.id.register_two_register);
        Activity three = next(two);
        type(three, R.id.register_password_one, "abc");
        click(three, R.id.register_three_register);
        assertEquals("密码为6到16位字母或数字", toast());
        type(three, R.id.register_password_one, "abc123");
        type(three, R.id.register_password_two, "abc124");
        click(three, R.id.register_three_register);
        assertEquals("两次输入的密码不一致", toast());
    }

    /** A code that is not the one the stand-in sent. */
    private String otherCode(String phone) {
        // Adds one modulo 1000000 and pads to six digits, so the result always differs from a
        // six-digit sent code: 123456 gives 123457, and 999999 gives 000000.
        return String.format("%06d", (Integer.parseInt(server.getSmsCode(phone)) + 1) % 1000000);
    }

    /** Taps the digit keys of the number lock. */
    private void press(Activity activity, String digits) {
        // Each digit is searched for within the lock view; FIND_VIEWS_WITH_TEXT matches labels
        // containing the text, and each digit key's label is that single digit, so the first match
        // is its key.
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            activity.findViewById(R.id.lock).findViewsWithText(keys, String.valueOf(digit),
                    View.FIND_VIEWS_WITH_TEXT);
            // performClick runs the key's listener directly, without passing through touch
            // handling.
            keys.get(0).performClick();
        }
        // Runs work the clicks posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user switches the screen off and comes back a second later: the lock screen, if any. */
    private Activity leaveAndReturn(Activity activity) {
        leave(activity, Duration.ofSeconds(1));
        return next(activity);
    }

    /** The gate compares wall-clock times: rather than waiting, the stored lock time is moved back. */
    private void leave(Activity activity, Duration away) {
        // Pauses, then broadcasts screen-off and idles so the broadcast is handled before the
        // stored lock time is rewritten.
        ActivityController<?> controller = controller(activity).pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the stored time back by the absence: 1000000 ms with 1 s away becomes 999000 ms,
        // so on resume the gate sees at least a second gone; a missing key reads as 0.
        PreferenceUtils.setSettingLong(app, "ENTER_LOCK_MODEL_TIME_KEY",
                PreferenceUtils.getPrefLong(app, "ENTER_LOCK_MODEL_TIME_KEY", 0) - away.toMillis());
        controller.resume();
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the private controller field of the activity's shadow by reflection, so the test
        // can pause and resume the activity.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The login screen, opened from the welcome screen. */
    private Activity loginScreen() {
        Activity welcome = launch();
        click(welcome, R.id.login_btn);
        return next(welcome);
    }

    /** Waits for a question or notice (an AlertDialog) and confirms it. */
    private void confirm() {
        // Both checks are needed, because the latest dialog may be of another kind or already
        // closed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's handler finishes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a gesture on the pattern view with a finger, through cells 1-9 (rows left to right). */
    private void draw(Activity activity, int id, String cells) {
        View view = activity.findViewById(id);
        // A view never laid out has width 0, which would put every touch at 0,0, so it is measured
        // and laid out at 300 by 300 first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length(); i++) {
            // Cells 1-9 map to index 0-8, with column index % 3 and row index / 3, and each touch
            // lands at the cell centre: cell 5 is index 4, giving x = 300 * 1.5 / 3 = 150 and y =
            // 150; cell 9 gives 250, 250.
            int cell = cells.charAt(i) - '1';
            x = view.getWidth() * (cell % 3 + 0.5f) / 3;
            y = view.getHeight() * (cell / 3 + 0.5f) / 3;
            // The first cell is a DOWN and the rest are MOVEs, all with one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP is sent at the last cell and ends the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the gesture setup screen: draw, next, the same again, done. */
    private void drawTwice(Activity setup, String cells) {
        draw(setup, R.id.lock_pattern, cells);
        click(setup, R.id.right_btn);
        draw(setup, R.id.lock_pattern, cells);
        click(setup, R.id.right_btn);
    }

    /** Hands the result a finished screen set to the screen that started it for a result. */
    private void returnResult(Activity child, Activity parent) {
        // Only a finished child has a result to hand over.
        assertTrue(child.isFinishing());
        // receiveResult passes the child's starting intent, result code and result data to the
        // parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CGDevice> devices() {
        // Opens the app's database file by name and loads every device row.
        return new DaoMaster(new DaoMaster.DevOpenHelper(app, "CGApp-db", null).getReadableDatabase())
                .newSession().getCgDeviceDao().loadAll();
    }
}
