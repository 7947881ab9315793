/*
 * Drives the join flow end to end through Robolectric activities: each test signs an account in,
 * opens event detail screens or the joined tab, clicks, and then polls the views until they reach
 * the expected state. Event 1 is free and event 2 is paid, and the order screen's pay button
 * answers with whatever PayTask.PAY_RESULT_STATUS holds at click time. The @Before hook empties
 * both the cached user and the stored certificate, so each test starts signed out. The @After hook
 * puts the static pay status back to 6001, so a test that sets it cannot pass its answer to the
 * next one.
 */
package com.raldara.tytw;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.controller.activity.MainJoinActivity;
import com.raldara.tytw.controller.activity.event.EventDetailActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.order.OrderDetailActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.raldara.tytw.EventTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining (free and paid, with the payment) and the joined tab. */
public class JoinTest extends AppTest {

    /**
     * Resets both places a sign-in lives, the in-memory user and the saved certificate, so one
     * test's account never carries into the next.
     */
    @Before
    public void signOut() {
        UserUtil.setInstance(null);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).clearUserCertificate();
    }

    /**
     * PAY_RESULT_STATUS is static and outlives each test, and 6001 is the value the first test
     * relies on to reach the unpaid message.
     */
    @After
    public void unpaid() {
        PayTask.PAY_RESULT_STATUS = "6001";
    }

    @Test
    public void joiningAFreeEventOpensTheCommentBoxAndAPaidOneThePayment() throws Exception {
        signIn("13800000004");
        // Joining the free event needs no order: the click alone must hide the join button and
        // show the comment box.
        EventDetailActivity free = openEvent(1);
        click(free, R.id.join_btn);
        waitFor(() -> free.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, free.findViewById(R.id.join_btn).getVisibility());
        // Polled rather than asserted once, because the join answers after the click has returned.
        waitFor(() -> "已参加该活动".equals(message(free)));

        // Nothing has changed the pay status here, so it is still the 6001 left by the @After
        // hook, and pressing pay must end on the unpaid message.
        OrderDetailActivity order = joinPaid();
        assertEquals("草坪音乐现场", text(order, R.id.title));
        // Only the shape of the time is fixed, in two-digit groups: 时间：05.20 19:30 passes, while a
        // one-digit month such as 5.20 would not.
        assertTrue(text(order, R.id.time).matches("时间：\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        assertEquals("地点：上海世纪公园7号门", text(order, R.id.address));
        assertEquals("费用：¥80.0", text(order, R.id.price));
        assertEquals("¥80.0", text(order, R.id.totalPrice));
        assertEquals("李娜", text(order, R.id.account_name));
        assertEquals("13800000002", text(order, R.id.account_phone));
        click(order, R.id.pay);
        waitFor(() -> "订单未支付".equals(message(order)));
    }

    @Test
    public void aFailedJoinKeepsTheButtonAndThePayAnswerIsShown() throws Exception {
        signIn("13800000001");
        // Two screens of the same event are opened before either joins, so the stale one still
        // offers the button after the fresh one has joined.
        EventDetailActivity stale = openEvent(1);
        EventDetailActivity fresh = openEvent(1);
        click(fresh, R.id.join_btn);
        waitFor(() -> fresh.findViewById(R.id.comment_layout).getVisibility() == View.VISIBLE);
        // The stale screen's join is refused with the already-joined message, so its button must
        // stay visible and its comment box hidden.
        click(stale, R.id.join_btn);
        waitFor(() -> "已参加该活动".equals(message(stale)));
        assertEquals(View.VISIBLE, stale.findViewById(R.id.join_btn).getVisibility());
        assertEquals(View.GONE, stale.findViewById(R.id.comment_layout).getVisibility());

        OrderDetailActivity order = joinPaid();
        // Set before each click: 9000 must give 支付成功 and 4000 must give 支付失败.
        PayTask.PAY_RESULT_STATUS = "9000";
        click(order, R.id.pay);
        waitFor(() -> "支付成功".equals(message(order)));
        PayTask.PAY_RESULT_STATUS = "4000";
        click(order, R.id.pay);
        waitFor(() -> "支付失败".equals(message(order)));
    }

    @Test
    public void joinedTabAsksForLoginThenListsTheJoinedEvents() {
        MainJoinActivity joined = startTab("join", MainJoinActivity.class);
        // The tab is opened signed out, so the first screen it starts must be the login screen.
        Intent login = nextStarted(joined);
        assertEquals(MineLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the very intent the tab sent; the tab is never
        // restarted, so the four rows must appear in the tab that is already running.
        MineLoginActivity loginScreen = start(MineLoginActivity.class, login);
        ((EditText) loginScreen.findViewById(R.id.index_phone_input)).setText("13800000003");
        ((EditText) loginScreen.findViewById(R.id.index_password_input)).setText("abc123");
        click(loginScreen, R.id.index_login_btn);

        RecyclerView list = (RecyclerView) joined.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list) == 4);
        String[] names = {"草坪音乐现场", "亲子陶艺手工坊", "西湖城市夜跑", "周末登山北高峰"};
        // Null means the row's state badge must be hidden, so only rows 1 and 3 carry a badge.
        String[] labels = {null, "已满", null, "已结束"};
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            TextView state = (TextView) row.findViewById(R.id.state);
            // A hidden badge is mapped to null, so a single comparison checks both the visibility
            // and the text.
            assertEquals(labels[i], state.getVisibility() == View.VISIBLE ? state.getText().toString() : null);
        }
        Intent open = opens(joined, row(list, 1), EventDetailActivity.class);
        // Row 1 opens event id 3, so the list's order is not id order.
        assertEquals(3L, ((EventInfo) open.getSerializableExtra("common_key")).getId());
    }

    @Test
    public void joinedListEndsAtItsLastPageRefreshesAndShowsTheTipWhenEmpty() throws Exception {
        // A freshly registered account has joined nothing, so the tab must show the empty tip with
        // no text, only its left drawable.
        register("13900000901");
        MainJoinActivity none = startTab("join", MainJoinActivity.class);
        TextView tip = (TextView) none.findViewById(R.id.emptyTip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("", tip.getText().toString());
        // getCreatedFromResId tells which resource the drawable was built from, which checks the
        // tip's picture without comparing bitmaps.
        assertEquals(R.drawable.empty_join_tip, shadowOf(tip.getCompoundDrawables()[0]).getCreatedFromResId());

        signIn("13800000002");
        MainJoinActivity joined = startTab("join", MainJoinActivity.class);
        RecyclerView list = (RecyclerView) joined.findViewById(R.id.recyclerView);
        TextView joinedTip = (TextView) joined.findViewById(R.id.emptyTip);
        waitFor(() -> rows(list) == 2);
        // Position 2 lies one past the two rows, and the view there must stay gone.
        assertEquals(View.GONE, row(list, 2).getVisibility());
        // The list already holds its last page, so dragging to the end must leave two rows and
        // keep the empty tip hidden.
        dragToEnd(list);
        settle();
        assertEquals(2, rows(list));
        assertEquals(View.GONE, joinedTip.getVisibility());
        // A refresh reloads from the start and must give the same two rows.
        refresh(joined);
        settle();
        assertEquals(2, rows(list));
        assertEquals(View.GONE, joinedTip.getVisibility());
        refreshFails(joined);
    }

    /** Joins the paid event 2 and answers the order screen it opens. */
    private static OrderDetailActivity joinPaid() {
        EventDetailActivity paid = openEvent(2);
        click(paid, R.id.join_btn);
        // The order screen starts only after the join answers, so the test waits for a pending
        // started activity before taking it.
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
        Intent order = nextStarted(paid);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        return start(OrderDetailActivity.class, order);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then draining the main looper lets the RecyclerView lay out and bind the
        // row; findViewHolderForAdapterPosition returns null for an unbound position, and itemView
        // would then throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A new account, as the register screen makes it, then signed in with its certificate. */
    private static void register(String phone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MineServiceImpl service = new MineServiceImpl();
        // Same order as the register screen: ask for a code, register with the captcha that
        // backend.captchaFor gives for that phone, save the certificate so later calls carry its
        // token, then fetch and cache the user.
        service.getRegisterCode(app, phone);
        User user = new User();
        user.setPhone(phone);
        user.setPassword("abc123");
        user.setName("新人");
        SharedPreferencesUtil.getInstance(app).saveUserCertificate(
                (UserCertificate) service.register(app, user, backend.captchaFor(phone)).getData());
        UserUtil.setInstance((User) service.getUserInfo(app).getData());
    }
}
