/*
 * Shows one event's detail screen. A collapsing header holds the cover image, name, slogan, type
 * icon, like and follow counts and a share button, above a detail fragment built from the
 * EventInfo passed in the intent. Only displayData fills the header and the event field, so the
 * like and follow clicks depend on it having run. Like and follow each run an OtherTaskImpl task
 * that shows the loading view, updates the local event and counters on result 0, and reports
 * failures through showErrorMsg. Liked state is kept in SharedPreferences, while followed state
 * lives on the EventInfo.
 */
package com.raldara.tytw.controller.activity.event;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.application.DefaultApplication;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.EventDetailFragment;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.SharedPreferencesUtil;

/**
 * 活动详情
 *
 */
public class EventDetailActivity extends BaseActivity implements View.OnTouchListener {

    // AppBar Layout
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Separate from BaseActivity's private appBar; this one is the collapsing header in this
     * activity's own layout.
     */
    private View appBar;
    // Head Info
    private ImageView backdrop, cover;
    private TextView title, slogon;
    private ImageView type;
    private TextView likeNum, collectionNum;
    private View share;

    private EventInfo event;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_event_detail);
    }

    @Override
    protected void initView() {
        appBar = findViewById(R.id.sAppBar);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        backdrop = findViewById(R.id.backdrop);
        title = findViewById(R.id.title);
        slogon = findViewById(R.id.slogon);
        type = findViewById(R.id.type);
        likeNum = findViewById(R.id.like);
        collectionNum = findViewById(R.id.collection);
        share = findViewById(R.id.event_share);
        share.setOnClickListener(this);
        likeNum.setOnClickListener(this);
        collectionNum.setOnClickListener(this);
        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
        Point point = defaultApplication.getPoint();
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        // The header height equals the application's Point x, the same value used for the square
        // cover size, so the header is as tall as the cover is wide.
        layoutParams.height = point.x;
        appBar.setLayoutParams(layoutParams);
        Toolbar toolbar = findViewById(R.id.sToolbar);
        // Uses this layout's own toolbar as the action bar instead of setToolBar. The up arrow
        // still finishes through BaseActivity.onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {
        // The fragment receives the intent's EventInfo, but the event field here is not set from
        // it.
        EventInfo eventInfo = (EventInfo) getIntent().getSerializableExtra("common_key");
        EventDetailFragment fragmentDetail = EventDetailFragment.getInstance(eventInfo);
        addFragmentToStack(fragmentDetail);
    }


    private void addFragmentToStack(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // replace removes any fragment already in the container. With no addToBackStack call, back
        // leaves the activity instead of popping this fragment.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.like:
                // A like click does nothing when the event is already recorded as liked, and there
                // is no unlike path.
                if (!SharedPreferencesUtil.getInstance(mContext)
                        .isLikeEvent(event.getId())) {
                    like();
                }
                break;
            case R.id.collection:
                collection();
                break;
            case R.id.event_share:
                showShare();
                break;
        }
    }


    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));

        oks.setText("同约同往是一款为用户提供健康时尚文体活动的社交服务工具。");

        // The share image is given only as a path to tytw.png in the external storage root.
        String imageFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tytw.png";
        oks.setImagePath(imageFile);

        oks.setUrl("http://share.example/app/share.html");

        oks.setSiteUrl("http://share.example/app/share.html");
        oks.show(EventDetailActivity.this);

    }

    private void like() {
        setLoadingViewVisible();
        // The loading view stays up until onFinish hides it. The event id is passed as the task
        // argument.
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.LIKE_ACTIVITY, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                // Result 0 counts as success. The count rises by one locally (12 becomes 13), the
                // id is stored as liked, and the icon is refreshed from that stored flag.
                if (result == 0) {
                    event.setLikes(event.getLikes() + 1);
                    likeNum.setText(event.getLikes() + "");
                    SharedPreferencesUtil.getInstance(mContext).setLikesEventID(event.getId(), true);
                    checkLikeState(event.getId());
                } else {
                    showErrorMsg(bundle);
                }
                // Runs on both branches, so the loading view is cleared whether the task succeeded
                // or failed.
                setLoadingViewGone();
            }
        }, mContext, event.getId());
    }

    private void collection() {
        setLoadingViewVisible();
        TaskName taskName;
        // The task depends on the current flag: a followed event sends CANCEL_FOLLOW_ACTIVITY and
        // an unfollowed one sends FOLLOW_ACTIVITY.
        if (event.isFollowed()) {
            //取消关注
            taskName = TaskName.OtherTaskName.CANCEL_FOLLOW_ACTIVITY;
        } else {
            taskName = TaskName.OtherTaskName.FOLLOW_ACTIVITY;
        }
        OtherTaskImpl.getInstance().execute(mContext, taskName, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0) {
                    // On success the flag flips and the count follows it. For example, followed
                    // with 10 followers becomes not followed with 9.
                    event.setFollowed(!event.isFollowed());
                    if (event.isFollowed()) {
                        event.setFollowers(event.getFollowers() + 1);
                    } else {
                        event.setFollowers(event.getFollowers() - 1);
                    }
                    collectionNum.setText(event.getFollowers() + "");
                    checkCollectionState(event.isFollowed());
                } else {
                    showErrorMsg(bundle);
                }
                setLoadingViewGone();
            }
        }, mContext, event.getId());
    }


    public void displayData(EventInfo event) {
        this.event = event;
        title.setText(event.getName());
        slogon.setText(event.getSlogon());
        likeNum.setText(event.getLikes() + "");
        collectionNum.setText(event.getFollowers() + "");
        // The like icon comes from SharedPreferences, not from the EventInfo, while the follow
        // icon comes from the EventInfo.
        checkCollectionState(this.event.isFollowed());
        checkLikeState(this.event.getId());
        EventUtil.parseType(type, event);
        displayCoverPhoto(event);
    }


    /**
     * 加载显示封面图片，按屏幕宽度取方形图片并Center Crop显示
     */
    private void displayCoverPhoto(EventInfo event) {
        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
        Point point = defaultApplication.getPoint();
        // A missing cover or an empty path falls back to the default image.
        if (event.getCover() == null
                || TextUtils.isEmpty(event.getCover().getPath())) {
            backdrop.setImageResource(R.drawable.default_image);
        } else {
            String url = event.getCover().getPath();
            // Requests a square image sized by Point x, for example 1080 gives "1080x1080", then
            // center-crops it into the backdrop.
            Glide.with(this)
                    .load(ImageUtil.getScale3ImageAddress(url, point.x + "x" + point.x))
                    .centerCrop()
                    .into(backdrop);
        }
    }

    private void checkLikeState(long id) {
        // The icon reflects only the locally stored liked flag for this id.
        boolean isLike = SharedPreferencesUtil.getInstance(
                mContext).isLikeEvent(id);
        if (isLike) {
            likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_like_btn_pressed, 0, 0, 0);
        } else {
            likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_like_btn_defualt, 0, 0, 0);
        }
    }

    private void checkCollectionState(boolean isCollection) {
        if (isCollection) {
            collectionNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_save_btn_pressed, 0, 0, 0);
        } else {
            collectionNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_save_btn_defualt, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        LogUtil.d(TAG, "Activity+onTouch");
        // Only logs; returning false leaves the touch event unconsumed.
        return false;
    }

}
