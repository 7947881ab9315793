/*
 * Shows a user profile page, either the signed-in user's or another user's passed in the intent,
 * with name, avatar, blurred backdrop, up to two tags, promoter and follower counts and a list of
 * followed events. initView reads the "other_user_detail" flag. For the own page with no cached
 * user, it fetches the user, stores it in UserUtil and broadcasts the login action. The receiver
 * registered in onCreate then reruns initData when loadData had found nobody signed in. loadData
 * picks the user, draws it and starts the list request, and onResume refreshes the own profile and
 * reloads the list after a first successful load.
 */
package com.raldara.tytw.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.adapter.BaseListAdapter;
import com.raldara.tytw.controller.adapter.MainJoinAdapter;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.request.RequestGetEvent;
import com.raldara.tytw.util.FastBlurUtil;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.UserUtil;

/**
 * 用户个人信息页面
 */
public class MainMineActivity extends BaseActivity {

	private ImageView account_photo;

	private CollapsingToolbarLayout collapsingToolbar;

	private TextView tag1, tag2;

	private TextView follows, promots;

	private RecyclerView mRecyclerView;

	private BaseListAdapter mAdapter;

	private FloatingActionButton focus;

	/**
	 * Profile being displayed: taken from the intent extra "common_key" or from UserUtil, then
	 * replaced by each successful getUser response; click handlers, the list request and the
	 * follow action all read it.
	 */
	private User user;

	private ImageView backdrop;

	/**
	 * True when the page shows someone other than the signed-in user; it clears the menu, keeps
	 * the follow button and stops getUser from overwriting the signed-in user.
	 */
	private boolean isOtherUser;

	/**
	 * Set to false by loadData when the own page has no signed-in user; the receiver reloads only
	 * in that state.
	 */
	private boolean isLogin = true;

	private LocalBroadcastManager broadcastManager;

	private LoginBroadCastReceiver receiver = new LoginBroadCastReceiver();

