/*
 * Base for list screens that page in more rows when the user reaches the bottom. initView builds a
 * footer with a progress bar and a message. When the last row becomes visible, onScroll calls the
 * subclass's loadData with the next page number and the shared loadParams, unless state is
 * REFRESHING or load_all is set. loadingAction and loadAllAction switch the footer between its
 * loading and all-loaded texts. loadAllData only sets the flag that stops further paging.
 */
package com.raldara.tytw.controller.activity.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.controller.view.HeaderView;
import com.raldara.tytw.util.LogUtil;

/**
 * 列表Activity基类，滑动到列表底部时加载更多数据
 */
public abstract class BaseListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    protected final static String TAG = "BaseListView";
    /**
     * Values for state: onScroll skips loading while state equals REFRESHING.
     */
    public final static int REFRESHING = 0,
            WAIT = 1;

    protected CommonListView mCommonListView;
    protected HeaderView mHeaderView;

    // 带参数的参数类数组
    protected Object[] loadParams;

    // 加载状态
    protected int state = WAIT;

    // 列表底部带有的视图
    protected View mFootView;

    // 列表底部统一的进度栏
    protected ProgressBar mFootProgress;

    // 列表底部统一的文字信息栏
    protected TextView mFootMsg;

    /**
     * Hides BaseActivity.indexSize inside this class, so the page counter advanced in onScroll
     * lives here.
     */
    protected int indexSize = 0;
    protected boolean load_all = false;

    @Override
    public void initView() {
        // The footer is inflated with no parent. A subclass that overrides initView without
        // calling this leaves the footer fields null.
        mFootView = getLayoutInflater().inflate(R.layout.common_listview_footview, null);
        mFootView.setClickable(false);
        
        // 底部的进度栏
        mFootProgress = (ProgressBar) mFootView
                .findViewById(android.R.id.progress);

        // 底部的提示栏
        mFootMsg = mFootView.findViewById(android.R.id.text1);

    }

    @Override
    public void initData() {
    }
    @Override
    protected void createActivityImpl() {
        // 加载主界面UI
        setContentView(R.layout.common_list_layout);
    }

    /**
     * 设置头部视图可显示
     */
    public void setHeaderViewDisplay() {
        mHeaderView.setVisibility(View.VISIBLE);
    }

    public void setHeaderTitle(String text) {
        mHeaderView.setHeaderTitle(text);
    }

    /**
     * 全部加载完成无法加载数据
     */
    public void loadAllAction() {
        // 隐藏底部的进度条
        mFootProgress.setVisibility(View.GONE);
        // 显示"全部加载"提示
        mFootMsg.setText(R.string.tips_load_all);
    }

    /**
     * 系统正在加载数据
     */
    public void loadingAction() {
        // 显示底部的进度条
        mFootProgress.setVisibility(View.VISIBLE);
        // 显示 "正在加载..." 的提示
        mFootMsg.setText(R.string.loading_text);
    }

    /**
     * 在子类中实现点击动作
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 具体的载入数据的函数，带有多个参数 在子类中必须实现该函数
     */
    public abstract void loadData(int indexSize, Object... loadParams);

    /**
     * 将属性load_all设置为true
     */
    public void loadAllData() {
        load_all = true;
    }

    /**
     * 初始化载入参数
     */
    public abstract void initLoadParams();

    /*
     * 当滑动状态改变时回调该接口
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当停滑的时候
        if (scrollState == SCROLL_STATE_IDLE) {
            LogUtil.d(TAG, "onScrollStateChanged");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // 当列表底部可视状态
        if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            // 当状态为可加载以及数据未加载完时
            if (state != REFRESHING && !load_all) {
                // The pre-increment makes the first call pass 1. Nothing here changes state, so
                // each onScroll at the bottom calls loadData again while state is not REFRESHING
                // and load_all is false.
                loadData(++indexSize, loadParams);
                // 显示底部的进度条以及提示
                mCommonListView.displayLoadMore(true);
            }
        }
    }
}
