package com.tallefen.car;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.google.gson.JsonParser;
import com.tallefen.car.server.CloudServer;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: the cloud stand-in started in-process for each test with the app
 * pointed at it, starting screens as Android does, and reading what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected CloudServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = CloudServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(CGAppClientBase.KEY_SERVER_URL, server.getBaseUrl()).commit();
    }

    /** Runs the main looper, in real time, until the condition holds (10 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + " (toast: " + toast() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** The screens this test started: they end with it (their timers would go on otherwise). */
    private final List<ActivityController<?>> started = new ArrayList<>();

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the screen that the given one started last, as Android would. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen starts another one, then starts it. */
    protected Activity awaitNext(Activity from) {
        Intent[] found = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(),
                () -> (found[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next(from);
    }

    /** Starts the app from the launcher; a launcher that hands on is followed to the next screen. */
    protected Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        Activity activity;
        try {
            activity = start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
            activity = next(activity);
        }
        return activity;
    }

    /** A GET to the cloud stand-in, as another phone or the owner would send it. */
    protected String http(String path, String i) {
        return post(path, i, null);
    }

    /** A POST of the form field "data" (a GET when data is null) to the cloud stand-in. */
    protected String post(String path, String i, String data) {
        try {
            URL url = new URL(server.getBaseUrl() + path + "?i=" + URLEncoder.encode(i, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (data != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the cloud, registered as the app's register steps do. */
    protected void register(String phone, String password) {
        http("rk_getVeriCode", phone + "|RA");
        http("rk_register", phone + "|" + password);
    }

    /**
     * A registered user with a gesture lock on the cloud signs in on the login screen; the app
     * stores the user and its devices and opens the main screen, which is returned.
     */
    protected Activity signIn(String phone, String password) {
        register(phone, password);
        http("add_lock", phone + "|0|" + CHexConver.byte2HexStr(GESTURE.getBytes(), GESTURE.length()));
        Activity login = start(com.tallefen.car.activity.LoginActivity.class);
        type(login, R.id.login_edit_phonenum, phone);
        type(login, R.id.login_edit_password, password);
        click(login, R.id.buttonSignIn);
        return awaitNext(login);
    }

    /** The gesture lock signIn stores: the L of the cells 1, 4, 7, 8, 9. */
    protected static final String GESTURE = "14789";

    /** The key the cloud gives this account at a login (as another session of the same user). */
    protected String loginKey(String phone, String password) {
        return new JsonParser().parse(http("rk_login", phone + "|" + password))
                .getAsJsonObject().getAsJsonObject("data").get("userKey").getAsString();
    }

    /**
     * A user who owns the given devices, Bluetooth ones with this phone's key synced (as after an
     * earlier activation), signs in: the main screen.
     */
    protected Activity signInOwning(String phone, String password, String... sns) {
        register(phone, password);
        String key = loginKey(phone, password);
        for (String sn : sns) {
            http("add_device", key + "|" + sn);
            post("rk_synckeylists", key + "|" + sn + "|0", "[{\"index\":\"1\",\"macAddress\":\"020000000000\"}]");
        }
        return signIn(phone, password);
    }

    /** Switches the main screen to a tab (Genius, Message, Discover, My): the view it shows. */
    protected View tab(Activity main, String tag) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Types into a field; a phone field takes the text when it is drawn, as on a screen. */
    protected void type(View field, String text) {
        ((TextView) field).setText(text);
        field.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    protected void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable view that holds the text. */
    protected static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        assertNotNull("nothing shows " + text, found);
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree. */
    protected static <T extends View> T first(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first view in the tree, depth first, that matches. */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the toast on screen, or null. */
    protected String toast() {
        SuperToast shown = toastQueue().peek();
        return shown == null ? null : shown.getText().toString();
    }

    /** The toasts waiting to show, the one on screen first. */
    protected Queue<SuperToast> toastQueue() {
        Object manager = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "com.github.johnpersano.supertoasts.ManagerSuperToast"), "getInstance");
        return ReflectionHelpers.getField(manager, "mQueue");
    }

    /** Runs the main looper until no request the screens sent is in flight and its reply has landed. */
    protected void landReplies() throws InterruptedException {
        awaitReplies(true);
    }

    /** Waits until no request the screens sent is in flight; with land false, the replies wait on the main looper. */
    protected void awaitReplies(boolean land) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor)
                ((com.loopj.android.http.AsyncHttpClient) ReflectionHelpers.getStaticField(
                        CGAppClientBase.class, "client")).getThreadPool();
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(50);
            if (land) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            quiet = requests.getActiveCount() == 0 ? quiet + 1 : 0;
        }
    }

    /**
     * Each test ends in one fixed order: the replies to the screens' requests land, the screens
     * end, the background work (the key-list sync after an authorization, an AsyncTask) runs out
     * and its replies land, the Bluetooth link is dropped, and only then the cloud stand-in stops.
     */
    @After
    public void endTest() throws Exception {
        try {
            // endless animations stop first, so the looper can run dry
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            landReplies();
            for (ActivityController<?> controller : started) {
                if (!controller.get().isDestroyed()) {
                    try {
                        controller.pause().stop().destroy();
                    } catch (RuntimeException e) {
                        // a screen that can't be ended cleanly is left as it is
                    }
                }
            }
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            landReplies();
            com.tallefen.car.bluetooth.BluetoothProxy.getInstance().stopAutoConnect(null);
        } finally {
            server.stop();
        }
    }

    /**
     * The app's Bluetooth link, event bus and user database are one object each for the whole
     * process, and the screens of earlier tests are never destroyed: each test starts with new ones.
     */
    @Before
    public void forgetProcessState() {
        toastQueue().clear();
        ReflectionHelpers.setStaticField(com.tallefen.car.bluetooth.BluetoothProxy.class, "instance", null);
        ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(com.tallefen.car.db.CarWizardDBHelper.class, "instance", null);
        com.tallefen.car.db.CarWizardDBHelper.Init(RuntimeEnvironment.getApplication());
    }
}
