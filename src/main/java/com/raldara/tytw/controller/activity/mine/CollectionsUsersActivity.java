/*
 * Chooses a user list from the intent. Key 1 puts a fans list in the container and any other value
 * a follows list, both built for the serialized user passed as the intent's object. The toolbar
 * title matches the choice.
 */
package com.raldara.tytw.controller.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.CollectionsFollowFragment;
import com.raldara.tytw.controller.fragment.CollectionsPromotFragment;
import com.raldara.tytw.domain.mine.User;

/**
 * A user's follows ("common_key" 0) or fans ("common_key" 1); the user comes under
 * "common_object".
 */
public class CollectionsUsersActivity extends BaseActivity {

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_container);
    }

    @Override
    protected void initView() {
        // Defaults to 0 when the extra is missing, so an intent without it opens the follows list.
        int key = getIntent().getIntExtra("common_key", 0);
        // getSerializableExtra returns null when no user was passed, and getInstance then receives
        // null.
        User user = (User) getIntent().getSerializableExtra("common_object");
        Fragment fragment;
        if (key == 1) {
            setToolBar("粉丝");
            fragment = CollectionsPromotFragment.getInstance(user);
        } else {
            setToolBar("关注");
            fragment = CollectionsFollowFragment.getInstance(user);
        }
        // replace drops any fragment already in the container before adding the chosen one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {

    }
}
