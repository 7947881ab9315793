/*
 * Shows the comment list for one event: it sets the toolbar title, then places an
 * EventCommentFragment built from the event id in the intent into the container.
 */
package com.raldara.tytw.controller.activity.event;

import android.support.v4.app.FragmentTransaction;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.EventCommentFragment;

/**
 * 评论列表
 */
public class EventCommentActivity extends BaseActivity {

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_container);
        setToolBar("全部评论");
    }

    @Override
    protected void initView() {
        // A missing "common_key" extra yields 0, and that value is passed to the fragment
        // unchanged.
        long eventId = getIntent().getLongExtra("common_key", 0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        EventCommentFragment fragment = EventCommentFragment.getInstance(eventId);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {

    }
}
