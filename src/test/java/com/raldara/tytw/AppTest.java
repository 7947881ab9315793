package com.raldara.tytw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldara.stubs.backend.Backend;
import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Base of the tests that run the app's screens under Robolectric: each test class gets its own
 * backend replacement on a free port of 127.0.0.1, and the server setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Where the setting points between test classes, so that late requests find no server. */
    protected static final String CLOSED = "http://127.0.0.1:9";

    protected static Backend backend;

    /** A server given with -Dtytw.server is used as it is (the README's start command). */
    @BeforeClass
    public static void startBackend() {
        String given = System.getProperty("tytw.server");
        if (given == null || given.equals(CLOSED)) {
            backend = Backend.start(0);
            System.setProperty("tytw.server", backend.getAddress());
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
            System.setProperty("tytw.server", CLOSED);
        }
    }

    /** The app has been used before: MainActivity opens directly, without the first-run guide. */
    @Before
    public void appAlreadyUsed() {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setFirstUse(false);
    }

    /** Runs the main looper until the condition holds: requests come back on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the given one started. */
    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text BaseActivity.showMsg put in the message bar. */
    protected static String message(Activity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SnackBar bar = (SnackBar) activity.findViewById(R.id.main_sn);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && !(child instanceof Button)) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        View view = root.findViewById(id);
        return (view instanceof EditText ? ((EditText) view).getText() : ((TextView) view).getText()).toString();
    }

    /** Signs in as MineLoginActivity does: login keeps the certificate, then the user's own record. */
    protected static User signIn(String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineServiceImpl service = new MineServiceImpl();
        service.login(app, phone, "abc123");
        User me = (User) service.getUserInfo(app).getData();
        UserUtil.setInstance(me);
        return me;
    }
}
