/*
 * Tests the layer under the screens: a Task runs a named request through a service chosen by
 * reflection and reports its result code, message and data in a Bundle to a listener. Probe
 * subclasses IService to reach its status handling, response parsing and token lookup, and Target
 * gives ReflectionUtil methods to match parameters against. setUp has a needed order: the user is
 * forgotten, then a plain Activity is built to serve as the Context, and only then is the
 * certificate cleared, because clearCertificate uses that activity. The last test checks the
 * encrypted file in the app's files directory and its reload after the in-memory user is dropped.
 */
package com.raldara.tytw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.raldara.coretool.net.HttpReturn;
import com.raldara.tytw.api.ReflectionUtil;
import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.Task;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.domain.other.Category;
import com.raldara.tytw.exception.NetException;
import com.raldara.tytw.util.AESUtils;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The request chain: tasks, services, reflection, token and the saved user. */
public class RequestChainTest extends AppTest {

    private Activity activity;
    /**
     * Set by run's listener; null until the task answers, which is what run waits on.
     */
    private Bundle finished;
    /**
     * Records whether onFinish ran on the main looper.
     */
    private boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        forgetUser();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        clearCertificate();
    }

    @After
    public void clearCertificate() {
        SharedPreferencesUtil.getInstance(activity).clearUserCertificate();
    }

    @Test
    public void categoryRequestReachesTheBackendAndAnswersOnTheMainThread() {
        Bundle data = run(OtherTaskImpl.getInstance(), TaskName.OtherTaskName.GET_CATEGORY, activity);
        assertEquals(Task.RESULT_OK, data.getInt(Task.KEY_RESULT));
        assertTrue(onMainThread);
        List<?> list = (List<?>) ((ResponseImpl) data.getSerializable(Task.KEY_DATA)).getData();
        assertEquals(3, list.size());
        assertEquals("运动", ((Category) list.get(0)).getName());
    }

    @Test
    public void taskResultCodes() {
        MineTaskImpl task = MineTaskImpl.getInstance();
        UserUtil.setInstance(new User());
        // business error: the backend's message arrives in "message", the user stays
        Bundle data = run(task, TaskName.MineTaskName.LOGIN, activity, "13800000001", "wrong");
        // A wrong password must give RESULT_ERROR_CATCH with the backend's text, keep the cached
        // user and start no login screen.
        assertEquals(Task.RESULT_ERROR_CATCH, data.getInt(Task.KEY_RESULT));
        assertEquals("密码错误", data.getString(Task.KEY_MESSAGE));
        assertNotNull(UserUtil.getCurrentUser());
        assertNull(nextStarted(activity));
        // no service method takes these parameters
        data = run(task, TaskName.MineTaskName.LOGIN, activity, "13800000001");
        assertEquals(Task.RESULT_ERROR_SERVICE, data.getInt(Task.KEY_RESULT));
        // network error: nothing listens at the server setting
        String server = System.getProperty("tytw.server");
        System.setProperty("tytw.server", CLOSED);
        try {
            data = run(task, TaskName.MineTaskName.LOGIN, activity, "13800000001", "abc123");
        } finally {
            // Restored in finally, so a failing call cannot leave later tests pointed at CLOSED.
            System.setProperty("tytw.server", server);
        }
        assertEquals(Task.RESULT_ERROR_NETWORK, data.getInt(Task.KEY_RESULT));
        // 401: a token the backend doesn't know signs the user out
        saveCertificate("unknown-token", 3600);
        final Intent[] exit = new Intent[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exit[0] = intent;
            }
        }, new IntentFilter("com.raldara.ysxy.action.exit"));
        data = run(task, TaskName.MineTaskName.GET_USER_INFO, activity);
        assertEquals(Task.RESULT_ERROR_CATCH, data.getInt(Task.KEY_RESULT));
        assertEquals("会话已失效,请重新登录", data.getString(Task.KEY_MESSAGE));
        assertNull(UserUtil.getCurrentUser());
        assertNotNull(exit[0]);
        assertEquals(MineLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void handleExceptionByStatusAndBody() throws Exception {
        Probe probe = new Probe();
        // A 200 must pass handleException without throwing.
        probe.handle(new HttpReturn(200, "{}".getBytes("UTF-8")));
        // A 404 gives the address message whatever the body is.
        assertEquals("请求地址有误", probe.failure(404, "{\"error\":\"用户不存在\"}").getMessage());
        assertEquals("请求地址有误", probe.failure(404, "").getMessage());
        NetException e = probe.failure(401, "");
        assertEquals(401, e.getExceptionCode());
        assertEquals("会话已失效,请重新登录", e.getMessage());
        // Other 4xx statuses take the body's error field and keep code 0, while 401 keeps 401.
        e = probe.failure(400, "{\"error\":\"验证码错误\"}");
        assertEquals(0, e.getExceptionCode());
        assertEquals("验证码错误", e.getMessage());
        // 5xx statuses get the general server message even when the body is JSON.
        assertEquals("抱歉，亲，您的请求服务器暂时无法响应", probe.failure(500, "Internal Server Error").getMessage());
        assertEquals("抱歉，亲，您的请求服务器暂时无法响应", probe.failure(503, "{\"status\":503}").getMessage());
        // a failed status is no success, even when its body parses
        assertFalse(probe.response(503, "{\"id\":1}").isOK());
        assertTrue(probe.response(200, "{\"id\":1}").isOK());
    }

    @Test
    public void tokenOnlyWhileTheCertificateLives() {
        Probe probe = new Probe();
        // The token is empty without a certificate and again once expiresIn is negative, so a
        // certificate saved with -1 counts as expired.
        assertEquals("", probe.getToken(activity));
        saveCertificate("live-token", 3600);
        assertEquals("live-token", probe.getToken(activity));
        saveCertificate("old-token", -1);
        assertEquals("", probe.getToken(activity));
    }

    @Test
    public void reflectionMatchesParametersAndPassesTheCause() throws Exception {
        Target target = new Target();
        // null matches the String parameter, and in the next call the Integer 2 is accepted for
        // long b.
        assertEquals("1/2/null", ReflectionUtil.forceInvoke(target, "call", activity, 1, 2L, null));
        assertEquals("1/2/x", ReflectionUtil.forceInvoke(target, "call", activity, 1, 2, "x"));
        // These must fail: Long for int, null for a primitive, a String for the Context, and too
        // few arguments.
        Object[][] noMatch = {{activity, 1L, 2L, null}, {activity, null, 2L, null}, {"text", 1, 2L, null},
                {activity, 1, 2L}};
        for (Object[] params : noMatch) {
            try {
                ReflectionUtil.forceInvoke(target, "call", params);
                fail("matched " + Arrays.toString(params));
            } catch (NoSuchMethodException expected) {
                // no method takes these
            }
        }
        try {
            ReflectionUtil.forceInvoke(target, "missing");
            fail();
        } catch (NoSuchMethodException expected) {
            // no such name
        }
        try {
            ReflectionUtil.forceInvoke(target, "fail", "boom");
            fail();
        } catch (InvocationTargetException e) {
            // The called method's own exception arrives wrapped in InvocationTargetException, with
            // the NetException as its cause.
            assertEquals("boom", ((NetException) e.getCause()).getMessage());
        }
    }

    @Test
    public void userIsSavedEncryptedAndRestored() throws Exception {
        // the app's own files need no shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        final File file = new File(activity.getFilesDir(), "tytw.txt");
        User user = new User();
        user.setId(7);
        user.setName("小明");
        UserUtil.setInstance(user);
        // The file is written after setInstance returns, so the test waits for it to have content.
        waitFor(() -> file.length() > 0);
        String saved = UserUtil.getString(new FileInputStream(file));
        assertFalse(saved.contains("小明"));
        // The file holds ciphertext: the name shows only after decrypting with the app's key
        // string.
        assertTrue(AESUtils.decrypt("com.raldara.tytw.file", saved).contains("小明"));
        // kept in the app's own files, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tytw.txt").exists());

        // the first call after a start already answers with the saved user
        forgetUser();
        assertNotNull(UserUtil.getCurrentUser());
        assertEquals(7, UserUtil.getCurrentUser().getId());
        assertEquals("小明", UserUtil.getCurrentUser().getName());

        UserUtil.setInstance(null);
        // Clearing the user deletes the file.
        waitFor(() -> !file.exists());
    }

    /** Clears UserUtil's user in memory only, as a new process starts. */
    private static void forgetUser() throws Exception {
        // userInfo is a private static field, so it is nulled by reflection, and the file on disk
        // stays.
        Field instance = UserUtil.class.getDeclaredField("userInfo");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void saveCertificate(String token, long expiresIn) {
        UserCertificate uc = new UserCertificate();
        uc.setLoginName("13800000001");
        uc.setAccessToken(token);
        uc.setExpiresIn(expiresIn);
        SharedPreferencesUtil.getInstance(activity).saveUserCertificate(uc);
    }

    /** Runs a task as the screens do and waits for its answer. */
    private Bundle run(Task task, TaskName name, Object... params) {
        // Reset before each run, so waitFor cannot return an earlier task's answer.
        finished = null;
        task.execute(activity, name, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle data) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                finished = data;
            }
        }, params);
        waitFor(() -> finished != null);
        return finished;
    }

    private static class Probe extends IService {
        void handle(HttpReturn httpReturn) throws NetException {
            handleException(httpReturn);
        }

        ResponseImpl response(int code, String body) throws Exception {
            return getResponseData(null, new HttpReturn(code, body.getBytes("UTF-8")), User.class);
        }

        /**
         * Returns the thrown NetException so tests can read its message and code; a status that
         * throws nothing fails the test.
         */
        NetException failure(int code, String body) throws Exception {
            try {
                handle(new HttpReturn(code, body.getBytes("UTF-8")));
            } catch (NetException e) {
                return e;
            }
            throw new AssertionError("no NetException for " + code);
        }

        @Override
        public String getToken(Context context) {
            // Calls through to IService's token lookup, so the tests can call it on a Probe.
            return super.getToken(context);
        }
    }

    public static class Target {
        /**
         * forceInvoke has to match these parameter types: Context, int, long and String.
         */
        public String call(Context context, int a, long b, String c) {
            return a + "/" + b + "/" + c;
        }

        public void fail(String message) throws NetException {
            throw new NetException(message);
        }
    }
}
