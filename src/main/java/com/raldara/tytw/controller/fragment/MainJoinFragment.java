/*
 * Shows a paged list of events the signed-in user has taken part in, and reloads it when a login
 * broadcast arrives after a load found no user. loadData casts its params to the RequestGetEvent
 * that initLoadParams creates, fills in the participation flag, page and user id, and runs the
 * GET_ACTIVITY task. The callback then clears or appends the adapter's items page by page. The
 * isLogin field links loadData and the receiver: loadData records whether a user was present, and
 * the receiver acts only when none was. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.raldara.tytw.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.adapter.MainJoinAdapter;
import com.raldara.tytw.controller.fragment.base.BaseListFragment;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.request.RequestGetEvent;
import com.raldara.tytw.util.UserUtil;

/**
 * Description: 参与的活动列表
 */

public class MainJoinFragment extends BaseListFragment {


    private CommonListView commonListView;
    /**
     * Starts true, so a login broadcast that arrives before any load has found a missing user does
     * nothing.
     */
    private boolean isLogin = true;
    private LocalBroadcastManager broadcastManager;
    /**
     * The same instance is passed to registerReceiver and unregisterReceiver, so it must not be
     * replaced between onCreate and onDestroy.
     */
    private LoginBroadCastReceiver receiver = new LoginBroadCastReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy ties the receiver to the
        // fragment's lifetime rather than to its view's.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter("com.raldara.ysxy.action.login");
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        commonListView = rootView.findViewById(R.id.commonListView);
        mAdapter = new MainJoinAdapter(mContext);
        commonListView.setViewAdapter(mAdapter, 4);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public Object initLoadParams() {
        return new RequestGetEvent();
    }

    @Override
    public void loadData(int page, Object params) {
        // With no current user no request is sent: the refresh spinner is stopped and isLogin is
        // cleared so the receiver will reload later; state is not touched on this path.
        if (UserUtil.getCurrentUser() == null) {
            isLogin = false;
            mCommonListView.getSwipeRefreshLayout().setRefreshing(false);
            return;
        } else {
            isLogin = true;
        }
        // The cast holds only for the object initLoadParams returns; any other params type throws
        // ClassCastException.
        RequestGetEvent requestEvent = (RequestGetEvent) params;
        requestEvent.setParticipated(true);
        requestEvent.setPage(page);
        requestEvent.setCustomData(UserUtil.getCurrentUser().getId());
        OtherTaskImpl.getInstance().execute(mContext, TaskName.OtherTaskName.GET_ACTIVITY, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle result) {
                // A result code of 0 means success; any other code goes straight to showing the
                // data view with the adapter unchanged and no error message.
                int resultCode = result.getInt("result");
                mCommonListView.getSwipeRefreshLayout().setRefreshing(false);
                if (resultCode == 0) {
                    ResponseImpl baseResp = (ResponseImpl) result.getSerializable("data");
                    Object data = baseResp.getData();
                    if (data instanceof PagingList) {
                        PagingList<EventInfo> pagingList = (PagingList<EventInfo>) data;
                        // The first page replaces the list and later pages append. For example, a
                        // first page of 10 events leaves 10 rows, and a following page of 10
                        // brings it to 20.
                        if (pagingList.isFirst()) {
                            mAdapter.removeAll();
                        }
                        if (pagingList.getContent() != null && !pagingList.getContent().isEmpty()) {
                            mAdapter.addAll(pagingList.getContent());
                            // The adapter is marked fully loaded only when the last page also
                            // carries items.
                            if (pagingList.isLast()) {
                                mAdapter.loadAll();
                            }
                        } else {
                            // Shown whenever the returned page has no items, even if earlier pages
                            // already filled the adapter; the drawable goes on the text's left
                            // side.
                            TextView tipTV = commonListView.getEmptyTip();
                            tipTV.setVisibility(View.VISIBLE);
                            tipTV.setText("");
                            tipTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.empty_join_tip,0,0,0);
                        }
                    } else {
                        showErrorMsg(result);
                    }
                }
                // Runs for every outcome, including a non-zero result, and always sets state to WAIT.
                mCommonListView.showDataView(true, commonListView.getRecyclerView(), mAdapter);
                state = WAIT;
            }
        }, mContext, requestEvent);
    }

    @Override
    public void loadData() {

    }

    class LoginBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only if the last loadData found no user, so login broadcasts while already
            // signed in send no extra requests.
            if (!isLogin) {
                initData();
            }
        }
    }
}
