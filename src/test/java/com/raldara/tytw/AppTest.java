package com.raldara.tytw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.raldara.stubs.backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    private static final String CLOSED = "http://127.0.0.1:9";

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
}
