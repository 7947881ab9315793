/*
 * Drives the wallet screens against a backend that every test restarts with seeded data, with the
 * same user signed in each time. It covers the totals and record tabs in WalletManagerActivity,
 * the payout account list in WalletSelectBankActivity, AddAccountActivity's form with its captcha,
 * and WalletExtractMoneyActivity's withdrawal. Tests click, type and pick menu items, then read
 * the screens back through the helpers at the end, which flatten each row into a pipe-joined
 * string so a whole list compares in one assertEquals. Some setup goes straight through
 * MineTaskImpl via task() instead of the screens, and captchas are read back from the backend with
 * captchaFor.
 */
package com.raldara.tytw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldara.stubs.backend.Backend;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.activity.mine.AddAccountActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.mine.WalletExtractMoneyActivity;
import com.raldara.tytw.controller.activity.mine.WalletManagerActivity;
import com.raldara.tytw.controller.activity.mine.WalletSelectBankActivity;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.mine.BankCard;
import com.raldara.tytw.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet: balances and records, payout accounts, adding an account, withdrawal. */
public class WalletTest extends AppTest {

    /**
     * Login name of the signed-in user, and the number the backend's captchas are sent for,
     * whatever account is being added.
     */
    private static final String ME = "13800000001";
    /**
     * The one seeded account as the list shows it: bank name, then the 16-digit number masked with
     * 4 digits kept at each end.
     */
    private static final String CARD = "招商银行|6225********5678";

    /** Each test gets the seeded data (the jobs move money and add and delete accounts) and 小明 signed in. */
    @Before
    public void freshBackendAndSignIn() throws Exception {
        // When a backend is running it is replaced by a fresh one and the app is pointed at its
        // address through the tytw.server property, so money moved or accounts changed by one test
        // never reach the next.
        if (backend != null) {
            backend.stop();
            backend = Backend.start(0);
            System.setProperty("tytw.server", backend.getAddress());
        }
        // The current user is cleared first so signIn starts from no session.
        UserUtil.setInstance(null);
        signIn(ME);
    }

