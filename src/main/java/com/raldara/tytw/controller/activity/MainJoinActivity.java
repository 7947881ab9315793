/*
 * Shows MainJoinFragment inside the activity_container layout, first opening the login screen when
 * UserUtil reports no current user.
 */
package com.raldara.tytw.controller.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.MainJoinFragment;
import com.raldara.tytw.util.UserUtil;

public class MainJoinActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Launching login does not stop this activity: super.onCreate still runs, so this activity
        // keeps being created underneath the login screen.
        if (null == UserUtil.getCurrentUser()) {
            UIControl.Common.startLoginActivity(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_container);
    }

    @Override
    protected void initView() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MainJoinFragment fragment = new MainJoinFragment();
        // Uses replace rather than add, so any fragment already in fragment_container is swapped
        // out instead of stacked on top.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {

    }
}
