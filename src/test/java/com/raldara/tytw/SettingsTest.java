/*
 * Drives the system settings screen and the first-run guide through Robolectric, checking the
 * toasts, messages and intents that each click produces. The settings test reaches its screen the
 * way the app does, through UIControl from MainActivity. It then walks through clear cache,
 * feedback, contact and about in turn. The guide test sets the first-use flag in
 * SharedPreferencesUtil; that flag sends the first MainActivity to the guide, and the guide's
 * enter button clears it.
 */
package com.raldara.tytw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.GuildActivity;
import com.raldara.tytw.controller.activity.MainActivity;
import com.raldara.tytw.controller.activity.SystemSettingActivity;
import com.raldara.tytw.controller.activity.mine.AboutActivity;
import com.raldara.tytw.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** System settings (the Mine tab's menu opens it: ProfileTest) and the guide screen. */
public class SettingsTest extends AppTest {

    /**
     * The application context gives the same SharedPreferencesUtil instance the activities read
     * the first-use flag from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void systemSettingsClearCacheFeedbackContactAndAbout() {
        MainActivity main = start(MainActivity.class, null);
        UIControl.Common.startSystemSettingActivity(main);
        // The settings screen is built from the intent MainActivity fired, so it starts with
        // whatever extras the app puts there.
        SystemSettingActivity settings = start(SystemSettingActivity.class, nextStarted(main));

        click(settings, R.id.clearCache);
        assertEquals("正在清除缓存", lastToast());
        // After 2900 ms of main-looper time the toast still says the cache is being cleared, and
        // 200 ms later it says it is cleared, so the second toast falls between 2.9 s and 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("正在清除缓存", lastToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("已清除缓存", lastToast());

        click(settings, R.id.feedback);
        // The feedback message is polled for, since it need not appear within the click itself.
        waitFor(() -> "敬请期待...".equals(message(settings)));

        click(settings, R.id.contact);
        Intent call = nextStarted(settings);
        // Either the call or the dial action passes; only the telephone URI is pinned exactly.
        assertTrue(Intent.ACTION_CALL.equals(call.getAction()) || Intent.ACTION_DIAL.equals(call.getAction()));
        assertEquals(Uri.parse("tel:01012345678"), call.getData());

        click(settings, R.id.about);
        Intent about = nextStarted(settings);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = start(AboutActivity.class, about);
        assertEquals("关于", ((Toolbar) aboutScreen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void firstStartShowsTheGuideWhichLeadsIntoOneMainScreen() {
        // The flag must be set before MainActivity starts, because the first start decides at once
        // whether to forward to the guide.
        SharedPreferencesUtil.getInstance(context).setFirstUse(true);
        MainActivity first = start(MainActivity.class, null);
        assertTrue(first.isFinishing());
        Intent toGuide = nextStarted(first);
        assertEquals(GuildActivity.class.getName(), toGuide.getComponent().getClassName());
        GuildActivity guide = start(GuildActivity.class, toGuide);
        click(guide, R.id.enter);
        assertTrue(guide.isFinishing());
        // Entering clears the flag, which is why the plain start below stays open and starts
        // nothing.
        assertFalse(SharedPreferencesUtil.getInstance(context).isFirstUse());
        Intent toMain = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, toMain);
        assertFalse(main.isFinishing());
        assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("mine"));

        MainActivity later = start(MainActivity.class, null);
        assertFalse(later.isFinishing());
        assertNull(nextStarted(later));
    }
}
