/*
 * Binds a paged list of EventInfo records into RecyclerView rows, followed by a footer row.
 * onCreateViewHolder inflates an item or footer layout by view type. onBindViewHolder fills item
 * rows with the title, formatted start time, address, price, a state badge, a type icon and a
 * cover image, and it shows or hides the footer from the inherited load-all flag. Each
 * ItemViewHolder receives this adapter as its ItemClickListener, so a tap comes back to
 * onItemClick, which opens the detail screen for that event.
 */
package com.raldara.tytw.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainJoinAdapter extends BaseListAdapter<EventInfo> {

    public MainJoinAdapter(Context context) {
        super(context);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is the holder's layout position, used directly as an index into mList, and
        // the matching event is handed to UIControl to start its detail activity.
        EventInfo info = mList.get(position);
        UIControl.Event.startEventDetailActivity(mContext, info);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtil.e("onBindViewHolder", position + "");
        // Positions past the end of the list belong to the footer row. It is hidden only while
        // every page has been loaded.
        if (position < mList.size()) {
            EventInfo info = mList.get(position);
            ((ItemViewHolder) holder).title.setText(info.getName());
            // The start date is treated as epoch milliseconds and formatted with the default
            // locale and time zone.
            Date d1 = new Date(info.getStartDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each of the time, address and price values is inserted into its string resource, and
            // the result is parsed with Html.fromHtml so that markup in the resource renders as
            // styled text.
            String startDate = dateFormat.format(d1);
            ((ItemViewHolder) holder).time.setText(Html.fromHtml(mContext.getString(R.string.event_time, startDate)));
            ((ItemViewHolder) holder).address.setText(Html.fromHtml(mContext.getString(R.string.event_address, info.getAddress())));
            ((ItemViewHolder) holder).price.setText(Html.fromHtml(mContext.getString(R.string.event_price, info.getPrice())));

            // The ended check comes first, so an event that is both past its end date and full
            // shows the ended text. An event counts as full when planned enrollment is at most the
            // participant count, for example 20 planned and 20 joined. The else branch hides the
            // badge so a recycled holder does not keep the previous row's badge.
            if (System.currentTimeMillis() > info.getEndDate()) {
                ((ItemViewHolder) holder).state.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).state.setText("已结束");
            } else if (info.getPlannedEnrollment() <= info.getActivityParticipantsSize()) {
                ((ItemViewHolder) holder).state.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).state.setText("已满");
            } else {
                ((ItemViewHolder) holder).state.setVisibility(View.GONE);
            }

            EventUtil.parseType(((ItemViewHolder) holder).type, info);
            displayImage(((ItemViewHolder) holder).photo, info);
        } else {
            if (isLoadAll()) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // TYPE_ITEM and TYPE_FOOTER come from the base adapter. Any other view type leaves holder
        // null.
        if (viewType == TYPE_ITEM) {
            // The layout is inflated without a parent, which drops the root's layout params, so
            // width MATCH_PARENT and height WRAP_CONTENT are set explicitly.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_item_layout, null);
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
    public void displayImage(ImageView imageView, Object object) {
        EventInfo event = (EventInfo) object;
        // The cover is requested at the pixel size of the image_joined dimensions, sent as a
        // string such as "200x150".
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.image_joined_width);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.image_joined_height);
        // A missing cover or an empty cover path shows default_image instead of starting a Glide
        // request.
        if (event.getCover() != null && !TextUtils.isEmpty(event.getCover().getPath())) {
            String photoUrl = ImageUtil.getScaleImageAddress(event.getCover().getPath(), width + "x" + height);
            Glide.with(mContext)
                    .load(photoUrl)
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * Caches the row's seven child views once per inflated row. The whole row view is made
     * clickable with this holder as its listener.
     */
    class ItemViewHolder extends BaseViewHolder {
        TextView title;
        TextView time;
        TextView address;
        TextView price;
        ImageView type;
        ImageView photo;
        TextView state;

        public ItemViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            address = view.findViewById(R.id.address);
            price = view.findViewById(R.id.price);
            type = view.findViewById(R.id.type);
            photo = view.findViewById(R.id.photo);
            state = view.findViewById(R.id.state);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // mClickListener comes from BaseViewHolder. Without it, a tap does nothing.
            if (mClickListener != null) {
                mClickListener.onItemClick(v, this.getLayoutPosition());
            }
        }
    }
}
