/*
 * Lists the user's bank cards and handles actions on them. initData and a successful add-account
 * result both call loadData, which fetches the list through MineTaskImpl, stores it in list and
 * builds a new SelectBankItemAdapter over it for commonListView. Tapping a card passes it to
 * startExtractMoneyActivity. A long press opens a bottom popup whose delete button asks for
 * confirmation in a dialog, sends the delete request and reloads the list on success. The popup,
 * list and adapter live in fields shared by these callbacks, so each new load or long press
 * replaces the earlier one.
 */
package com.raldara.tytw.controller.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.adapter.BaseListAdapter;
import com.raldara.tytw.controller.adapter.BaseViewHolder;
import com.raldara.tytw.controller.view.CommonListView;
import com.raldara.tytw.domain.mine.BankCard;
import com.raldara.tytw.domain.mine.BankCardContent;
import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.LogUtil;

import java.util.ArrayList;

public class WalletSelectBankActivity extends BaseActivity{

    private TextView mDelete;
    private TextView mCancel;

    /**
     * Holds only the most recently opened popup; the button listeners and the dialog dismiss
     * whichever popup is stored here.
     */
    private PopupWindow pop;

    private CommonListView commonListView;
    private SelectBankItemAdapter adapter;

    /**
     * Replaced on every successful load. Click handlers index into it by position, which matches
     * the adapter built from the same list.
     */
    private ArrayList<BankCard> list;
    private int select=-1;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_wallet_select_bank);
    }

    @Override
    public void initView() {

        setToolBar(R.string.select_bank);

        commonListView= findViewById(R.id.commonListView);


        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is recorded and the adapter redrawn before leaving for the next
                // screen.
                select = position;

                adapter.notifyDataSetChanged();
                //跳转到提现
                UIControl.Common.startExtractMoneyActivity(mContext, list.get(position));
            }
        });

        commonListView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                LogUtil.d("BaseActivity", "setOnItemLongClickListener");

                // Returning true consumes the long press so it does not also count as a click.
                createPopupWindow(list.get(position));
                return true;
            }
        });

        // The refresh callback below only stops the spinner, so pulling to refresh does not reload
        // the cards.
        commonListView.getSwipeRefreshLayout().setRefreshing(false);
        commonListView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                commonListView.getSwipeRefreshLayout().setRefreshing(false);

            }
        });
    }

    private void createPopupWindow(BankCard mBankCard){

        // One listener bound to this card serves both buttons and tells them apart by view id.
        PopupWindowBtnListener listener=new PopupWindowBtnListener(mBankCard);

        View v= LayoutInflater.from(mContext).inflate(R.layout.edit_popupwindow, null);

        mDelete= v.findViewById(R.id.delete);
        mDelete.setOnClickListener(listener);

        mCancel= v.findViewById(R.id.cancel);
        mCancel.setOnClickListener(listener);

        // The popup is full width and content height, and it is shown anchored to the bottom of
        // the screen.
        pop=new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a touch outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.showAtLocation(v,Gravity.BOTTOM,0,0);

    }

    class PopupWindowBtnListener implements View.OnClickListener{

        private BankCard mBankCard;

        public PopupWindowBtnListener(BankCard mBankCard){
            this.mBankCard=mBankCard;
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.delete:

                    // Delete only opens the confirmation; the popup stays open until the dialog's
                    // confirm button closes it.
                    createDialog(mBankCard.getId());

                    break;
                case R.id.cancel:
                    pop.dismiss();
                    break;
            }
        }
    }

    private void createDialog(final long id){

        // The confirm label sits on the negative button and cancel on the neutral one, and only
        // confirm deletes.
        AlertDialog dialog=new AlertDialog.Builder(mContext)
                .setIcon(R.drawable.add_art_log)
                .setMessage("是否删银行卡？")

                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        dialogInterface.dismiss();
                        // The request runs asynchronously, so the popup is dismissed before the
                        // result arrives.
                        deleteBankCard(id);

                        pop.dismiss();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create();
        dialog.show();
    }

    private void deleteBankCard(final long id) {

        MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.DELETE_BANK_CARD, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0) {
                    // On success the list is fetched again from indexSize with a page size of 20,
                    // rather than the row being removed locally.
                    loadData(indexSize, 20);
                } else {
                    setLoadingViewGone();
                    showMsg("删除");
                }
            }
        }, mContext,id);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10003 is the request code passed to startForResultAddAccountActivity below, so a newly
        // added account triggers a reload.
        if (requestCode == 10003 && resultCode == RESULT_OK) {
            loadData(indexSize, 20);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_bank_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()){
            case R.id.add:
                UIControl.Common.startForResultAddAccountActivity(mContext, 10003);
                break;
        }

        return true;
    }

    @Override
    public void initData() {
        // First load of the card list, starting at indexSize.
        loadData(indexSize, 20);
    }

    public void loadData(int index, Object... params) {
        MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.GET_BANK_CARD_LIST_WITH_MINE, new AbstractTaskListener(true) {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0) {
                    // The spinner is stopped only when the request succeeds.
                    commonListView.getSwipeRefreshLayout().setRefreshing(false);
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");//拿到强转过来的BaseResp 对象
                    Object object = baseResp.getData();
                    if (object instanceof BankCardContent) {
                        BankCardContent mBankCardContent=(BankCardContent)object;

                        list=mBankCardContent.getContent();
                        // A fresh adapter is built on every load instead of updating the old one,
                        // so the previous adapter's checkedView is dropped.
                        adapter = new SelectBankItemAdapter(mContext);
                        adapter.addAll(list);

                        // Marks the data as complete, so onBindViewHolder hides rows past the end
                        // of the list, such as the footer.
                        adapter.loadAll();
                        commonListView.setViewAdapter(adapter,1);
                        setLoadingViewGone();
                    } else {
                        setLoadingViewGone();
                        showMsg("获取列表失败");
                    }
                }
                // This runs on failure too, when adapter is still null if no load has succeeded yet.
                if (adapter != null) {
                    commonListView.showDataView(true, commonListView.getSwipeRefreshLayout(), adapter);
                }
            }
        }, mContext, index, 20);
    }

    @Override
    public void onClick(View view) {

    }

    class SelectBankItemAdapter extends BaseListAdapter<BankCard>{
        private boolean isLoadAll=false;
        private Activity context;
        public SelectBankItemAdapter(Activity context) {
            super(context);
            this.context=context;
        }

        @Override
        public void onItemClick(View view, int position) {

            // Hides the check icon on the row picked before, so only the row tapped last shows it.
            if (checkedView!=null){
                ImageView icon_bank= checkedView.findViewById(R.id.icon);
                icon_bank.setVisibility(View.GONE);
            }
            BankCard mBankCard=mList.get(position);
            ImageView icon_bank= view.findViewById(R.id.icon);
            icon_bank.setVisibility(View.VISIBLE);
            // Keeps the row view itself, not its position, for the next tap.
            checkedView=view;

            UIControl.Common.startExtractMoneyActivity(context, mBankCard);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Positions past the data are non-card rows, and they are hidden only after loadAll
            // has been called.
            if (position < mList.size()) {

                BankCard mBankCard = mList.get(position);

                // A null or empty bank name falls back to a label built from the account name.
                if(mBankCard.getBankName()!=null && !"".equals(mBankCard.getBankName())) {
                    ((ItemViewHolder) viewHolder).mBank_name.setText(mBankCard.getBankName());
                }else{
                    ((ItemViewHolder) viewHolder).mBank_name.setText("支付宝(" + mBankCard.getAccountName() + ")");
                }

                ((ItemViewHolder) viewHolder).mBank_card.setText(mBankCard.getCardNumber());

                // The full number set just above is replaced by a masked form in every branch
                // below.
                int mLength=mBankCard.getCardNumber().length();

                String mNumber=mBankCard.getCardNumber();
                // Over 12 characters keeps 4 at each end, so 16 characters become 4 + 8 stars + 4.
                // From 7 to 12 characters keeps 3 at each end, so 10 become 3 + 4 stars + 3. Six
                // or fewer show a fixed 7 stars, which hides the real length.
                if(mLength>12){

                    String head=mNumber.substring(0,4);
                    String tail=mNumber.substring(mLength-4,mLength);

                    int starCount=mLength-8;
                    String stars="";
                    for (int i=0;i<starCount;i++){
                        stars=stars+"*";
                    }

                    String masked=head+stars+tail;
                    ((ItemViewHolder) viewHolder).mBank_card.setText(masked);

                }else if(mLength>6&&mLength<=12){

                    String head=mNumber.substring(0,3);
                    String tail=mNumber.substring(mLength-3,mLength);

                    int starCount=mLength-6;
                    String stars="";
                    for (int i=0;i<starCount;i++){
                        stars=stars+"*";
                    }

                    String masked=head+stars+tail;
                    ((ItemViewHolder) viewHolder).mBank_card.setText(masked);

                }else{
                    ((ItemViewHolder) viewHolder).mBank_card.setText("*******");
                }

            } else if (isLoadAll) {
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }

        private View checkedView;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // TYPE_ITEM rows get the card layout with this adapter as click target, TYPE_FOOTER
            // rows get the shared footer, and any other type returns null.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.selectbank_item, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Passing this adapter as the listener makes clicks on a row reach onItemClick
                // above.
                holder = new SelectBankItemAdapter.ItemViewHolder(view, this);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_listview_footview, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new SelectBankItemAdapter.FooterViewHolder(view);
            }

            return holder;
        }

        @Override
        public void displayImage(ImageView imageView, Object res) {

        }

        @Override
        public void loadAll() {
            // This only sets the flag; rows already bound are not rebound here.
            isLoadAll = true;
        }

        class ItemViewHolder extends BaseViewHolder {
            TextView mBank_name;
            TextView mBank_card;
            ImageView mIcon;

            public ItemViewHolder(View view, ItemClickListener clickListener) {
                super(view, clickListener);

                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        LogUtil.d("BaseActivity", "setOnItemLongClickListener");

                        // Uses the row's current layout position to find its card in mList, so the
                        // popup targets the card shown in that row.
                        createPopupWindow(mList.get(getLayoutPosition()));
                        return true;
                    }
                });

                mBank_name= view.findViewById(R.id.bank_name);
                mBank_card= view.findViewById(R.id.bank_card);
                mIcon = view.findViewById(R.id.icon);

                // Clicks on the row go to onClick below, which forwards them with the layout
                // position to the listener passed in.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(view, getLayoutPosition());
                }
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
