/*
 * Hosts the app's main tab screen. Except on first use, it builds three tabs (home, join, mine),
 * each running its own activity, and shows or hides a bottom image as the tabs change. On first
 * use it sends the user to the guide screen and finishes without building any view. While resumed,
 * it also serves as the RongIM receive-message listener.
 */
package com.raldara.tytw.controller.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MainActivity extends TabActivity  implements TabHost.OnTabChangeListener ,RongIMClient.OnReceiveMessageListener {
    private Context mContext;
    private long preBackTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 第一次使用: 先显示引导页, 由引导页进入主页面
        if (SharedPreferencesUtil.getInstance(mContext).isFirstUse()) {
            UIControl.Common.startGuildActivity(mContext);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    protected void initView() {
        // 获取当前用户信息
        UserUtil.getCurrentUser();
    }

    protected void initData() {
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;
        View view;

        // Each tab's content is an Intent, so TabHost runs MainHomeActivity, MainJoinActivity and
        // MainMineActivity as embedded child activities; the tags "home", "join" and "mine" are
        // the strings onTabChanged receives.
        intent = new Intent().setClass(this, MainHomeActivity.class);
        // Inflated with a null parent, so the layout_* attributes on the indicator layout's root
        // are not applied from any container.
        view = LayoutInflater.from(this).inflate(R.layout.menu_home_view, null);
        spec = tabHost.newTabSpec("home").setIndicator(view).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MainJoinActivity.class);
        view = LayoutInflater.from(this).inflate(R.layout.menu_join_view, null);
        spec = tabHost.newTabSpec("join").setIndicator(view).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MainMineActivity.class);
        view = LayoutInflater.from(this).inflate(R.layout.menu_mine_view, null);
        spec = tabHost.newTabSpec("mine").setIndicator(view).setContent(intent);
        tabHost.addTab(spec);

        //初始化第一个
        tabHost.setCurrentTab(0);
        TabWidget tabWidget = tabHost.getTabWidget();
        // Clearing the divider drawable leaves no separator between the tab indicators.
        tabWidget.setDividerDrawable(null);

        // The listener is attached after setCurrentTab(0), so selecting home at start does not
        // trigger onTabChanged, and bottomImage keeps the visibility set in the layout.
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * 将当前页面注册为融云消息接收方。
     */
    @Override
    protected void onResume() {
        RongIMClient.getInstance().setOnReceiveMessageListener(this);
        super.onResume();
    }

    /**
     * 接收消息的回调，收到的消息不做处理。
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     * @return 始终返回 true。
     */
    @Override
    public boolean onReceived(Message message, int left) {

        return true;
    }

    @Override
    public void onTabChanged(String s) {
        // Join and mine both hide bottomImage with INVISIBLE, which keeps its layout space; home
        // and any other tag show it again.
        if (TextUtils.equals("join", s)) {
            findViewById(R.id.bottomImage).setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals("mine", s)) {
            findViewById(R.id.bottomImage).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.bottomImage).setVisibility(View.VISIBLE);
        }
    }
}
