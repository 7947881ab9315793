/*
 * Exercises the profile screens through Robolectric: the Mine tab as the own page and as another
 * user's page, the personal detail editor with its sex popup, tag picker and avatar picker, and
 * the follows and fans lists with paging and refresh. Tests sign in fixture accounts or create new
 * ones through MineServiceImpl. The same service is called directly to seed data and to read back
 * what the backend stored after a screen saved. The static phones counter gives each registered
 * account its own phone across the run, and the @Before hook clears the cached user and the
 * certificate. The helpers at the end reach into the views: the list adapter, the collapsing
 * toolbar title, the tag grid cells and the follow button's icon.
 */
package com.raldara.tytw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.raldara.tytw.api.service.impl.MineServiceImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.MainActivity;
import com.raldara.tytw.controller.activity.MainMineActivity;
import com.raldara.tytw.controller.activity.mine.CollectionsUsersActivity;
import com.raldara.tytw.controller.activity.mine.MineLabActivity;
import com.raldara.tytw.controller.activity.mine.MineLoginActivity;
import com.raldara.tytw.controller.activity.mine.MineSettingActivity;
import com.raldara.tytw.controller.activity.SystemSettingActivity;
import com.raldara.tytw.controller.activity.mine.WalletManagerActivity;
import com.raldara.tytw.controller.adapter.BaseListAdapter;
import com.raldara.tytw.domain.mine.EditeUser;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.other.Tag;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page, other users' pages, the personal detail and tag screens, follows and fans. */
public class ProfileTest extends AppTest {

    /**
     * Static so it keeps counting across test instances; JUnit builds a new instance for each
     * test, and a per-instance counter would hand the same phone to a second account.
     */
    private static int phones = 0;
    private final Context context = RuntimeEnvironment.getApplication();
    private final MineServiceImpl service = new MineServiceImpl();

    @Before
    public void signOut() {
        UserUtil.setInstance(null);
        SharedPreferencesUtil.getInstance(context).clearUserCertificate();
    }

