/*
 * Shows the paged wallet records for one category, chosen by the position passed to getInstance.
 * The position travels in the fragment arguments under common_key: onCreateView copies it into
 * type, and initLoadParams puts it into a BaseRequest. loadData runs the GET_ACCOUNT_INFO task
 * with type, the page and a page size of 20. Its callback clears, appends to and marks completion
 * on the inner WalletCategoryAdapter. The adapter binds each MoneyTotal record to a row and treats
 * positions past the last record as a footer, which it hides once everything is loaded.
 */
package com.raldara.tytw.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.adapter.BaseListAdapter;
import com.raldara.tytw.controller.adapter.BaseViewHolder;
import com.raldara.tytw.controller.fragment.base.BaseListFragment;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.mine.MoneyManager;
import com.raldara.tytw.domain.mine.MoneyTotal;
import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 钱包类别Fragment
 */

public class WalletCategoryFragment extends BaseListFragment {
    private CommonListView commonListView;
    private MoneyManager moneyManager;
    private int type;
    private BaseRequest request;

    /**
     * Arguments rather than constructor fields carry the position, so it survives the framework
     * recreating the fragment through its no-argument constructor.
     */
    public static WalletCategoryFragment getInstance(int position) {
        WalletCategoryFragment fragment = new WalletCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("common_key", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_category, container, false);
        // Defaults to 0 when the bundle has no common_key entry.
        type = getArguments().getInt("common_key", 0);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        commonListView = rootView.findViewById(R.id.commonListView);
        mAdapter = new WalletCategoryAdapter(mContext);
        commonListView.setViewAdapter(mAdapter, 4);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public Object initLoadParams() {
        // Reads the argument again rather than using the type field, which this local shadows.
        int type = getArguments().getInt("common_key");
        request = new BaseRequest();
        request.setCustomData(type);
        return request;
    }

    @Override
    public void loadData(int page, Object params) {
        // request is assigned only in initLoadParams, so that method must have run before
        // loadData.
        request.setPage(page);
        // The task gets type, page and a page size of 20 as separate arguments; the request field
        // only records the page.
        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.GET_ACCOUNT_INFO, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle result) {
                int resultCode = result.getInt("result");
                mCommonListView.getSwipeRefreshLayout().setRefreshing(false);
                if (resultCode == 0) {
                    ResponseImpl baseResp = (ResponseImpl) result.getSerializable("data");
                    Object data = baseResp.getData();
                    // A successful result whose data is not a MoneyManager leaves the adapter
                    // unchanged and shows no error.
                    if (data instanceof MoneyManager) {
                        moneyManager = (MoneyManager) data;
                        // Clearing on the first page makes a refresh back to page 1 replace the
                        // list instead of adding to it.
                        if (moneyManager.getRecords().isFirst()) {
                            mAdapter.removeAll();
                        }
                        // On the last page the adapter is marked complete and loadAllData runs
                        // before the records are appended. A single-page category is therefore
                        // cleared, marked complete and filled in one callback.
                        if (moneyManager.getRecords().isLast()) {
                            mAdapter.loadAll();
                            loadAllData();
                        }
                        mAdapter.addAll(moneyManager.getRecords().getContent());
                    }
                } else {
                    showErrorMsg(result);
                }
                // Runs for every outcome and always sets state to WAIT.
                mCommonListView.showDataView(true, commonListView.getRecyclerView(), mAdapter);
                state = WAIT;
            }
        }, mContext, type, page, 20);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {

    }

    class WalletCategoryAdapter extends BaseListAdapter<MoneyTotal> {

        /**
         * Set only by loadAll and never reset, so once the last page arrives the footer stays
         * hidden for this adapter's lifetime.
         */
        private boolean isLoadAll = false;

        public WalletCategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        public void displayImage(ImageView imageView, Object t) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                // Inflating without a parent drops the layout root's params, so full width and
                // wrap-content height are set by hand. A view type that is neither item nor footer
                // returns a null holder.
                View view = LayoutInflater.from(mContext).inflate(R.layout.mine_manager_all_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new ItemViewHolder(view, this);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listview_footview, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new FooterViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogUtil.e("onBindViewHolder",position+"");
            // Positions below the record count are data rows, and later ones are handled as the
            // footer. With 5 records, positions 0 to 4 bind records and position 5 goes to the
            // footer branch.
            if (position < mList.size()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                // getDate is read as milliseconds since the epoch. The pattern separates time
                // fields with hyphens, so 14:05:09 shows as 14-05-09.
                if (mList.get(position).getDate() != null) {
                    String date = dateFormat.format(new Date(mList.get(position).getDate()));
                    ((ItemViewHolder) holder).mDate.setText(date);
                }
                // Types 1 and 2 show the record's own description, and types 3 and 4 get fixed
                // labels; any other type leaves the name text untouched.
                if (mList.get(position).getType() == 1 || mList.get(position).getType() == 2) {
                    ((ItemViewHolder) holder).mName.setText(mList.get(position).getDescription());
                } else if (mList.get(position).getType() == 3) {
                    ((ItemViewHolder) holder).mName.setText("提现");
                } else if (mList.get(position).getType() == 4) {
                    ((ItemViewHolder) holder).mName.setText("充值");
                }
                // Zero counts with the positive amounts, so 0 and 5 are green and -3 is orange.
                // getResources resolves to the enclosing fragment because this adapter is an inner
                // class.
                if(mList.get(position).getAmount() >= 0){
                    ((ItemViewHolder) holder).mNum.setTextColor(getResources().getColor(R.color.holo_green_light));
                }else{
                    ((ItemViewHolder) holder).mNum.setTextColor(getResources().getColor(R.color.holo_orange_light1));
                }
                ((ItemViewHolder) holder).mNum.setText(mList.get(position).getAmount()+"");
                ((ItemViewHolder) holder).mType.setText(mList.get(position).getTypeDisplay()+"");
            } else {
                // This branch only hides the footer; nothing here makes it visible again.
                if (isLoadAll) {
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void loadAll() {
            isLoadAll = true;
        }

        class ItemViewHolder extends BaseViewHolder {
            TextView mName, mType, mDate, mNum;

            public ItemViewHolder(View itemView, ItemClickListener l) {
                super(itemView, l);
                mName = itemView.findViewById(R.id.name);
                mDate = itemView.findViewById(R.id.date);
                mNum = itemView.findViewById(R.id.num);
                mType = itemView.findViewById(R.id.type);
                // The holder is its own click listener and forwards getLayoutPosition to
                // mClickListener. onCreateViewHolder passes the adapter as that listener, and its
                // onItemClick does nothing.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(v, getLayoutPosition());
                }
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            /**
             * Keeps the inflated footer view; binding hides the footer through itemView rather
             * than this field.
             */
            View footView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footView = itemView;
            }

        }
    }

}
