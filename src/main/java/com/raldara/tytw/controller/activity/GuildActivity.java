/*
 * Shows the guide layout, with its enter button handled by onClick.
 */
package com.raldara.tytw.controller.activity;

import android.view.View;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.util.SharedPreferencesUtil;

/**
 * 引导页: the enter button marks the app as used and opens MainActivity.
 */
public class GuildActivity extends BaseActivity {

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_guild);
    }

    @Override
    protected void initView() {
        findViewById(R.id.enter).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter:
                // The first-use flag is cleared before leaving, so pressing the button marks the
                // guide as seen.
                SharedPreferencesUtil.getInstance(mContext).setFirstUse(false);
                UIControl.Common.startMainActivity(mContext);
                // finish removes the guide from the back stack, so Back from the main screen does
                // not return here.
                finish();
                break;
        }
    }
}
