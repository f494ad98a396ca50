/*
 * Shared fixture for the Robolectric tests. One Backend is started when the class loads, and
 * reset() clears the app's static singletons and login state before each test. The remaining
 * helpers drive screens the way a user would: activities are built through Robolectric
 * controllers, and the intents they start are popped from the shadow activity. Work finished by
 * background threads is awaited by polling waitFor while the main looper is idled.
 */
package com.cn.quaroro.ems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.model.User;
import com.cn.quaroro.ems.tools.BaiduGps;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Test helper: runs the app the way the device would, against the backend stand-in. */
final class App {
    /**
     * Started once, when App is first initialised, and shared by every test that uses App;
     * account() reads verification values from it.
     */
    static final Backend backend;

    static {
        try {
            backend = Backend.start();
        } catch (Exception e) {
            // A failure here surfaces as an ExceptionInInitializerError on first use of App, and
            // every later use of the class then fails with NoClassDefFoundError.
            throw new RuntimeException(e);
        }
    }

    /** Each test starts with a new device: no cached DAOs, no location client, nobody logged in. */
    static void reset() throws Exception {
        // Each class keeps its singleton in a static field named instance. Nulling it makes the
        // next getInstance build a fresh one, so no DAO or location client from an earlier test
        // survives.
        for (Class<?> c : new Class<?>[] { DaoFactory.class, BaiduGps.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // User holds its own static DaoFactory reference, which would still point at the discarded
        // factory. It is set after the loop so that getInstance here returns the new one.
        Field shared = User.class.getDeclaredField("daoFactory");
        shared.setAccessible(true);
        shared.set(null, DaoFactory.getInstance());
        // Login state and the activity registry in Global are cleared, so login-gated buttons open
        // the login screen again.
        Global.logout();
        Global.activities.clear();
        Global.loginactiv = null;
    }

    /** Runs main-thread work and waits for background threads until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) {
        // Fifteen-second deadline. Each pass first idles the main looper, so work posted by
        // background threads runs before the condition is checked, then sleeps 20 ms to let those
        // threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A condition that is already true returns after one idle pass, which is why
            // waitFor(() -> true) is used elsewhere just to run pending main-thread work.
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption ends the wait with false, the same result as a timeout.
                return false;
            }
        }
        return false;
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown or it has no message, so callers
        // can use equals or startsWith without a null check.
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    static boolean waitForToast(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The given tab activity, built as the launcher's child the way its TabHost would start it. */
    static <T extends Activity> T tab(TabsActivity tabs, Class<T> tabClass) {
        ActivityController<T> c = Robolectric.buildActivity(tabClass, new Intent(tabs, tabClass));
        // The parent must be set before setup(), so that onCreate already sees the TabsActivity as
        // getParent(). The intent is built with the tabs activity as its context.
        shadowOf((Activity) c.get()).setParent(tabs);
        return c.setup().get();
    }

    /** The home tab of a newly opened launcher. */
    static MyEmsActivity home() {
        // A new TabsActivity is set up on each call, so every home screen gets its own launcher.
        return tab(Robolectric.buildActivity(TabsActivity.class).setup().get(), MyEmsActivity.class);
    }

    /** Starts the activity that the given one asked for, with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        // Fails with the intent, or null, in the message when nothing or a different screen was
        // started. The check compares fully qualified class names.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The new activity receives the exact intent, so extras set by the starting screen reach
        // its onCreate.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The latest activity started (Robolectric keeps one list for the whole app). */
    static Intent started(Activity from) {
        Intent newest = shadowOf(from).getNextStartedActivity();
        // Clearing after reading means a later call sees only activities started after this one.
        // Null is returned when nothing was started.
        shadowOf(from).clearNextStartedActivities();
        return newest;
    }

    /** The latest activity started for a result. */
    static ShadowActivity.IntentForResult startedForResult(Activity from) {
        ShadowActivity.IntentForResult newest = shadowOf(from).getNextStartedActivityForResult();
        // Drains every remaining queued request, so the next call starts from an empty queue; the
        // first one taken is the one returned.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // older ones
        }
        return newest;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Posts a form to the stand-in as another device would (used to make accounts). */
    static String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // kv alternates keys and values, so an odd length throws ArrayIndexOutOfBoundsException.
        // Only values are URL-encoded; keys are written as given. For example, post("checkNum",
        // "mobile", "138") sends mobile=138.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.example:8000/mobile/json/API/" + path).openConnection();
        // Enabling output makes the request a POST with the form as its body.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Reading the input stream sends the request and returns the whole reply decoded as UTF-8.
        // An error status throws an IOException from getInputStream.
        return new String(con.getInputStream().readAllBytes(), "UTF-8");
    }

    /** An account made on the stand-in the way RegisterActivity makes one. */
    static void account(String name, String password) throws Exception {
        // register is posted after checkNum, with the value backend.checkNumFor returns for the
        // same mobile. The name serves as both logName and mobile.
        post("checkNum", "mobile", name);
        post("register", "logName", name, "mobile", name, "password", password, "checkNum", backend.checkNumFor(name));
    }

    /** Logs in through the login screen, as the login-gated tabs and buttons open it. */
    static MainActivity login(String name, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login, R.id.loginname, name);
        type(login, R.id.password, password);
        click(login, R.id.btLogin);
        // The login screen finishes itself once the login succeeds; if it has not done so by the
        // waitFor deadline, the test fails here. Later helpers read the Global.LOG_NAME and
        // Global.M_ACCESSID values left by this login.
        if (!waitFor(login::isFinishing)) throw new AssertionError("login did not finish");
        return login;
    }
}
