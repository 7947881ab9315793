/*
 * Robolectric tests for registration, login and password reset that drive the real screens against
 * the AppTest backend, plus three static helpers that AccountSessionTest also uses. setUp signs
 * out before each test. The backend's captchaFor supplies the code the app requested, so tests
 * type it as a user would, and typing 000000 takes the wrong-code path. Success is checked on
 * screen, in UserUtil and SharedPreferencesUtil, and, where a password changes, by logging in
 * through MineServiceImpl.
 */
package com.raldara.tytw;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.controller.activity.MainActivity;
import com.raldara.tytw.controller.activity.MainJoinActivity;
import com.raldara.tytw.controller.activity.mine.AgreementWebViewActivity;
import com.raldara.tytw.controller.activity.mine.MineForgetPasswordActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.mine.MineRegisterActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: register, log in, forget password. Passwords, log out and 401: AccountSessionTest. */
public class AccountTest extends AppTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        signedOut();
    }

    /**
     * Follows the agreement link first and checks that it leads to AgreementWebViewActivity. It
     * then registers with the issued code and expects the register screen to finish and open
     * MainActivity.
     */
    @Test
    public void registersWithTheIssuedCodeAndOpensTheMainScreen() {
        MineLoginActivity login = start(MineLoginActivity.class, new Intent(app, MineLoginActivity.class));
        click(login, R.id.regist);
        MineRegisterActivity reg = start(MineRegisterActivity.class, nextStarted(login));
        click(reg, R.id.WebView);
        Intent agreement = nextStarted(reg);
        assertEquals(AgreementWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        start(AgreementWebViewActivity.class, agreement);

        String phone = "13900001001";
        type(reg, R.id.phone_num, phone);
        click(reg, R.id.test_num_icon);
        // The code request completes later, so the test waits until the backend has issued a code
        // for this phone before reading it.
        waitFor(() -> backend.captchaFor(phone) != null);
        type(reg, R.id.test_num, backend.captchaFor(phone));
        type(reg, R.id.password_num, "abc123");
        click(reg, R.id.regist);
        waitFor(reg::isFinishing);
        Intent main = nextStarted(reg);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The new user must appear in three places: the user_info extra handed to MainActivity,
        // UserUtil's current user and the stored login name.
        assertEquals(phone, ((User) main.getSerializableExtra("user_info")).getPhone());
        assertEquals(phone, UserUtil.getCurrentUser().getPhone());
        assertEquals(phone, SharedPreferencesUtil.getInstance(app).getLoginName());
    }

    /**
     * Walks the register screen's checks in order: phone, code countdown, password rules, then a
     * backend error.
     */
    @Test
    public void registerChecksThePhoneThePasswordAndShowsBackendErrors() {
        MineRegisterActivity reg = start(MineRegisterActivity.class, new Intent(app, MineRegisterActivity.class));
        TextView codeButton = (TextView) reg.findViewById(R.id.test_num_icon);
        click(reg, R.id.test_num_icon);
        assertEquals("手机号不能为空", lastToast());
        // Ten digits are rejected by the screen with a toast, and the code button stays enabled.
        type(reg, R.id.phone_num, "1390000100");
        click(reg, R.id.test_num_icon);
        assertEquals("手机号不正确位数", lastToast());
        assertTrue(codeButton.isEnabled());

        // An already registered number passes the local checks, so the button disables and the
        // backend's error arrives. The countdown shows 9 seconds left after 1 second, so it
        // started at 10; after 10 more seconds the label and the enabled state return.
        type(reg, R.id.phone_num, "13800000001");
        click(reg, R.id.test_num_icon);
        assertFalse(codeButton.isEnabled());
        waitFor(() -> "该手机号已注册".equals(message(reg)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9秒后可再次获取", codeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("获得验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        click(reg, R.id.regist);
        assertEquals("密码不能为空", lastToast());
        // Five characters, then a password with an underscore: being too short and not being only
        // letters and digits each get their own toast.
        type(reg, R.id.password_num, "abc12");
        click(reg, R.id.regist);
        assertEquals("密码过于简单，请输入不少于6位的密码", lastToast());
        type(reg, R.id.password_num, "abc_123");
        click(reg, R.id.regist);
        assertEquals("密码应由字母+数字组成", lastToast());

        // With valid input and a wrong code, the error must leave the button label, the hidden
        // loading view and the open screen as before, so the user can try again.
        type(reg, R.id.phone_num, "13900001002");
        type(reg, R.id.test_num, "000000");
        type(reg, R.id.password_num, "abc123");
        click(reg, R.id.regist);
        waitFor(() -> "验证码错误".equals(message(reg)));
        assertEquals(reg.getString(R.string.regist_text), ((TextView) reg.findViewById(R.id.regist)).getText().toString());
        assertEquals(View.GONE, reg.findViewById(R.id.loading_view).getVisibility());
        assertFalse(reg.isFinishing());
    }

    /**
     * Registers the listener before starting, so the login broadcast is caught. After login the
     * test expects MainActivity, the current user's name, a stored token and exactly one
     * broadcast.
     */
    @Test
    public void logsInConnectsMessagingAndRemembersTheName() {
        List<Intent> logins = listen("com.raldara.ysxy.action.login");
        MainJoinActivity join = start(MainJoinActivity.class, new Intent().setClass(app, MainJoinActivity.class));
        MineLoginActivity login = start(MineLoginActivity.class, nextStarted(join));
        type(login, R.id.index_phone_input, "13800000002");
        type(login, R.id.index_password_input, "abc123");
        click(login, R.id.index_login_btn);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("李娜", UserUtil.getCurrentUser().getName());
        assertFalse(SharedPreferencesUtil.getInstance(app).getAccessToken().isEmpty());
        assertEquals(1, logins.size());
        boolean connected = false;
        // Messaging success is only visible in the log, so the test looks for a BaseActivity entry
        // starting with success:user_.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseActivity")) {
            connected |= item.msg.startsWith("success:user_");
        }
        assertTrue("messaging connected with the push token", connected);

        // A fresh login screen must prefill the phone from the remembered login name.
        MineLoginActivity next = start(MineLoginActivity.class, new Intent(app, MineLoginActivity.class));
        assertEquals("13800000002", text(next, R.id.index_phone_input));
    }

    /**
     * Empty phone and empty password are reported through message with hint strings, so they are
     * waited for. A wrong password must restore the button and hide loading, and an unknown number
     * gives its own error.
     */
    @Test
    public void loginHintsWrongPasswordAndUnknownName() {
        MineLoginActivity login = start(MineLoginActivity.class, new Intent(app, MineLoginActivity.class));
        click(login, R.id.index_login_btn);
        waitFor(() -> login.getString(R.string.hint_username_txt).equals(message(login)));
        type(login, R.id.index_phone_input, "13800000003");
        click(login, R.id.index_login_btn);
        waitFor(() -> login.getString(R.string.hint_password_txt).equals(message(login)));
        type(login, R.id.index_password_input, "abc999");
        click(login, R.id.index_login_btn);
        waitFor(() -> "密码错误".equals(message(login)));
        assertEquals(login.getString(R.string.login_txt), text(login, R.id.index_login_btn));
        assertEquals(View.GONE, login.findViewById(R.id.loading_view).getVisibility());
        assertFalse(login.isFinishing());
        type(login, R.id.index_phone_input, "13911119999");
        click(login, R.id.index_login_btn);
        waitFor(() -> "用户不存在".equals(message(login)));
    }

    /**
     * signedOut after signUp logs the new user out, so the flow starts at the login screen; the
     * final service login proves the new password took effect.
     */
    @Test
    public void resetsTheForgottenPasswordWithTheCode() throws Exception {
        String phone = "13900001003";
        signUp(phone);
        signedOut();
        MineLoginActivity login = start(MineLoginActivity.class, new Intent(app, MineLoginActivity.class));
        click(login, R.id.forget_password);
        MineForgetPasswordActivity forget = start(MineForgetPasswordActivity.class, nextStarted(login));
        type(forget, R.id.phone_num, phone);
        click(forget, R.id.test_num_icon);
        waitFor(() -> backend.captchaFor(phone) != null);
        type(forget, R.id.test_num, backend.captchaFor(phone));
        type(forget, R.id.password_num, "new123");
        click(forget, R.id.submit);
        waitFor(() -> "修改成功".equals(message(forget)));
        assertTrue(forget.isFinishing());
        assertTrue(new MineServiceImpl().login(app, phone, "new123").isOK());
    }

    /**
     * Repeats the register checks on the reset screen with a nine-digit phone and a password
     * containing a space; the too-short toast is worded differently from register's. The 11-second
     * idle covers the whole countdown, and after a wrong code the old password still logs in.
     */
    @Test
    public void forgetPasswordChecksThePhoneThePasswordAndTheCode() throws Exception {
        String phone = "13900001004";
        signUp(phone);
        signedOut();
        MineForgetPasswordActivity forget = start(MineForgetPasswordActivity.class,
                new Intent(app, MineForgetPasswordActivity.class));
        click(forget, R.id.test_num_icon);
        assertEquals("手机号不能为空", lastToast());
        type(forget, R.id.phone_num, "139000010");
        click(forget, R.id.test_num_icon);
        assertEquals("手机号不正确位数", lastToast());
        type(forget, R.id.phone_num, phone);
        click(forget, R.id.test_num_icon);
        TextView codeButton = (TextView) forget.findViewById(R.id.test_num_icon);
        assertFalse(codeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("获得验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        click(forget, R.id.submit);
        assertEquals("密码不能为空", lastToast());
        type(forget, R.id.password_num, "new12");
        click(forget, R.id.submit);
        assertEquals("密码过于简单，请输入至少6位的密码", lastToast());
        type(forget, R.id.password_num, "new 123");
        click(forget, R.id.submit);
        assertEquals("密码应由字母+数字组成", lastToast());

        type(forget, R.id.password_num, "new123");
        type(forget, R.id.test_num, "000000");
        click(forget, R.id.submit);
        waitFor(() -> "验证码错误".equals(message(forget)));
        assertEquals(forget.getString(R.string.submit), text(forget, R.id.submit));
        assertFalse(forget.isFinishing());
        assertTrue(new MineServiceImpl().login(app, phone, "abc123").isOK());
    }

    // helpers, shared with AccountSessionTest

    /** No user, no certificate: the preferences helper keeps its first SharedPreferences for the JVM. */
    static void signedOut() {
        UserUtil.setInstance(null);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).clearUserCertificate();
    }

    /** Registers and signs in through the app's own service calls, as MineRegisterActivity does. */
    static User signUp(String phone) throws Exception {
        // abc123 is the password the session tests use as the old one. The code is read right
        // after getRegisterCode returns, without the waitFor the screen flows use, and the result
        // of signIn is returned.
        MineServiceImpl service = new MineServiceImpl();
        service.getRegisterCode(RuntimeEnvironment.getApplication(), phone);
        User user = new User();
        user.setPhone(phone);
        user.setPassword("abc123");
        service.register(RuntimeEnvironment.getApplication(), user, backend.captchaFor(phone));
        return signIn(phone);
    }

    static List<Intent> listen(String action) {
        // The returned list fills as broadcasts arrive, so register before triggering the action;
        // earlier broadcasts are not recorded.
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