    @Test
    public void walletShowsTotalsRecordsAndTabs() {
        WalletManagerActivity wallet = start(WalletManagerActivity.class, new Intent(app(), WalletManagerActivity.class));
        // The wait covers both the total and all four rows of the first tab, so neither is read
        // half loaded.
        waitFor(() -> text(wallet, R.id.account).equals("￥320.5") && records(wallet, 0).size() == 4);
        // The available sum carries no currency sign, unlike the account total.
        assertEquals("320.5", text(wallet, R.id.available_sum));
        // Rows are newest first; outgoing amounts are negative and orange, incoming ones green.
        assertEquals(asList("提现|提现|-49.5|orange", "报名费：春季骑行活动|支出|-80.0|orange",
                "活动收入：西湖城市夜跑|收入|150.0|green", "充值|充值|300.0|green"), records(wallet, 0));

        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewPager);
        // Three leftward steps of a fifth of the pager width each, 30 ms apart, drag 60% of a
        // page, past halfway, so on release the pager settles on page 1, the income tab.
        pager.beginFakeDrag();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            pager.fakeDragBy(-pager.getWidth() * 0.2f);
        }
        pager.endFakeDrag();
        assertTab(wallet, 1, R.id.income);
        waitFor(() -> records(wallet, 1).size() == 1);
        assertEquals("活动收入：西湖城市夜跑|收入|150.0|green", records(wallet, 1).get(0));
        // Clicking the take-out tab jumps straight from page 1 to page 3.
        click(wallet, R.id.take_out);
        assertTab(wallet, 3, R.id.take_out);
        waitFor(() -> records(wallet, 3).size() == 1);
        assertEquals("提现|提现|-49.5|orange", records(wallet, 3).get(0));

        // The checkout menu item opens the account list to pick a payout account.
        shadowOf(wallet).clickMenuItem(R.id.checkout_money);
        assertEquals(WalletSelectBankActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
    }

    /** Records come in pages of 20: scrolling to the end of a tab loads the next page below. */
    @Test
    public void walletRecordsLoadTheNextPageAtTheEnd() {
        // Seventeen withdrawals of 1.0 plus the 4 seeded records make 21, one more than a first
        // page of 20.
        for (int i = 0; i < 17; i++) {
            task(TaskName.MineTaskName.APPLAY_WITHDRAW, app(), 1, 1.0);
        }
        WalletManagerActivity wallet = start(WalletManagerActivity.class, new Intent(app(), WalletManagerActivity.class));
        waitFor(() -> records(wallet, 0).size() == 20);
        ((CommonListView) page(wallet, 0)).getRecyclerView().smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time let the scroll to position 20 finish and trigger the next
        // page, which brings the 21st row.
        waitFor(() -> records(wallet, 0).size() == 21);
        // The seeded top-up is the oldest record, so the newer withdrawals push it to index 20,
        // the first row of page two.
        assertEquals("充值|充值|300.0|green", records(wallet, 0).get(20));
    }

    @Test
    public void accountsListOpensAddsAndDeletes() {
        WalletSelectBankActivity accounts = start(WalletSelectBankActivity.class, new Intent(app(), WalletSelectBankActivity.class));
        waitFor(() -> accounts(accounts).equals(asList(CARD)));

        shadowOf(accounts).clickMenuItem(R.id.add);
        // The form is started for a result, so its outcome reaches the list only through
        // receiveResult below.
        ShadowActivity.IntentForResult add = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(AddAccountActivity.class.getName(), add.intent.getComponent().getClassName());
        AddAccountActivity form = start(AddAccountActivity.class, add.intent);
        click(form, R.id.select_alipay);
        type(form, R.id.alipay_name, "小红");
        type(form, R.id.alipay_num, "13912345678");
        click(form, R.id.send_msg);
        // The captcha is keyed by the user's login number, not by the Alipay number typed into the
        // form.
        waitFor(() -> backend.captchaFor(ME) != null);
        type(form, R.id.security_num, backend.captchaFor(ME));
        shadowOf(form).clickMenuItem(R.id.save);
        waitFor(form::isFinishing);
        // The form's result code and intent are handed to the list by hand, and the list reloads
        // on receiving them.
        shadowOf(accounts).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> accounts(accounts).size() == 2);
        // The new 11-digit Alipay number keeps 3 digits at each end, following the rule in
        // accountNumbersAreMaskedByLength.
        assertEquals(asList(CARD, "支付宝(小红)|139*****678"), accounts(accounts));

        RecyclerView list = ((CommonListView) accounts.findViewById(R.id.commonListView)).getRecyclerView();
        // Clicking the new row passes its account to withdrawal as a serialized BankCard; its
        // phone is the user's login number, not the account number.
        list.getChildAt(1).performClick();
        Intent withdraw = nextStarted(accounts);
        assertEquals(WalletExtractMoneyActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("13912345678", ((BankCard) withdraw.getSerializableExtra("BankCard")).getCardNumber());
        assertEquals(ME, ((BankCard) withdraw.getSerializableExtra("BankCard")).getPhone());

        // A long click shows a popup with a delete item, and the confirmation dialog's negative
        // button is the one that deletes.
        list.getChildAt(1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> accounts(accounts).equals(asList(CARD)));
        assertFalse(popup.isShowing());
    }

    /** A list that cannot be loaded (the session has ended) sends the user to login instead of failing. */
    @Test
    public void accountsListWithAnEndedSessionOpensLogin() {
        // Logging out through the service ends the session before the list tries to load.
        task(TaskName.MineTaskName.LOG_OUT, app());
        WalletSelectBankActivity accounts = start(WalletSelectBankActivity.class, new Intent(app(), WalletSelectBankActivity.class));
        waitFor(() -> accounts.isFinishing());
        assertEquals(MineLoginActivity.class.getName(), nextStarted(accounts).getComponent().getClassName());
    }

    @Test
    public void addAccountSwitchesSendsCodeChecksAndSaves() {
        AddAccountActivity form = start(AddAccountActivity.class, new Intent(app(), AddAccountActivity.class));
        click(form, R.id.select_alipay);
        // The first view and icon passed must be visible and the other pair gone, so each click
        // swaps which form section shows.
        assertShown(form, R.id.alipay_content, R.id.alipay_icon, R.id.bank_content, R.id.bank_icon);
        click(form, R.id.select_bank);
        assertShown(form, R.id.bank_content, R.id.bank_icon, R.id.alipay_content, R.id.alipay_icon);

        click(form, R.id.send_msg);
        // The button is disabled as soon as the code is requested and stays so through the
        // countdown.
        assertFalse(form.findViewById(R.id.send_msg).isEnabled());
        waitFor(() -> backend.captchaFor(ME) != null);
        // One second after the code arrives, 59 seconds remain; another 60 seconds end the
        // countdown, reset the text and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后可再次获取", text(form, R.id.send_msg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送验证码", text(form, R.id.send_msg));
        assertTrue(form.findViewById(R.id.send_msg).isEnabled());

        type(form, R.id.account_name, "工商银行");
        type(form, R.id.person_name, "小明");
        type(form, R.id.card_num, "62220212345");
        type(form, R.id.security_num, backend.captchaFor(ME));
        shadowOf(form).clickMenuItem(R.id.save);
        // An 11-digit card number fails the form's format check with no round trip, so the message
        // is read without waiting and the form stays open; 16 digits pass.
        assertEquals("请填入正确的格式数据", message(form));
        assertFalse(form.isFinishing());
        type(form, R.id.card_num, "6222021234567890");
        shadowOf(form).clickMenuItem(R.id.save);
        waitFor(form::isFinishing);
        assertEquals("添加账号成功", message(form));
        // RESULT_OK is what the account list needs in order to reload after the form closes.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void addAccountRefusesABadLoginNameAndAWrongCode() {
        AddAccountActivity form = start(AddAccountActivity.class, new Intent(app(), AddAccountActivity.class));
        // An empty login name is refused with the empty-phone toast, and 7 digits with the
        // wrong-length toast; the button stays enabled because no code was sent.
        UserUtil.getCurrentUser().setLoginName("");
        click(form, R.id.send_msg);
        assertEquals("手机号不能为空", lastToast());
        UserUtil.getCurrentUser().setLoginName("1380000");
        click(form, R.id.send_msg);
        assertEquals("手机号不正确位数", lastToast());
        assertTrue(form.findViewById(R.id.send_msg).isEnabled());

        click(form, R.id.select_alipay);
        type(form, R.id.alipay_name, "小红");
        // An e-mail address is accepted as an Alipay number; only the code, which the backend
        // never sent, is refused, and that answer is polled for.
        type(form, R.id.alipay_num, "xh@mail.com");
        type(form, R.id.security_num, "000000");
        shadowOf(form).clickMenuItem(R.id.save);
        waitFor(() -> "验证码错误".equals(message(form)));
        assertFalse(form.isFinishing());
    }

    @Test
    public void withdrawLowersTheBalanceAndAddsATakeOutRecord() {
        WalletSelectBankActivity accounts = start(WalletSelectBankActivity.class, new Intent(app(), WalletSelectBankActivity.class));
        waitFor(() -> accounts(accounts).equals(asList(CARD)));
        ((CommonListView) accounts.findViewById(R.id.commonListView)).getRecyclerView().getChildAt(0).performClick();
        WalletExtractMoneyActivity out = start(WalletExtractMoneyActivity.class, nextStarted(accounts));
        assertEquals("招商银行|6225********5678|小明",
                text(out, R.id.bank_name) + "|" + text(out, R.id.card_Num) + "|" + text(out, R.id.person_name));

        // An empty amount is refused at once, 1000 exceeds the 320.5 balance and is refused after
        // a round trip, and 20.5 succeeds.
        click(out, R.id.submit);
        assertEquals("请输入提现金额", message(out));
        type(out, R.id.extract_money, "1000");
        click(out, R.id.submit);
        waitFor(() -> "余额不足".equals(message(out)));
        assertFalse(out.isFinishing());
        type(out, R.id.extract_money, "20.5");
        click(out, R.id.submit);
        waitFor(out::isFinishing);
        assertEquals("提取成功", message(out));

        WalletManagerActivity wallet = start(WalletManagerActivity.class, new Intent(app(), WalletManagerActivity.class));
        // Available drops from 320.5 to 300.0 while the account total stays at 320.5.
        waitFor(() -> text(wallet, R.id.available_sum).equals("300.0"));
        assertEquals("￥320.5", text(wallet, R.id.account));
        click(wallet, R.id.take_out);
        waitFor(() -> records(wallet, 3).size() == 2);
        // The new withdrawal tops the take-out tab, above the seeded one of -49.5.
        assertEquals("提现|提现|-20.5|orange", records(wallet, 3).get(0));
    }

    /** Numbers over 12 keep 4 at each end, 7 to 12 keep 3, shorter ones show 7 stars: list and withdrawal. */
    @Test
    public void accountNumbersAreMaskedByLength() {
        // A 10-digit number keeps 3 digits at each end, and 5 digits show 7 stars whatever they
        // are; the seeded 16-digit card keeps 4.
        addAlipay("1234567890");
        addAlipay("12345");
        WalletSelectBankActivity accounts = start(WalletSelectBankActivity.class, new Intent(app(), WalletSelectBankActivity.class));
        waitFor(() -> accounts(accounts).size() == 3);
        assertEquals(asList(CARD, "支付宝(小明)|123****890", "支付宝(小明)|*******"), accounts(accounts));
        RecyclerView list = ((CommonListView) accounts.findViewById(R.id.commonListView)).getRecyclerView();
        // Rows 1 and 2 are the two new accounts, and the withdrawal screen must mask each number
        // the same way the list does.
        for (int i = 1; i < 3; i++) {
            list.getChildAt(i).performClick();
            WalletExtractMoneyActivity out = start(WalletExtractMoneyActivity.class, nextStarted(accounts));
            assertEquals(i == 1 ? "123****890" : "*******", text(out, R.id.card_Num));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Runs one of the app's tasks and waits for its answer. */
    private static Bundle task(TaskName name, Object... params) {
        // A one-element array lets the anonymous listener store the answer, since captured locals
        // must be effectively final.
        final Bundle[] answer = {null};
        MineTaskImpl.getInstance().execute(app(), name, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle data) {
                answer[0] = data;
            }
        }, params);
        // The wait returns only after onFinish has run, so every caller gets a non-null bundle.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Adds an Alipay account of 小明 through the app's service, with the code the backend sent. */
    private static void addAlipay(String number) {
        // Binding first makes the backend send a captcha for the user's number, which the card
        // then carries.
        task(TaskName.MineTaskName.BIND_BANK_CARD, app(), ME);
        BankCard card = new BankCard();
        card.setAccountName("小明");
        card.setCardNumber(number);
        card.setCapcha(backend.captchaFor(ME));
        // Type 2 is what makes the list show these rows as Alipay accounts in the masking test.
        card.setType(2);
        // A result of 0 in the answer bundle is what this check treats as the account having been
        // added.
        assertEquals(0, task(TaskName.MineTaskName.ADD_BANK_CARD, app(), card).getInt("result"));
    }

    private static void assertShown(Activity a, int shown, int shownIcon, int hidden, int hiddenIcon) {
        assertEquals(View.VISIBLE, a.findViewById(shown).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(shownIcon).getVisibility());
        assertEquals(View.GONE, a.findViewById(hidden).getVisibility());
        assertEquals(View.GONE, a.findViewById(hiddenIcon).getVisibility());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The page shown, the selected tab and the line under it (a quarter of the row per tab). */
    private static void assertTab(WalletManagerActivity wallet, int page, int tab) {
        // Idling applies pending tab changes and starts the line's slide animation before anything
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, ((ViewPager) wallet.findViewById(R.id.viewPager)).getCurrentItem());
        for (int id : new int[]{R.id.all_information, R.id.income, R.id.pay, R.id.take_out}) {
            assertEquals(id == tab, wallet.findViewById(id).isSelected());
        }
        View line = wallet.findViewById(R.id.index_line);
        // The width view spans the tab row, so each tab gets a quarter of it; at 480 px the line
        // is 120 px wide.
        int width = wallet.findViewById(R.id.width).getWidth();
        assertTrue(width > 0);
        assertEquals(width / 4, line.getWidth());
        // The slide is sampled just past its end to get its final transform, whose x translation
        // is page times a quarter; for page 3 at 480 px that is 360.
        Animation slide = line.getAnimation();
        slide.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        slide.getTransformation(slide.getStartTime() + slide.getDuration() + 1, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(page * (width / 4), m[Matrix.MTRANS_X], 0.01);
    }

    /** The rows of a wallet page: label|type|amount|colour of the amount; the date must be shown. */
    private static List<String> records(WalletManagerActivity wallet, int type) {
        List<String> rows = new ArrayList<>();
        for (View row : rows(page(wallet, type))) {
            // Any colour other than the two known ones becomes "?", so an unexpected colour fails
            // the list comparison.
            int colour = ((TextView) row.findViewById(R.id.num)).getCurrentTextColor();
            // The date must be digits in year-month-day hour, minute, second form; any single
            // character may separate the time parts.
            assertTrue(text(row, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d.\\d\\d.\\d\\d"));
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.type) + "|" + text(row, R.id.num) + "|"
                    + (colour == 0xFF99CC00 ? "green" : colour == 0xFFFF8800 ? "orange" : "?"));
        }
        return rows;
    }

    /** The rows of the account list: bank|masked number. */
    private static List<String> accounts(Activity a) {
        List<String> rows = new ArrayList<>();
        // The whole window is searched, since the account list is the screen's only
        // CommonListView.
        for (View row : rows(a.getWindow().getDecorView())) {
            rows.add(text(row, R.id.bank_name) + "|" + text(row, R.id.bank_card));
        }
        return rows;
    }

    private static View page(WalletManagerActivity wallet, int type) {
        for (Fragment f : wallet.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "common_key" argument, here the tab index 0 to 3; no
            // match yields null, which rows turns into an empty list.
            if (f.getArguments().getInt("common_key") == type) {
                return f.getView();
            }
        }
        return null;
    }

    /** Every item row of the list under root, bound by its adapter (the screen is too short to lay out all). */
    private static List<View> rows(View root) {
        List<View> rows = new ArrayList<>();
        if (root == null) {
            return rows;
        }
        RecyclerView list = ((CommonListView) root.findViewById(R.id.commonListView)).getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Only items of view type 0 count as record rows; items of any other type are skipped.
            if (adapter.getItemViewType(i) == 0) {
                // A new holder is made for each item so every returned view keeps its own binding
                // instead of being rebound.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(holder, i);
                rows.add(holder.itemView);
            }
        }
        return rows;
    }
}