	/**
	 * Becomes 1 after the first successful list response; from then on onResume rebuilds the
	 * adapter and fetches the list again.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter("com.raldara.ysxy.action.login");
		// Listens for the same action string that getUserInfo broadcasts after storing a user;
		// onDestroy unregisters it.
		broadcastManager.registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_mine);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mine_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes the settings and wallet items inflated in onCreateOptionsMenu; loadData calls
		// invalidateOptionsMenu after setting the flag so this runs again for another user's page.
		if (isOtherUser) menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_settings:
				//通用/基本信息
				UIControl.Common.startSystemSettingActivity(mContext);
				break;
			case R.id.action_wallet:
				//我的钱包
				UIControl.Common.startAccountSecondManagerActivity(mContext);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void initView() {
		Toolbar toolbar = findViewById(R.id.sToolBar);
		setSupportActionBar(toolbar);
		mRecyclerView = findViewById(R.id.recyclerView);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		backdrop = findViewById(R.id.backdrop);
		account_photo = findViewById(R.id.account_photo);
		account_photo.setOnClickListener(this);
		focus = findViewById(R.id.focus_user);
		tag1 = findViewById(R.id.tag1);
		tag2 = findViewById(R.id.tag2);
		follows = findViewById(R.id.follows);
		follows.setOnClickListener(this);
		promots = findViewById(R.id.promot);
		promots.setOnClickListener(this);

		mAdapter = new MainJoinAdapter(mContext);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);

		isOtherUser = getIntent().getBooleanExtra("other_user_detail", false);
		// Only the own page with no cached user needs a fetch; its result arrives through the
		// login broadcast.
		if (!isOtherUser && UserUtil.getCurrentUser() == null) {
			getUserInfo();
		}

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		MineTaskImpl.getInstance().execute(
				mContext,
				TaskName.MineTaskName.GET_USER_INFO,
				new AbstractTaskListener() {
					@Override
					public void onFinish(Bundle data) {
						int result = data.getInt("result");
						// A result of 0 means success; any other value shows the error, opens the
						// login page and closes this one. A successful response whose data is not
						// a User does nothing.
						if (result == 0) {
							ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");
							Object object = baseResp.getData();
							if (object instanceof User) {
								User user = (User) object;
								UserUtil.setInstance(user);
								broadcastManager.sendBroadcast(new Intent("com.raldara.ysxy.action.login"));
							}
						} else {
							showErrorMsg(data);
							UIControl.Common.startLoginActivity(mContext);
							finish();
						}
					}
				}
				, mContext);
	}

	@Override
	protected void initData() {
		// loadData does not read either argument.
		loadData(0, new RequestGetEvent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the own profile by id so counts and tags stay current after returning from
		// other pages.
		if (!isOtherUser && user != null) {
			getUser(user.getId());
		}

		if (state == 1) {
			// A new adapter drops the old rows before the list is requested again, so resumed
			// pages do not stack duplicate entries.
			mAdapter = new MainJoinAdapter(mContext);
			mRecyclerView.setAdapter(mAdapter);
			getListData();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.account_photo:
				// Only the own avatar opens the personal detail page; tapping another user's
				// avatar does nothing.
				if (!isOtherUser) {
					UIControl.Common.startPersonalDetailActivity(mContext, user.getId());
				}
				break;
			case R.id.promot:
				// The second argument selects the list: 1 for the promoters row, 0 for the
				// followers row below.
				UIControl.Common.startCollectionsUsersActivity(mContext, 1, user);
				break;
			case R.id.follows:
				UIControl.Common.startCollectionsUsersActivity(mContext, 0, user);
				break;
		}
	}

	public void loadData(int requestCode, Object obj) {
		// With nobody signed in, the page stays empty until the login broadcast triggers another
		// pass.
		if (!isOtherUser && UserUtil.getCurrentUser() == null)
			isLogin = false;
		else {
			if (isOtherUser) {
				// Another user's data from the intent is not drawn here; it is shown only after
				// getUser returns the server copy.
				user = (User) getIntent().getSerializableExtra("common_key");
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().invalidateOptionsMenu();
				getUser(user.getId());
			} else {
				// The own profile is drawn at once from the cached user.
				user = UserUtil.getCurrentUser();
				displayData();
				isLogin = true;
			}
			getListData();
		}
	}

	/**
	 * 获取关注列表数据
	 */
	private void getListData() {
		OtherTaskImpl.getInstance().execute(
				mContext,
				TaskName.OtherTaskName.GET_ACTIVITY_FOLLOWED,
				new AbstractTaskListener(true) {
					@Override
					public void onFinish(Bundle data) {
						int result = data.getInt("result");
						if (result == 0) {
							ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");
							Object object = baseResp.getData();
							// Set on every successful result, even when the data is not a page.
							state = 1;
							if (object instanceof PagingList) {
								PagingList<EventInfo> list = (PagingList<EventInfo>) object;
								// The first page replaces the current rows instead of appending,
								// so a refresh does not repeat items.
								if (list.isFirst()) {
									mAdapter.removeAll();
								}
								if (list.getContent() == null || list.getContent().isEmpty()) {
									// For an empty page this takes the row after the last item. It
									// hides that row's progress bar and shows the empty-tip
									// drawable 200 px down. The row exists only once the list has
									// been laid out and while it is on screen, so this waits for the
									// next layout and finds the row by its adapter position.
									mRecyclerView.post(new Runnable() {
										@Override
										public void run() {
											View view = mRecyclerView.getLayoutManager().findViewByPosition(mAdapter.getCount());
											if (view == null) return;
											view.findViewById(android.R.id.progress).setVisibility(View.GONE);
											TextView tip = view.findViewById(android.R.id.text1);
											tip.setPadding(0, 200, 0, 0);
											tip.setText("");
											tip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.empty_focus_tip, 0, 0, 0);
										}
									});
								} else {
									mAdapter.addAll(list.getContent());
									// On the last page loadAll is called after the rows are added.
									if (list.isLast())
										mAdapter.loadAll();
								}
							} else {
								showErrorMsg(data);
							}
						} else {
							showErrorMsg(data);
						}
					}
				}
				, mContext, user.getId());
	}

	/**
	 * 关注或取消关注当前用户
	 *
	 * @param view
	 */
	public void focus(View view) {
		TaskName taskName;
		// The action is the opposite of the current state: a followed user gets
		// CANCEL_FOLLOW_USER, an unfollowed one FOLLOW_USER.
		if (user.isFollowed()) {
			taskName = TaskName.MineTaskName.CANCEL_FOLLOW_USER;
		} else {
			taskName = TaskName.MineTaskName.FOLLOW_USER;
		}

		MineTaskImpl.getInstance().execute(mContext, taskName, new AbstractTaskListener(true) {
			@Override
			public void onFinish(Bundle bundle) {
				int result = bundle.getInt("result");
				if (result == 0) {
					// The local flag is flipped without refetching; for example followed true,
					// cancel succeeds, flag becomes false and checkUserFocus shows user_unfocus.
					user.setFollowed(!user.isFollowed());
					checkUserFocus();
				} else {
					showErrorMsg(bundle);
				}
			}
		}, mContext, user.getId());
	}

	/**
	 * 获取当前用户的状态
	 *
	 * @param userId
	 */
	private void getUser(long userId) {
		MineTaskImpl.getInstance().execute(mContext,
				TaskName.MineTaskName.GET_USER_BY_ID,
				new AbstractTaskListener(true) {
					@Override
					public void onFinish(Bundle bundle) {
						int result = bundle.getInt("result");
						if (result == 0) {
							ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
							// Replaces the displayed user with the server copy, including its
							// follow state and counts.
							user = (User) baseResp.getData();
							// Only the own page refreshes the signed-in user; another user's page
							// must not replace it.
							if (!isOtherUser) UserUtil.setInstance(user);
							displayData();
						} else {
							showErrorMsg(bundle);
						}
					}
				}, mContext, userId);
	}

	/**
	 * 检查与当前用户的关注关系
	 */
	private void checkUserFocus() {
		if (user.isFollowed()) {
			focus.setImageResource(R.drawable.user_focused);
		} else {
			focus.setImageResource(R.drawable.user_unfocus);
		}
	}

	/**
	 * 展示数据
	 */
	private void displayData() {
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedTitleTextAppearance);
		// An empty or null name shows a placeholder title instead.
		if (TextUtils.isEmpty(user.getName())) {
			collapsingToolbar.setTitle("暂无昵称");
		} else {
			collapsingToolbar.setTitle(user.getName());
		}
		if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getPath())) {
			int photoWidth = getResources().getDimensionPixelSize(R.dimen.size_100dp);
			// The avatar is requested scaled to a square of the 100dp size in pixels; at 300 px
			// the size string is "300x300".
			String url = ImageUtil.getScaleImageAddress(user.getAvatar().getPath(), (photoWidth) + "x" + (photoWidth));
			Glide.with(mContext).load(url).centerCrop().into(account_photo);
			// The same URL is loaded again as a Bitmap so it can be blurred into the backdrop
			// behind the toolbar.
			Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
					new FastBlurUtil(resource, backdrop).applyBlurWithBitmap();
				}
			});
		}

		// Only the first two tags are shown; with three tags the third is skipped.
		for (int i = 0; user.getTags() != null && i < user.getTags().size(); i++) {
			if (i == 0) {
				tag1.setText(user.getTags().get(0).getName());
				tag1.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				tag2.setText(user.getTags().get(1).getName());
				tag2.setVisibility(View.VISIBLE);
			}
		}

		// With no tags, both tag views are hidden.
		if (user.getTags() == null || user.getTags().size() == 0) {
			tag1.setVisibility(View.GONE);
			tag2.setVisibility(View.GONE);
		}

		promots.setText(getString(R.string.promots_num, user.getPromotersSize()));
		follows.setText(getString(R.string.follows_num, user.getFollowersSize()));
		// Another user's page shows the follow button in its current state; the own page removes
		// the button from main_content.
		if (isOtherUser) {
			checkUserFocus();
		} else {
			ViewGroup viewGroup = findViewById(R.id.main_content);
			viewGroup.removeView(focus);
		}
	}

	class LoginBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only when loadData found no signed-in user earlier; otherwise the broadcast
			// is ignored.
			if (!isLogin) {
				initData();
			}
		}
	}

}
