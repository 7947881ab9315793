/*
 * Shows, page by page, the comments returned by the GET_ACTIVITY_COMMENTS task for one id.
 * getInstance stores the id as a long in the arguments. Unlike a per-call lookup, initLoadParams
 * reads the id once and puts it on the request object it returns. loadData(page, request) then
 * only updates that request's page before running the task through OtherTaskImpl. The callback
 * clears the EventCommentsAdapter on the first page, marks it fully loaded on the last page, and
 * appends each page's comments.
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
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.adapter.EventCommentsAdapter;
import com.raldara.tytw.controller.fragment.base.BaseListFragment;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.other.Comment;

public class EventCommentFragment extends BaseListFragment {

    private CommonListView commonListView;

    public static EventCommentFragment getInstance(long id) {
        EventCommentFragment fragment = new EventCommentFragment();
        Bundle bundle = new Bundle();
        // initLoadParams reads the id back under the same "common_key" key.
        bundle.putLong("common_key", id);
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
        mAdapter = new EventCommentsAdapter(mContext);
        commonListView.setViewAdapter(mAdapter, 4);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public Object initLoadParams() {
        BaseRequest request = new BaseRequest();
        // Bundle.getLong returns 0 when the key is absent, so a fragment created without
        // getInstance requests comments with an id of 0.
        long id = getArguments().getLong("common_key");
        request.setCustomId(id);
        return request;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void loadData(int page, Object object) {
        BaseRequest request = (BaseRequest) object;
        // Only the page changes here. The customId set in initLoadParams stays on the same request
        // object.
        request.setPage(page);
        // Results come back in a Bundle: an int under "result" and a ResponseImpl under "data".
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.GET_ACTIVITY_COMMENTS, new AbstractTaskListener(true) {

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
                        PagingList<Comment> page = (PagingList<Comment>) object;
                        // Clearing happens before addAll, so reloading page one replaces the
                        // comments instead of appending duplicates. A page that is both first and
                        // last is cleared, marked complete and then filled.
                        if (page.isFirst()) {
                            mAdapter.removeAll();
                        }
                        if (page.isLast()) {
                            mAdapter.loadAll();
                            loadAllData();
                        }
                        mAdapter.addAll(page.getContent());
                    } else {
                        // Only a successful call whose data is not a PagingList shows an error
                        // message. A nonzero result skips this block but still refreshes the view
                        // below.
                        showErrorMsg(bundle);
                    }
                }
                // The data view is updated and state set to WAIT on every result, including failures.
                mCommonListView.showDataView(true, commonListView.getRecyclerView(), mAdapter);
                state = WAIT;
            }
        }, mContext, request);

    }
}