    @Test
    public void mineTabShowsTheOwnPageAndOpensItsScreens() throws Exception {
        signIn("13800000001");
        MainMineActivity mine = mineTab();
        // The page loads after it starts, so the header is read only once the followed-events list
        // holds its two entries.
        waitFor(() -> list(mine).getCount() == 2);
        assertEquals("小明", title(mine));
        assertEquals("90后", text(mine, R.id.tag1));
        assertEquals("运动达人", text(mine, R.id.tag2));
        // Compared with the formatted string resources rather than literals, with counts of one
        // follow and two fans.
        assertEquals(mine.getString(R.string.follows_num, 1), text(mine, R.id.follows));
        assertEquals(mine.getString(R.string.promots_num, 2), text(mine, R.id.promot));
        assertEquals("草坪音乐现场", ((EventInfo) list(mine).getList().get(0)).getName());
        // The follow button is absent from the own page's layout, so findViewById returns null.
        assertNull(mine.findViewById(R.id.focus_user));
        waitFor(() -> ((ImageView) mine.findViewById(R.id.backdrop)).getDrawable() != null);
        // The own page has two toolbar items, settings and wallet, and both are clicked below.
        assertEquals(2, toolbarMenuSize(mine));

        shadowOf(mine).clickMenuItem(R.id.action_settings);
        assertEquals(SystemSettingActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
        shadowOf(mine).clickMenuItem(R.id.action_wallet);
        assertEquals(WalletManagerActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
        click(mine, R.id.account_photo);
        // Each click starts one screen; the photo passes the user id 1 in common_key.
        assertEquals(1L, nextStarted(mine).getLongExtra("common_key", 0));
        click(mine, R.id.follows);
        Intent follows = nextStarted(mine);
        // common_key is 0 for the follows list and 1 for the fans list, and common_object carries
        // the whole User.
        assertEquals(0, follows.getIntExtra("common_key", -1));
        assertEquals(1L, ((User) follows.getSerializableExtra("common_object")).getId());
        click(mine, R.id.promot);
        assertEquals(1, nextStarted(mine).getIntExtra("common_key", -1));
    }

    /** A user with no name, no tags and no followed events; the own page without a cached user. */
    @Test
    public void ownPageShowsPlaceholdersAndFetchesAMissingUser() throws Exception {
        User fresh = register();
        service.editUserInfo(context, edit(""));
        signIn(fresh.getPhone());
        // a fast server: the empty page comes back before the list's first layout
        ActivityController<MainMineActivity> early = Robolectric.buildActivity(MainMineActivity.class, tabIntent()).create();
        Thread.sleep(500);
        MainMineActivity mine = early.start().postCreate(null).resume().visible().get();
        waitFor(() -> emptyTipShown(mine));
        // The name was set to an empty string just above, and the page must show the placeholder
        // for it.
        assertEquals("暂无昵称", title(mine));
        assertEquals(View.GONE, mine.findViewById(R.id.tag1).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tag2).getVisibility());

        // signed in but no cached user: the page fetches it first
        UserUtil.setInstance(null);
        MainMineActivity fetched = mineTab();
        waitFor(() -> emptyTipShown(fetched));
        assertEquals("暂无昵称", title(fetched));
        assertEquals(fresh.getId(), UserUtil.getCurrentUser().getId());

        // no session: the page asks for a login and closes
        signOut();
        MainMineActivity out = mineTab();
        waitFor(out::isFinishing);
        assertEquals(MineLoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());
    }

    /** Opened as from a list row: 李娜 has three tags and follows no event; 小明 follows her. */
    @Test
    public void otherUsersPageFollowsAndUnfollowsThem() throws Exception {
        signIn("13800000001");
        // Read through the service so the page receives the same kind of User object that a list
        // row would hand to startOtherUserPageActivity.
        User lina = (User) service.getUserById(context, 2).getData();
        MainMineActivity mine = mineTab();
        UIControl.Common.startOtherUserPageActivity(mine, lina);
        // Robolectric records the launch instead of running it, so the test starts the page itself
        // from the captured intent.
        MainMineActivity other = start(MainMineActivity.class, nextStarted(mine));
        waitFor(() -> "李娜".equals(title(other)) && emptyTipShown(other));
        assertEquals("80后", text(other, R.id.tag1));
        assertEquals("文艺青年", text(other, R.id.tag2));
        assertEquals(0, list(other).getCount());
        // Another user's page has no toolbar items and shows the up arrow instead.
        assertEquals(0, toolbarMenuSize(other));
        assertTrue((other.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        FloatingActionButton focus = (FloatingActionButton) other.findViewById(R.id.focus_user);
        assertEquals(R.drawable.user_focused, icon(focus));
        // Opening someone else's page must leave the signed-in user in UserUtil unchanged.
        assertEquals(1L, UserUtil.getCurrentUser().getId());

        focus.performClick();
        waitFor(() -> icon(focus) == R.drawable.user_unfocus);
        // Each tap flips the follow state, and the service read confirms the backend changed as
        // well as the icon.
        assertFalse(((User) service.getUserById(context, 2).getData()).isFollowed());
        focus.performClick();
        waitFor(() -> icon(focus) == R.drawable.user_focused);
        assertTrue(((User) service.getUserById(context, 2).getData()).isFollowed());

        // a refused call leaves the icon as it was
        SharedPreferencesUtil.getInstance(context).clearUserCertificate();
        focus.performClick();
        waitFor(() -> "会话已失效,请重新登录".equals(message(other)));
        assertEquals(R.drawable.user_focused, icon(focus));

        // The home item is the up arrow and finishes the page.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void personalDetailEditsTheOwnProfile() throws Exception {
        User fresh = register();
        signIn(fresh.getPhone());
        MainMineActivity mine = mineTab();
        click(mine, R.id.account_photo);
        Intent open = nextStarted(mine);
        // Started from the same intent the photo click sent, so the screen shows the registered
        // name once it has loaded.
        MineSettingActivity detail = start(MineSettingActivity.class, open);
        waitFor(() -> fresh.getName().equals(text(detail, R.id.userName)));

        click(detail, R.id.sex);
        // The sex choice opens in a popup window, reached through the application shadow's latest
        // popup; item 1 of its list gives 女.
        ListView sexes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        sexes.performItemClick(null, 1, 1);
        assertEquals("女", text(detail, R.id.sex_content));
        ((EditText) detail.findViewById(R.id.userName)).setText("新名字");
        ((EditText) detail.findViewById(R.id.year)).setText("28");
        ((EditText) detail.findViewById(R.id.location)).setText("宁波");

        click(detail, R.id.lab);
        // The picker is started for a result, so its intent comes from
        // getNextStartedActivityForResult, and its result is handed back below with receiveResult,
        // as the framework does when the picker finishes.
        Intent pickTags = shadowOf(detail).getNextStartedActivityForResult().intent;
        MineLabActivity lab = start(MineLabActivity.class, pickTags);
        waitFor(() -> ((GridView) lab.findViewById(R.id.feature)).getAdapter() != null);
        tag(lab, R.id.year, "90后").performClick();
        tag(lab, R.id.feature, "吃货").performClick();
        shadowOf(lab).clickMenuItem(R.id.save);
        assertTrue(lab.isFinishing());
        shadowOf(detail).receiveResult(pickTags, shadowOf(lab).getResultCode(), shadowOf(lab).getResultIntent());
        // Each picked tag is followed by a comma, so two tags show as 90后,吃货, with a trailing
        // comma.
        assertEquals("90后,吃货,", text(detail, R.id.lab));

        click(detail, R.id.user_photo);
        Intent pick = nextStarted(detail);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the ACTION_GET_CONTENT request with a file Uri to a small PNG written in the
        // cache directory.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(smallImage())));

        shadowOf(detail).clickMenuItem(R.id.save);
        waitFor(() -> "保存成功".equals(message(detail)));
        // A successful save both shows its message and closes the screen.
        assertTrue(detail.isFinishing());

        // Reopening with the first intent reads the profile back, which proves each field was
        // stored.
        MineSettingActivity again = start(MineSettingActivity.class, open);
        waitFor(() -> "新名字".equals(text(again, R.id.userName)));
        assertEquals("28", text(again, R.id.year));
        assertEquals("宁波", text(again, R.id.location));
        assertEquals("女", text(again, R.id.sex_content));
        assertEquals("90后,吃货,", text(again, R.id.lab));
        User saved = (User) service.getUserInfo(context).getData();
        // The stored avatar sits under upload/ and the user's id, so an id of 46 gives a path
        // starting with upload/46/.
        assertTrue(saved.getAvatar().getPath().startsWith("upload/" + fresh.getId() + "/"));
    }

    /** The tag picker's preselection and toggles; saving without the picker; another user's profile. */
    @Test
    public void tagPickerAndProfileRules() throws Exception {
        signIn("13800000002");
        MineLabActivity lab = start(MineLabActivity.class, new Intent(context, MineLabActivity.class));
        waitFor(() -> ((GridView) lab.findViewById(R.id.feature)).getAdapter() != null);
        // The picker preselects the signed-in user's tags, here 80后, 文艺青年 and 旅行控.
        assertTrue(checked(lab, R.id.year, "80后"));
        assertFalse(checked(lab, R.id.year, "90后"));
        tag(lab, R.id.feature, "文艺青年").performClick();
        assertFalse(checked(lab, R.id.feature, "文艺青年"));
        tag(lab, R.id.constellation, "白羊座").performClick();
        shadowOf(lab).clickMenuItem(R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(lab).getResultCode());
        // Tapping 文艺青年 removes it and tapping 白羊座 adds it, so the picker returns 80后, 旅行控, 白羊座 in
        // common_key with RESULT_OK.
        assertEquals(Arrays.asList("80后", "旅行控", "白羊座"),
                shadowOf(lab).getResultIntent().getSerializableExtra("common_key"));

        // saving the own profile (opened without an id) without visiting the picker keeps the tags
        User fresh = register();
        signIn(fresh.getPhone());
        service.editUserInfo(context, edit(null, "70后", "宅"));
        // The cached user is refreshed after the direct edit, so the screen opened without an id
        // shows the two new tags.
        UserUtil.setInstance((User) service.getUserInfo(context).getData());
        MineSettingActivity detail = start(MineSettingActivity.class, new Intent(context, MineSettingActivity.class));
        waitFor(() -> "70后,宅,".equals(text(detail, R.id.lab)));
        // performClick returns true only when a click listener ran, so the password row is
        // clickable on the own profile.
        assertTrue(detail.findViewById(R.id.password).performClick());
        shadowOf(detail).clickMenuItem(R.id.save);
        waitFor(() -> "保存成功".equals(message(detail)));
        // Two tags remain after the save, so saving without opening the picker must not drop the
        // existing ones.
        assertEquals(2, ((User) service.getUserInfo(context).getData()).getTags().size());

        // another user's profile is read-only
        Intent other = new Intent(context, MineSettingActivity.class).putExtra("common_key", 2L);
        MineSettingActivity read = start(MineSettingActivity.class, other);
        waitFor(() -> "李娜".equals(text(read, R.id.userName)));
        // With another user's id in common_key, the sex and tag rows have no listener and
        // performClick returns false.
        assertFalse(read.findViewById(R.id.sex).performClick());
        assertFalse(read.findViewById(R.id.lab).performClick());
        shadowOf(read).clickMenuItem(R.id.save);
        waitFor(() -> "不是当前用户不能编辑".equals(message(read)));
        // The refused save must leave the other user's stored name unchanged.
        assertEquals("李娜", ((User) service.getUserById(context, 2).getData()).getName());
    }

    @Test
    public void followsAndFansListTheRightUsersAndOpenTheirPages() throws Exception {
        signIn("13800000001");
        MainMineActivity mine = mineTab();
        click(mine, R.id.follows);
        CollectionsUsersActivity follows = start(CollectionsUsersActivity.class, nextStarted(mine));
        // Both lists are opened from the own page, and their names are compared in list order.
        waitFor(() -> names(follows).equals(Arrays.asList("李娜")));
        click(mine, R.id.promot);
        CollectionsUsersActivity fans = start(CollectionsUsersActivity.class, nextStarted(mine));
        waitFor(() -> names(fans).equals(Arrays.asList("李娜", "王强")));

        // A row can be clicked only once it is laid out, so the test waits for a second child and
        // then clicks the user with id 3.
        waitFor(() -> rows(fans).getChildCount() > 1);
        rows(fans).getChildAt(1).performClick();
        Intent page = nextStarted(fans);
        assertEquals(MainMineActivity.class.getName(), page.getComponent().getClassName());
        // The row opens MainMineActivity in other-user mode, flagged by other_user_detail, with
        // the whole User in common_key.
        assertTrue(page.getBooleanExtra("other_user_detail", false));
        assertEquals(3L, ((User) page.getSerializableExtra("common_key")).getId());
    }

    /** 20 rows a page: a scroll to the end loads the next page; a refresh starts again at page 0. */
    @Test
    public void fansListPagesAndRefreshes() throws Exception {
        User star = register();
        // Each register call signs in the new account, so each followUser is sent as that new fan
        // of the star.
        for (int i = 0; i < 45; i++) {
            register();
            service.followUser(context, star.getId());
        }
        Intent open = new Intent(context, CollectionsUsersActivity.class)
                .putExtra("common_object", star).putExtra("common_key", 1);
        CollectionsUsersActivity fans = start(CollectionsUsersActivity.class, open);
        // Pages hold 20 rows, so the 45 fans take three loads: 20, then 40, then the last 5.
        waitFor(() -> names(fans).size() == 20);
        scrollToEnd(fans);
        // Waiting with >= lets the exact assert below report an extra load as a failure instead of
        // a timeout.
        waitFor(() -> names(fans).size() >= 40);
        List<String> firstTwoPages = names(fans);
        assertEquals(40, firstTwoPages.size());
        scrollToEnd(fans);
        waitFor(() -> names(fans).size() == 45);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fans.findViewById(R.id.swipe_refresh_widget);
        // The listener is kept in SwipeRefreshLayout's private mListener field, so it is read by
        // reflection and called as a finished pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> names(fans).size() == 20);
        scrollToEnd(fans);
        waitFor(() -> names(fans).size() >= 40);
        // The refresh restarts at page 0, and two pages must give the same 40 names in the same
        // order as before.
        assertEquals(firstTwoPages, names(fans));
    }

    // ------------------------------------------------------------ helpers

    /** A new account, signed in through its certificate. */
    private User register() throws Exception {
        User user = new User();
        // %04d pads the counter to four digits, so the third account gets 13911000003.
        user.setPhone("1391100" + String.format("%04d", ++phones));
        user.setPassword("abc123");
        user.setName("新人" + phones);
        service.getRegisterCode(context, user.getPhone());
        UserCertificate uc = (UserCertificate) service.register(context, user, backend.captchaFor(user.getPhone())).getData();
        SharedPreferencesUtil.getInstance(context).saveUserCertificate(uc);
        // Only the id is taken from the backend; the returned User is otherwise the local object,
        // password included.
        user.setId(((User) service.getUserInfo(context).getData()).getId());
        return user;
    }

    private static EditeUser edit(String name, String... tags) {
        EditeUser edit = new EditeUser();
        edit.setName(name);
        // No tags gives null rather than an empty list.
        edit.setTags(tags.length == 0 ? null : Arrays.asList(tags));
        return edit;
    }

    /** The Mine tab, started with MainActivity's own tab intent. */
    private static MainMineActivity mineTab() {
        return start(MainMineActivity.class, tabIntent());
    }

    private static Intent tabIntent() {
        // Builds a whole MainActivity and takes the intent behind its mine tab, so the page gets
        // the extras the real tab gives it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(shadowOf(main.getTabHost()).getSpecByTag("mine")).getContentAsIntent();
    }

    private static RecyclerView rows(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    private static BaseListAdapter list(Activity a) {
        return (BaseListAdapter) rows(a).getAdapter();
    }

    /** Scrolls the list to its last row and lets the scroll settle. */
    private static void scrollToEnd(Activity a) {
        // smoothScrollToPosition animates, so the looper is advanced one second of simulated time
        // to let the scroll reach the end.
        rows(a).smoothScrollToPosition(list(a).getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        // Before the adapter is set, an empty list of names is returned.
        for (Object u : list(a) == null ? new ArrayList<>() : list(a).getList()) {
            names.add(((User) u).getName());
        }
        return names;
    }

    /** The footer row of the followed events shows the empty tip. */
    private static boolean emptyTipShown(Activity mine) {
        // The footer is the child right after the rows, at an index equal to the item count; it
        // shows the tip only when its text view has a left drawable.
        View footer = rows(mine).getChildAt(list(mine).getCount());
        return footer != null && ((TextView) footer.findViewById(android.R.id.text1)).getCompoundDrawables()[0] != null;
    }

    private static String title(Activity a) {
        CharSequence t = ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle();
        return t == null ? null : t.toString();
    }

    private static int toolbarMenuSize(Activity a) {
        // Drains the main looper first, so menu changes posted to it are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.sToolBar)).getMenu().size();
    }

    private static int icon(FloatingActionButton button) {
        // Gives 0 when there is no drawable, otherwise the resource id it was built from, for
        // comparison with R.drawable ids.
        return button.getDrawable() == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** A tag's cell as the grid binds it; a tap on it toggles the tag. */
    private static View tag(MineLabActivity lab, int grid, String name) {
        GridView g = (GridView) lab.findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (((Tag) g.getAdapter().getItem(i)).getName().equals(name)) {
                // getView with a null convertView binds a new cell on each call, so a cell taken
                // before a tap does not show the change, and checked asks again afterwards.
                return g.getAdapter().getView(i, null, g);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static boolean checked(MineLabActivity lab, int grid, String name) {
        // A tag counts as checked when its icon view is visible.
        return tag(lab, grid, name).findViewById(R.id.icon).getVisibility() == View.VISIBLE;
    }

    private File smallImage() throws Exception {
        File file = new File(context.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // An 8 by 8 bitmap compressed as PNG at quality 100 gives a small real image for the
        // avatar upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
