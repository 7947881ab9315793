/*
 * Fills the shared container layout with a new MainHomeFragment when the view is set up; initData
 * does nothing.
 */
package com.raldara.tytw.controller.activity;

import android.support.v4.app.FragmentTransaction;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.fragment.MainHomeFragment;

/**
 * 首页: the home tab of MainActivity, hosting MainHomeFragment.
 */
public class MainHomeActivity extends BaseActivity {

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_container);
    }

    @Override
    protected void initView() {
        // replace removes any fragment the container already holds, so only this new one stays
        // after the commit. commit is asynchronous, and the swap runs later on the main thread.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MainHomeFragment fragment = new MainHomeFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initData() {

    }
}
