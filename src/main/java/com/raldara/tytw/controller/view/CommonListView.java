/*
 * Compound list container that inflates a layout holding a swipe-refresh layout around a
 * RecyclerView, a ListView, a staggered grid, a loading page, an empty-state tip and a footer,
 * then switches their visibility between loading, error and data states. setViewAdapter chooses a
 * 3-column grid or a linear layout for the RecyclerView, attaches the adapter and reveals data
 * only when the adapter has items. The getters hand the inner views to list fragments, which wire
 * refresh and scroll listeners onto them.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.rey.material.widget.ListView;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.adapter.BaseListAdapter;

public class CommonListView extends RelativeLayout {
    private static final String TAG = "CommonListView";

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private ListView mListView;
    private StaggeredGridView mStagGridView;
    private View mFootView;
    private View mLoadingView;
    private TextView mEmptyTip;

    /**
     * Both managers are built once in initView; setDisplayType swaps which one the RecyclerView
     * uses.
     */
    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager mGridLayoutManager;

    public CommonListView(Context context) {
        super(context);
        initView(context);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //设置显示方式
    private void setDisplayType(int displayType) {
        // Only 0 selects the grid; any other value, e.g. 1, gives the vertical list.
        if (0 == displayType) {
            //网格显示
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        } else {
            //列表显示
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
    }

    /**
     * Called from every constructor; inflating with attachToRoot true makes the layout's views
     * children of this view, so the findViewById calls below find them.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_listview_layout, this, true);

        mSwipeRefreshWidget = findViewById(R.id.swipe_refresh_widget);
        mRecyclerView = findViewById(R.id.recyclerView);
        mListView = findViewById(R.id.listView);
        mStagGridView = findViewById(R.id.stag_grid_view);
        mLoadingView = findViewById(R.id.loading_page);
        mEmptyTip = findViewById(R.id.emptyTip);
        mFootView = findViewById(R.id.foot_view);

        mLayoutManager = new LinearLayoutManager(context);
        //3列显示
        mGridLayoutManager = new GridLayoutManager(context, 3);

        mRecyclerView.setHasFixedSize(true);                            // The RecyclerView's size does not depend on the adapter contents.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());		//set the item animator
    }

    /**
     * The loading page and footer are hidden whenever isShow is true. The data view and empty tip
     * change only if the adapter has items, so an empty adapter leaves the empty tip as it was.
     */
    public void showDataView(boolean isShow, View view, BaseListAdapter adapter) {
        if (isShow) {
            mLoadingView.setVisibility(View.GONE);
            displayLoadMore(false);
            if (!adapter.isEmpty()) {
                if (getRecyclerView() == mRecyclerView) {
                    mSwipeRefreshWidget.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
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
     * Shows the loading page and hides the ListView and empty tip; the swipe layout and
     * RecyclerView keep their visibility.
     */
    public void reLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyTip.setVisibility(GONE);
    }

    /**
     * Reuses the empty-state TextView to show the message in place of the list.
     */
    public void errorMsg(String msg){
        mLoadingView.setVisibility(View.GONE);
        mEmptyTip.setText(msg);
        mListView.setVisibility(View.GONE);
        mEmptyTip.setVisibility(View.VISIBLE);
    }

    public TextView getEmptyTip(){
        return mEmptyTip;
    }

    //获取RecyclerView
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    //获取列表布局管理器
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshWidget;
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
        mRecyclerView.setAdapter(_adapter);

        if (!_adapter.isEmpty()) {
            showDataView(true, mRecyclerView, _adapter);
        }
    }
}
