/*
 * Robolectric tests that drive the account screens end to end against the AppTest backend. They
 * cover changing the password from the personal-detail screen (MineChangePassword) and from system
 * settings (MineChangePasswordActivity), logging out, and the app's reaction to a 401. Each test
 * starts signed out and uses its own phone number. Results are checked both on screen and by
 * logging in through MineServiceImpl directly, so a screen that only claimed success would still
 * fail.
 */
package com.raldara.tytw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.MainMineActivity;
import com.raldara.tytw.controller.activity.SystemSettingActivity;
import com.raldara.tytw.controller.activity.mine.MineChangePassword;
import com.raldara.tytw.controller.activity.mine.MineChangePasswordActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.mine.MineSettingActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.raldara.tytw.AccountTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: change password (both screens), log out, session expiry (401). */
public class AccountSessionTest extends AppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AccountTest.signedOut();
    }

    /**
     * Saves through the menu item and waits for the screen to close and show the success message.
     * It then proves the server stored the change by logging in with the new password.
     */
    @Test
    public void changesThePasswordFromThePersonalDetailScreen() throws Exception {
        User me = signUp("13900002001");
        MineChangePassword change = openChangePassword(me);
        fill(change, R.id.old_password, R.id.new_password, R.id.once_password, "abc123", "new123", "new123");
        shadowOf(change).clickMenuItem(R.id.save);
        waitFor(change::isFinishing);
        waitFor(() -> "密码修改成功".equals(message(change)));
        assertTrue(new MineServiceImpl().login(app, "13900002001", "new123").isOK());
    }

    /**
     * Unlike the detail-screen flow, saving here must also close the settings screen that opened
     * it and start MineLoginActivity.
     */
    @Test
    public void changesThePasswordThenClosesTheScreensAndOpensLogin() throws Exception {
        signUp("13900002002");
        SystemSettingActivity open = start(SystemSettingActivity.class, new Intent(app, SystemSettingActivity.class));
        UIControl.Common.startMineChangePasswordActivity(open);
        MineChangePasswordActivity change = start(MineChangePasswordActivity.class, nextStarted(open));
        fill(change, R.id.last_password, R.id.new_password, R.id.second_password, "abc123", "new123", "new123");
        click(change, R.id.share_btn);
        waitFor(() -> open.isFinishing() && change.isFinishing());
        waitFor(() -> "密码修改成功".equals(message(change)));
        assertEquals(MineLoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertTrue(new MineServiceImpl().login(app, "13900002002", "new123").isOK());
    }

    /**
     * The two screens differ in field ids, save control and empty-input feedback: the first
     * reports through message, the second through a toast asserted with no wait. Logging in with
     * abc123 at the end shows that no rejected attempt changed the password.
     */
    @Test
    public void changePasswordRulesOnBothScreens() throws Exception {
        User me = signUp("13900002003");
        MineChangePassword first = openChangePassword(me);
        shadowOf(first).clickMenuItem(R.id.save);
        waitFor(() -> message(first) != null && message(first).startsWith("输入不能为空"));
        assertEquals(View.GONE, first.findViewById(R.id.loading_view).getVisibility());
        checkRules(first, R.id.old_password, R.id.new_password, R.id.once_password,
                () -> shadowOf(first).clickMenuItem(R.id.save));

        MineChangePasswordActivity second = start(MineChangePasswordActivity.class,
                new Intent(app, MineChangePasswordActivity.class));
        click(second, R.id.share_btn);
        assertEquals("密码不能为空", lastToast());
        assertEquals(View.GONE, second.findViewById(R.id.loading_view).getVisibility());
        checkRules(second, R.id.last_password, R.id.new_password, R.id.second_password,
                () -> click(second, R.id.share_btn));
        assertTrue(new MineServiceImpl().login(app, "13900002003", "abc123").isOK());
    }

    /**
     * Captures the token before logging out, then checks local state: no user, an empty stored
     * token and a first-use flag that stays false. A raw HttpURLConnection, outside the app's
     * code, then shows the server answers 401 to that old token.
     */
    @Test
    public void logsOutFromSystemSettingsAndClosesEveryScreen() throws Exception {
        signIn("13800000001");
        String token = SharedPreferencesUtil.getInstance(app).getAccessToken();
        MainMineActivity mine = start(MainMineActivity.class, new Intent().setClass(app, MainMineActivity.class));
        shadowOf(mine).clickMenuItem(R.id.action_settings);
        SystemSettingActivity settings = start(SystemSettingActivity.class, nextStarted(mine));
        click(settings, R.id.quit);
        waitFor(() -> settings.isFinishing() && mine.isFinishing());
        assertNull(UserUtil.getCurrentUser());
        assertEquals("", SharedPreferencesUtil.getInstance(app).getAccessToken());
        assertFalse(SharedPreferencesUtil.getInstance(app).isFirstUse());
        HttpURLConnection call = (HttpURLConnection) new URL(backend.getAddress() + "/tytw/api/v1/user/mine").openConnection();
        call.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, call.getResponseCode());
    }

    @Test
    public void aCallAnswered401ClearsTheUserClosesTheScreensAndOpensLogin() throws Exception {
        User me = signUp("13900002005");
        // Logging out through the service makes the server reject the token while the screens are
        // still open, so the save below is the call that gets the 401.
        new MineServiceImpl().logout(app);
        MineSettingActivity detail = start(MineSettingActivity.class, detailIntent(me));
        click(detail, R.id.password);
        MineChangePassword change = start(MineChangePassword.class, nextStarted(detail));
        fill(change, R.id.old_password, R.id.new_password, R.id.once_password, "abc123", "new123", "new123");
        shadowOf(change).clickMenuItem(R.id.save);
        // The 401 must close both screens, clear the current user and start login, and the
        // session-expired message must appear.
        waitFor(() -> detail.isFinishing() && change.isFinishing());
        assertNull(UserUtil.getCurrentUser());
        assertEquals(MineLoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        waitFor(() -> "会话已失效,请重新登录".equals(message(change)));
    }

    private MineChangePassword openChangePassword(User me) {
        MineSettingActivity detail = start(MineSettingActivity.class, detailIntent(me));
        // Waits for the detail screen's loading to finish before clicking, so the click reaches a
        // loaded screen.
        waitFor(() -> detail.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        click(detail, R.id.password);
        return start(MineChangePassword.class, nextStarted(detail));
    }

    /** The intent UIControl.Common.startPersonalDetailActivity builds from the mine screen. */
    private Intent detailIntent(User me) {
        return new Intent(app, MineSettingActivity.class).putExtra("common_key", me.getId());
    }

    /**
     * Types the three fields in order: old password, new password, repeat.
     */
    private static void fill(Activity a, int oldId, int newId, int againId, String old, String pw, String again) {
        type(a, oldId, old);
        type(a, newId, pw);
        type(a, againId, again);
    }

    /** Short and mismatched new passwords, then a wrong old one; the screen stays usable after each. */
    private static void checkRules(Activity a, int oldId, int newId, int againId, Runnable save) {
        // abc123 is the password signUp sets. The short and mismatched cases are asserted right
        // after save with no wait, so each screen must reject them at once; only the wrong old
        // password waits for a reply.
        fill(a, oldId, newId, againId, "abc123", "new12", "new12");
        save.run();
        assertEquals("密码过于简单", lastToast());
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        fill(a, oldId, newId, againId, "abc123", "new123", "new124");
        save.run();
        assertEquals("两次输入密码不一致", lastToast());
        fill(a, oldId, newId, againId, "abc999", "new123", "new123");
        save.run();
        waitFor(() -> "原密码错误".equals(message(a)));
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        assertFalse(a.isFinishing());
    }
}
