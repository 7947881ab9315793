/*
 * Lists, page by page, the users returned by the GET_FOLLOW_USER task for a given user.
 * getInstance stores that User in the arguments. onCreateView calls initView, which creates the
 * CollectionUserAdapter, before initData, which reads the User back before calling the base
 * initData. loadData(page, request) puts the page number and the user's id on the request and runs
 * the task. Its callback clears the adapter on the first page, marks it fully loaded on the last
 * page, and appends the page's users.
 */
package com.raldara.tytw.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.adapter.CollectionUserAdapter;
import com.raldara.tytw.controller.fragment.base.BaseListFragment;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.mine.User;

/**
 * 收藏-关注
 */
public class CollectionsFollowFragment extends BaseListFragment {

    private CommonListView commonListView;
    private User user;

    public static CollectionsFollowFragment getInstance(User user) {
        CollectionsFollowFragment fragment = new CollectionsFollowFragment();
        Bundle bundle = new Bundle();
        // The same "common_key" key is read back in initData. The User must be Serializable for
        // putSerializable.
        bundle.putSerializable("common_key", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        commonListView = view.findViewById(R.id.commonListView);
        mAdapter = new CollectionUserAdapter(mContext);
        commonListView.setViewAdapter(mAdapter, 4);
    }

    @Override
    public void initData() {
        // user is assigned before the base initData runs, so it is already set when that call
        // proceeds.
        user = (User) getArguments().getSerializable("common_key");
        super.initData();
    }

    @Override
    public Object initLoadParams() {
        // A fresh, empty request. loadData fills in the page and the user id on each call.
        return new BaseRequest();
    }

    @Override
    public void loadData(int page, Object object) {
        BaseRequest request = (BaseRequest) object;
        request.setPage(page);
        // customId carries the user's id. If initData has not set user yet, this line throws a
        // NullPointerException.
        request.setCustomId(user.getId());
        // The callback receives a Bundle whose "result" int and "data" ResponseImpl carry the
        // outcome.
        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.GET_FOLLOW_USER, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                // A result of 0 means the call succeeded. The refresh spinner is stopped whatever
                // the result.
                mCommonListView.getSwipeRefreshLayout().setRefreshing(false);
                if (result == 0) {
                    ResponseImpl resp = (ResponseImpl) bundle.getSerializable("data");
                    Object object = resp.getData();
                    if (object instanceof PagingList) {
                        PagingList<User> page = (PagingList<User>) object;
                        // When one page is both first and last, all three steps run: the list is
                        // cleared, marked complete and then filled.
                        if (page.isFirst()) {
                            mAdapter.removeAll();
                        }
                        if (page.isLast()) {
                            mAdapter.loadAll();
                            loadAllData();
                        }
                        mAdapter.addAll(page.getContent());
                    } else {
                        // Only a successful call with non-paged data shows an error message. A
                        // nonzero result shows none here, but the view is still refreshed below.
                        showErrorMsg(bundle);
                    }
                }
                // The data view is updated and state set to WAIT on every result, including failures.
                mCommonListView.showDataView(true, commonListView.getRecyclerView(), mAdapter);
                state = WAIT;
            }
        }, mContext, request);
    }

    @Override
    public void loadData() {

    }
}
