/*
 * Shows the paged list of members who joined one event. getInstance stores the event id,
 * initLoadParams turns it into a BaseRequest, and loadData sets the page on that request and
 * fetches GET_ACTIVITY_MEMBERS. Each result page updates the shared adapter and the list view,
 * then resets state to WAIT.
 */
package com.raldara.tytw.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.adapter.EventMembersAdapter;
import com.raldara.tytw.controller.fragment.base.BaseListFragment;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.mine.User;

public class EventMemberFragment extends BaseListFragment {

    /**
     * The id is stored under "common_key" and read back by initLoadParams.
     */
    public static EventMemberFragment getInstance(long eventId) {
        EventMemberFragment fragment = new EventMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("common_key", eventId);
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
    public void initView(View rootView) {
        super.initView(rootView);
        mAdapter = new EventMembersAdapter(mContext);
        // The members adapter is created here, before any page load can write into it.
        mCommonListView.setViewAdapter(mAdapter, 4);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void loadData() {

    }

    @Override
    public Object initLoadParams() {
        BaseRequest request = new BaseRequest();
        long id = getArguments().getLong("common_key");
        request.setCustomId(id);
        return request;
    }

    @Override
    public void loadData(int page, Object params) {
        // params is cast to BaseRequest, so it must be the kind of object initLoadParams returns.
        // Setting the page changes that same object.
        final BaseRequest request = (BaseRequest) params;
        request.setPage(page);

        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.GET_ACTIVITY_MEMBERS, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                // The pull-to-refresh spinner is stopped whatever the result.
                mCommonListView.getSwipeRefreshLayout().setRefreshing(false);
                if (result == 0) {
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    Object object = baseResp.getData();
                    if (object instanceof PagingList) {
                        PagingList<User> list = (PagingList<User>) object;
                        // The first page clears old rows, so a refresh replaces the list instead
                        // of appending to it.
                        if (list.isFirst()) {
                            mAdapter.removeAll();
                        }
                        // The last page marks the adapter as fully loaded, and its rows are still
                        // added below.
                        if (list.isLast()) {
                            mAdapter.loadAll();
                            loadAllData();
                        }
                        mAdapter.addAll(list.getContent());

                    } else {
                        showErrorMsg(bundle);
                    }
                } else {
                    showErrorMsg(bundle);
                }
                mCommonListView.showDataView(true, mCommonListView.getRecyclerView(), mAdapter);
                // Status returns to WAIT on every path, after the data view is redrawn.
                state = WAIT;
            }

        }, mContext, request);
    }
}
