/*
 * Drives the event detail screen and its comment and member lists against the per-class backend,
 * signing in through the service layer where a test needs a user. Each test opens an event by id
 * with openEvent, then reads views by id and clicks them. Answers arrive on other threads, so
 * every check that depends on one goes through waitFor, and settle is used where a test must show
 * that nothing more changes. The static helpers at the end are imported by HomeTest, so a change
 * to them changes what HomeTest checks.
 */
package com.raldara.tytw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raldara.tytw.api.service.impl.OtherServiceImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.MainActivity;
import com.raldara.tytw.controller.activity.MainMineActivity;
import com.raldara.tytw.controller.activity.event.EventCommentActivity;
import com.raldara.tytw.controller.activity.event.EventDetailActivity;
import com.raldara.tytw.controller.activity.event.EventMemberActivity;
import com.raldara.tytw.controller.activity.event.EventTagsActivity;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event detail: what it shows, the join button's states, like, follow, share, comments and the lists. */
public class EventTest extends AppTest {

    /**
     * Each test starts signed out: signIn sets both the in-memory user and the stored certificate,
     * so both are cleared here to keep one test's sign-in from leaking into the next.
     */
    @Before
    public void signOut() {
        UserUtil.setInstance(null);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).clearUserCertificate();
    }

    /**
     * The detail screen must fill every field from the id alone. Then each tappable area must
     * start the expected screen, carrying event id 1 or the right user.
     */
    @Test
    public void detailShowsTheEventAndOpensItsPages() throws Exception {
        signIn("13800000004");
        EventDetailActivity a = openEvent(1);
        assertEquals("西湖城市夜跑", text(a, R.id.title));
        assertTrue(text(a, R.id.time).matches("时间：.+ - .+"));
        assertEquals("地点：杭州西湖断桥", text(a, R.id.address));
        assertEquals("费用：¥0.0", text(a, R.id.price));
        assertTrue(text(a, R.id.tags).contains("#跑步") && text(a, R.id.tags).contains("#户外"));
        assertEquals("李娜", text(a, R.id.user_name));
        assertTrue(text(a, R.id.description).startsWith("环西湖10公里夜跑"));
        assertEquals("报名 2 人", text(a, R.id.event_join_num));
        assertEquals("评论 2 条", text(a, R.id.event_comment_num));
        assertEquals("王强", text(a.findViewById(R.id.member2), R.id.name));
        // With two sign-ups the third member slot is INVISIBLE, keeping its space, while with two
        // comments the third comment slot is GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.member3).getVisibility());
        assertEquals("记得带头灯和水。", text(a.findViewById(R.id.comment1), R.id.comment_user_message));
        assertEquals(View.GONE, a.findViewById(R.id.comment3).getVisibility());
        assertEquals("参加活动", text(a, R.id.join_btn));

        // opens only records the started intent, so the tag screen is started from it here; the
        // tag wall is the fragment's root GridView.
        Intent tags = opens(a, a.findViewById(R.id.tags), EventTagsActivity.class);
        GridView wall = (GridView) start(EventTagsActivity.class, tags).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
        assertEquals(2, wall.getCount());
        assertEquals("跑步", wall.getAdapter().getItem(0));
        // The default of 0 makes a missing extra fail the check rather than pass.
        assertEquals(1L, opens(a, a.findViewById(R.id.event_comment_num), EventCommentActivity.class).getLongExtra("common_key", 0));
        assertEquals(1L, opens(a, a.findViewById(R.id.event_join_num), EventMemberActivity.class).getLongExtra("common_key", 0));
        // Tapping the promoter opens user 2's page; tapping the second member's photo opens user
        // 3's.
        assertUserPage(opens(a, a.findViewById(R.id.promotor), MainMineActivity.class), 2);
        assertUserPage(opens(a, a.findViewById(R.id.member2).findViewById(R.id.photo), MainMineActivity.class), 3);
    }

    /**
     * Runs signed out first: ended event 4 and full event 3 each disable the button with its own
     * label, and open event 1 keeps it enabled and visible with the comment box hidden.
     */
    @Test
    public void joinButtonFollowsTheEventState() throws Exception {
        EventDetailActivity ended = openEvent(4);
        assertEquals("活动结束", text(ended, R.id.join_btn));
        assertFalse(ended.findViewById(R.id.join_btn).isEnabled());
        EventDetailActivity full = openEvent(3);
        assertEquals("名额已满", text(full, R.id.join_btn));
        assertFalse(full.findViewById(R.id.join_btn).isEnabled());
        EventDetailActivity open = openEvent(1);
        assertTrue(open.findViewById(R.id.join_btn).isEnabled());
        assertEquals(View.VISIBLE, open.findViewById(R.id.join_btn).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.comment_layout).getVisibility());

        // Signed in as a member of event 5, the button is hidden and the comment box shown in its
        // place.
        signIn("13800000001");
        EventDetailActivity joined = openEvent(5);
        assertEquals(View.GONE, joined.findViewById(R.id.join_btn).getVisibility());
        assertEquals(View.VISIBLE, joined.findViewById(R.id.comment_layout).getVisibility());
    }

    /**
     * Like goes from 30 to 31 and swaps to the pressed icon. A second like changes nothing: after
     * settle the count is still 31 and the bar lacks the notice text.
     */
    @Test
    public void likeOnceFollowUnfollowAndShare() throws Exception {
        signIn("13800000004");
        EventDetailActivity a = openEvent(2);
        TextView like = (TextView) a.findViewById(R.id.like);
        TextView follow = (TextView) a.findViewById(R.id.collection);
        assertEquals("30", like.getText().toString());
        assertEquals(R.drawable.detail_like_btn_defualt, icon(like));
        like.performClick();
        waitFor(() -> like.getText().toString().equals("31"));
        assertEquals(R.drawable.detail_like_btn_pressed, icon(like));
        like.performClick();
        settle();
        assertEquals("31", like.getText().toString());
        assertFalse(message(a).contains("已经赞过了"));

        // Follow toggles both ways, 1 to 2 and back, with the icon following.
        assertEquals("1", follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("2"));
        assertEquals(R.drawable.detail_save_btn_pressed, icon(follow));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("1"));
        assertEquals(R.drawable.detail_save_btn_defualt, icon(follow));

        // Share starts a chooser that wraps an ACTION_SEND intent.
        click(a, R.id.event_share);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("同约同往"));
    }

    /**
     * On event 5, which has no comments, sending an empty box only shows a prompt. Each sent
     * comment lands in the first slot and pushes the earlier one down, and the box is cleared
     * after sending.
     */
    @Test
    public void commentsAppearFirstAndTheListsPageAndRefresh() throws Exception {
        signIn("13800000001");
        EventDetailActivity a = openEvent(5);
        assertEquals("评论 0 条", text(a, R.id.event_comment_num));
        EditText message = (EditText) a.findViewById(R.id.message);
        click(a, R.id.send);
        waitFor(() -> "请输入评论内容".equals(message(a)));
        for (String words : new String[]{"演员很棒", "还想再看"}) {
            message.setText(words);
            click(a, R.id.send);
            waitFor(() -> words.equals(text(a.findViewById(R.id.comment1), R.id.comment_user_message)));
        }
        assertEquals("演员很棒", text(a.findViewById(R.id.comment2), R.id.comment_user_message));
        assertEquals("评论 2 条", text(a, R.id.event_comment_num));
        assertEquals("", message.getText().toString());

        // 41 comments in all: pages of 20, 20 and 1
        BaseRequest request = new BaseRequest();
        request.setCustomId(5L);
        // Adds 39 comments (3 to 41), making 41 with the two sent above.
        for (int i = 3; i <= 41; i++) {
            request.setCustomData("评论" + i);
            new OtherServiceImpl().addActivityComments(RuntimeEnvironment.getApplication(), request);
        }
        EventCommentActivity comments = start(EventCommentActivity.class,
                opens(a, a.findViewById(R.id.event_comment_num), EventCommentActivity.class));
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerView);
        // The first page holds 20 rows, and one drag at the end loads one more page, making 40.
        // settle shows that a single drag loads only one page. The third drag adds the last row
        // (41). Refresh drops back to the first 20, and paging starts over from there.
        waitFor(() -> rows(list) == 20);
        dragToEnd(list);
        waitFor(() -> rows(list) == 40);
        settle();
        assertEquals(40, rows(list));
        dragToEnd(list);
        waitFor(() -> rows(list) == 41);
        refresh(comments);
        waitFor(() -> rows(list) == 20);
        dragToEnd(list);
        waitFor(() -> rows(list) == 40);

        EventMemberActivity members = start(EventMemberActivity.class,
                opens(a, a.findViewById(R.id.event_join_num), EventMemberActivity.class));
        RecyclerView people = (RecyclerView) members.findViewById(R.id.recyclerView);
        // One member: a refresh must not duplicate the row, a failed refresh must stop the
        // spinner, and tapping the row opens user 1's page.
        waitFor(() -> rows(people) == 1);
        refresh(members);
        settle();
        assertEquals(1, rows(people));
        refreshFails(members);
        assertUserPage(opens(members, people.findViewHolderForAdapterPosition(0).itemView, MainMineActivity.class), 1);
    }

    private static int icon(TextView view) {
        // Index 0 is the left drawable; comparing the resource it was created from tells the
        // pressed and default icons apart.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static void assertUserPage(Intent intent, long userId) {
        assertTrue(intent.getBooleanExtra("other_user_detail", false));
        assertEquals(userId, ((User) intent.getSerializableExtra("common_key")).getId());
    }

    // ---- helpers shared with HomeTest and JoinTest

    /** Items in a list, less the footer row. */
    static int rows(RecyclerView list) {
        // The adapter count includes one footer row: a count of 21 gives 20 rows.
        return list.getAdapter().getItemCount() - 1;
    }

    /** Scrolls to the last row and drags a little further (slowly: no fling), as a user does at the end of a list. */
    static void dragToEnd(RecyclerView list) {
        // Scrolls to the footer and idles so that layout is done before the touches arrive.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        // Each row is {action, time offset in ms, upward offset in px}. The finger moves 120 px up
        // in 20 ms, then rests 970 ms before lifting, so the release velocity is near zero and no
        // fling follows.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 10, 60},
                {MotionEvent.ACTION_MOVE, 20, 120}, {MotionEvent.ACTION_MOVE, 990, 120}, {MotionEvent.ACTION_UP, 1000, 120}};
        for (int[] m : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + m[1], m[0], x, y - m[2], 0));
        }
    }

    /** Pull to refresh: what the swipe layout calls when the user pulls the list down. */
    static void refresh(Activity a) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_widget);
        // Reads the listener that the screen registered on the private field and calls onRefresh
        // directly, skipping the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A pull to refresh whose request fails (no server answers) still stops the spinner. */
    static void refreshFails(Activity a) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_widget);
        String server = System.getProperty("tytw.server");
        // Points the setting at the closed port only for this refresh, and restores it in finally
        // even when waitFor fails.
        System.setProperty("tytw.server", CLOSED);
        try {
            // Turning the spinner on first means the check proves the failure path turned it off,
            // not that it never started.
            swipe.setRefreshing(true);
            refresh(a);
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            System.setProperty("tytw.server", server);
        }
    }

    /** Lets late answers arrive, where the test checks that nothing more happens. */
    static void settle() {
        // The condition turns true only after about a second, so waitFor keeps idling the main
        // looper for that time and delivers any late answers, well inside its 10-second limit.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A tab's own screen, started with MainActivity's tab intent. */
    static <T extends Activity> T startTab(String tag, Class<T> cls) {
        // Builds a MainActivity only to read the content intent of the tab with this tag, so the
        // screen starts with what the tab host would give it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return start(cls, shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    /** Clicks the view and answers the Intent it started, which must be for cls. */
    static Intent opens(Activity a, View view, Class<?> cls) {
        // nextStarted takes the oldest unread start, so an earlier start left unread would be
        // returned instead of this click's.
        view.performClick();
        Intent intent = nextStarted(a);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens an event the way the home and joined lists do, with the event as the list has it. */
    static EventDetailActivity openEvent(long id) {
        // A bare activity launches the detail through UIControl with an EventInfo holding only the
        // id. The detail screen must load the rest itself, and a non-empty promoter name marks
        // that load as done.
        Activity list = Robolectric.buildActivity(Activity.class).create().get();
        EventInfo event = new EventInfo();
        event.setId(id);
        UIControl.Event.startEventDetailActivity(list, event);
        EventDetailActivity a = start(EventDetailActivity.class, nextStarted(list));
        waitFor(() -> text(a, R.id.user_name).length() > 0);
        return a;
    }

}
