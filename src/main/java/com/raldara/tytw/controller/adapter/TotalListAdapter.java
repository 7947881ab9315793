/*
 * Renders bill entries as list rows through a ListView-style getView, keeping the child views in a
 * HolderView stored as the row's tag. The class extends the RecyclerView-based BaseListAdapter.
 * Each row shows the amount with a currency sign, an optional description, the bill id, a short
 * date, and a right-hand amount whose color and sign depend on the entry's type.
 */
package com.raldara.tytw.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.domain.mine.MoneyTotal;

import java.text.SimpleDateFormat;

/**
 * 账单适配器
 */
public class TotalListAdapter extends BaseListAdapter<MoneyTotal> {

    public TotalListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // A null convertView means a fresh row. It is inflated against the parent without
        // attaching, so the parent's layout params apply, and its five text views are cached in a
        // HolderView set as the tag. A recycled row reads that holder back instead of calling
        // findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_total_list_item, parent, false);
            holderView = new HolderView();
            holderView.total_account = convertView.findViewById(R.id.total_account);
            holderView.change_name = convertView.findViewById(R.id.change_name);
            holderView.account_num = convertView.findViewById(R.id.account_num);
            holderView.account_time = convertView.findViewById(R.id.account_time);
            holderView.right_total_account = convertView.findViewById(R.id.right_total_account);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        MoneyTotal info = mList.get(position);
        holderView.total_account.setText("￥" + info.getAmount());
        // Only a null description hides the line. An empty description still shows an empty
        // visible line.
        if (info.getDescription() != null) {
            holderView.change_name.setVisibility(View.VISIBLE);
            holderView.change_name.setText("" + info.getDescription());
        } else {
            holderView.change_name.setVisibility(View.GONE);
        }

        holderView.account_num.setText("账单号" + info.getId());
        // The date is formatted as a two-digit year, month and day using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        holderView.account_time.setText("账单时间" + sdf.format(info.getDate()));
        // Type 1 is shown in green with a plus sign. Types 2 and 3 are shown in red. Other type
        // values set neither text nor color here.
        if (info.getType() == 1) {
            holderView.right_total_account.setTextColor(Color.GREEN);
            holderView.right_total_account.setText("+" + info.getAmount());
        } else if (info.getType() == 2) {
            holderView.right_total_account.setTextColor(Color.RED);
            // A minus sign is added only to positive amounts, so 12.5 shows as "-12.5", while -5
            // shows as "-5" and 0 shows as "0".
            if (info.getAmount() > 0) {
                holderView.right_total_account.setText("-" + info.getAmount());
            } else {
                holderView.right_total_account.setText(info.getAmount() + "");
            }
        } else if (info.getType() == 3) {
            holderView.right_total_account.setTextColor(Color.RED);
            if (info.getAmount() > 0) {
                holderView.right_total_account.setText("-" + info.getAmount());
            } else {
                holderView.right_total_account.setText(info.getAmount() + "");
            }
        }
        return convertView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void displayImage(ImageView imageView, Object object) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Holds the row's text views so that getView looks them up once per inflated row.
     */
    class HolderView {
        public TextView total_account;
        public TextView change_name;
        public TextView account_num;
        public TextView account_time;
        public TextView right_total_account;
    }

}
