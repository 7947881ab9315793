/*
 * Base for fragments that show a paged list from fragment_list, driving the abstract loadData from
 * two places: pull-to-refresh, which restarts at page 0, and a scroll listener that asks for the
 * next page once scrolling stops on the last item. The query object comes from initLoadParams
 * once, in initData, and the same object is reused for every later refresh and page. The fields
 * state, page and load_all are shared by both listeners and the subclass. Nothing in this class
 * sets state back to WAIT, and while it reads REFRESHING no further page is requested.
 */
package com.raldara.tytw.controller.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.adapter.BaseListAdapter;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.controller.view.HeaderView;
import com.raldara.tytw.interfaces.ScrollCallBack;

public abstract class BaseListFragment extends BaseFragment{
    /**
     * Position of the last visible row, refreshed on every scroll event and compared with the
     * adapter's item count when scrolling stops.
     */
    private int lastVisibleItem;

    /**
     * Value of state while a load is in flight; it blocks further paging requests.
     */
    public static final int REFRESHING = 0;
    public static final int WAIT = 1;
    protected static final String TAG = "BaseListView";

    /**
     * Used by setHeaderViewDisplay and setHeaderTitle, so it must be assigned before either is
     * called.
     */
    protected HeaderView mHeaderView;
    protected CommonListView mCommonListView;
    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;
    public BaseListAdapter mAdapter;

    protected int state = WAIT;
    /**
     * Index of the last page requested; refresh resets it to 0 and each scroll-end load
     * pre-increments it.
     */
    protected int page = 0;

    private Object requestParams;//查询参数
    /**
     * Set by loadAllData to stop scroll paging; only a pull-to-refresh clears it again.
     */
    private boolean load_all = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses run initView and initData on this view, once each.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void initView(View rootView) {
        mCommonListView = rootView.findViewById(R.id.commonListView);
        mCommonListView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always requests page 0 with the params built in initData, and
                // paging starts again from there.
                state = REFRESHING;
                page = 0;
                load_all = false;
                loadData(0,requestParams);
            }
        });
        // Sets the spinner's end position 24dp below the top, converted to pixels by screen
        // density; e.g. density 2.0 gives 48, and the float result is truncated by the int cast.
        mCommonListView.getSwipeRefreshLayout().setProgressViewOffset(false,0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));

        mCommonListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when scrolling has stopped on the adapter's last item, e.g. 20
                // items with last visible index 19. After loadAllData() no more pages are
                // requested, nor while a load is still running. mAdapter must be set by then.
                if (!load_all && state != REFRESHING && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // Shows the refresh spinner for a load-more too, since this layout's footer is
                    // not used here.
                    mCommonListView.getSwipeRefreshLayout().setRefreshing(true);
                    state = REFRESHING;
                    // Pre-increment means the first load-more after page 0 requests page 1, and
                    // page already holds the new index while loading.
                    loadData(++page, requestParams);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read from the container's linear layout manager, whichever manager the
                // RecyclerView was given.
                lastVisibleItem = mCommonListView.getLayoutManager().findLastVisibleItemPosition();
            }

        });
    }

    @Override
    public void initData() {
        // Stored in a field so the refresh and scroll listeners pass the same object to later
        // loadData calls.
        requestParams = initLoadParams();//初始化查询参数
        // The first load uses the current page, which is 0 unless a subclass changed it
        // beforehand.
        loadData(page, requestParams);
    }

    @Override
    public void onClick(View v) {
    }

    //设置滚动回调
    public ScrollCallBack scrollCallBack;

    public void setScrollCallBack(ScrollCallBack _scrollCallBack) {
        this.scrollCallBack = _scrollCallBack;
    }

    //数据加载方法
    public abstract void loadData(int pageIndex, Object requestParams);
    /**
     * Called once per initData; its result is passed unchanged to every loadData call.
     */
    public abstract Object initLoadParams();

    //设置头标题显示
    public void setHeaderViewDisplay() {
        mHeaderView.setVisibility(View.VISIBLE);
    }

    public void setHeaderTitle(String _title) {
        mHeaderView.setHeaderTitle(_title);
    }

    /**
     * After this, reaching the list end no longer loads pages until the next pull-to-refresh
     * resets the flag.
     */
    public void loadAllData() {
       load_all = true;
    }

    /**
     * Fades a view from opaque to transparent; a null view or negative duration does nothing.
     * Without fill-after the view returns to full opacity when the animation ends, so hiding it
     * for good is up to the caller.
     */
    protected void setHideAnimation(View view, int duration) {
        if( null == view || duration < 0 ) {
            return;
        }

        // Cancels the previous fade-out before the field is replaced, so only the newest hide
        // animation is tracked.
        if (null != mHideAnimation) {
            mHideAnimation.cancel();
        }

        mHideAnimation = new AlphaAnimation(1.0F, 0.0F);
        mHideAnimation.setDuration(duration);
        view.startAnimation(mHideAnimation);
    }

    /**
     * Fades a view in from transparent; the same null and negative-duration guard applies, and a
     * running show animation is cancelled first.
     */
    protected void setShowAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }

        if (null != mShowAnimation) {
            mShowAnimation.cancel();
        }

        mShowAnimation = new AlphaAnimation(0.0F, 1.0F);
        mShowAnimation.setDuration(duration);
        // Keeps the final alpha applied after the animation ends.
        mShowAnimation.setFillAfter(true);
        view.startAnimation(mShowAnimation);
    }
}
