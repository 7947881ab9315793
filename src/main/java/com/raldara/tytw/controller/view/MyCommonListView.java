/*
 * List container like CommonListView but without the RecyclerView and swipe-refresh layout: it
 * inflates my_common_listview_layout holding a ListView, a staggered grid, a loading page, an
 * empty-state tip and a footer. reLoading and errorMsg switch between the loading page and the
 * empty tip and hide the ListView, while showDataView reveals a data view once an adapter has
 * items. setViewAdapter only changes visibility from the adapter's emptiness and passes the
 * ListView as the view to reveal. Getters expose the ListView, the staggered grid and a linear
 * layout manager.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.rey.material.widget.ListView;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.adapter.BaseListAdapter;

public class MyCommonListView extends RelativeLayout {
    private static final String TAG = "CommonListView";

    private ListView mListView;
    private StaggeredGridView mStagGridView;
    private View mFootView;
    private View mLoadingView;
    private TextView mEmptyTip;

    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    public MyCommonListView(Context context) {
        super(context);
        initView(context);
    }

    public MyCommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyCommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void setDisplayType(int displayType) {
    }

    /**
     * Called from every constructor; inflation attaches the layout to this view so the lookups
     * below resolve.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_common_listview_layout, this, true);

        mListView = findViewById(R.id.listView);
        mStagGridView = findViewById(R.id.stag_grid_view);
        mLoadingView = findViewById(R.id.loading_page);
        mEmptyTip = findViewById(R.id.emptyTip);
        mFootView = findViewById(R.id.foot_view);

        // Built here and returned by getLayoutManager; the grid manager has 3 columns.
        mLayoutManager = new LinearLayoutManager(context);
        //3列显示
        mGridLayoutManager = new GridLayoutManager(context, 3);
    }

    /**
     * Nothing happens unless isShow is true. The loading page and footer are then hidden, but the
     * view is shown and the empty tip hidden only when the adapter has items.
     */
    public void showDataView(boolean isShow, View view, BaseListAdapter adapter) {
        if (isShow) {
            mLoadingView.setVisibility(View.GONE);
            displayLoadMore(false);
            if (!adapter.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                mEmptyTip.setVisibility(View.GONE);
            }
        }
    }

    public void displayLoadMore(boolean isDisplay) {
        if (isDisplay) {
            mFootView.setVisibility(View.VISIBLE);
        } else {
            mFootView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading page and hides the ListView and empty tip.
     */
    public void reLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyTip.setVisibility(GONE);
    }

    /**
     * Shows the message in the empty-state TextView in place of the list.
     */
    public void errorMsg(String msg){
        mLoadingView.setVisibility(View.GONE);
        mEmptyTip.setText(msg);
        mListView.setVisibility(View.GONE);
        mEmptyTip.setVisibility(View.VISIBLE);
    }

    //获取列表布局管理器
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public ListView getListView() {
        return mListView;
    }

    public StaggeredGridView getStagGridView() {
        return mStagGridView;
    }

    //设置Adapter
    public void setViewAdapter(BaseListAdapter _adapter, int _displayType) {
        setDisplayType(_displayType);

        if (!_adapter.isEmpty()) {
            showDataView(true, mListView, _adapter);
        }
    }
}
