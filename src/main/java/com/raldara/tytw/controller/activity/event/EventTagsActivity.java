/*
 * Shows the tag wall for one event: it sets the toolbar title, then places an EventTagsFragment
 * built from the EventInfo in the intent into the container.
 */
package com.raldara.tytw.controller.activity.event;

import android.support.v4.app.FragmentTransaction;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.EventTagsFragment;
import com.raldara.tytw.domain.other.EventInfo;

import java.io.Serializable;

/**
 * 标签墙
 */
public class EventTagsActivity extends BaseActivity {

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_container);
        setToolBar("用户标签");
    }

    @Override
    protected void initView() {
        Serializable event = getIntent().getSerializableExtra("common_key");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The cast throws ClassCastException if the extra holds another Serializable type. A
        // missing extra passes through as null.
        EventTagsFragment fragment = EventTagsFragment.getInstance((EventInfo) event);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {

    }
}
