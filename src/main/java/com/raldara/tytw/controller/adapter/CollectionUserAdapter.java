/*
 * Lists users as name-and-avatar rows, with a footer after the last user. A tap on a row goes
 * through ItemViewHolder to onItemClick, which opens that user's page via UIControl. The base
 * adapter's getItemViewType picks each row's layout. onBindViewHolder tells item from footer by
 * comparing the position with the list size.
 */
package com.raldara.tytw.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.ImageUtil;
import com.raldara.tytw.util.LogUtil;

public class CollectionUserAdapter extends BaseListAdapter<User> {

    public CollectionUserAdapter(Context context) {
        super(context);
    }

    /**
     * position comes from the holder's getLayoutPosition and indexes mList directly. Only item
     * rows register this callback, so it never sees the footer position.
     */
    @Override
    public void onItemClick(View view, int position) {
        User user = mList.get(position);

        UIControl.Common.startOtherUserPageActivity(mContext, user);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtil.e("onBindViewHolder", position + "");
        // Positions below the list size are users, and the one remaining position is the footer.
        // The footer is hidden once everything is loaded and shown otherwise, so it reappears
        // after removeAll resets the flag.
        if(position < mList.size()){
            User user = mList.get(position);
            ((ItemViewHolder)holder).name.setText(user.getName());
            displayImage(((ItemViewHolder)holder).photo, user);
        }
        else{
            if(isLoadAll()){
                holder.itemView.setVisibility(View.GONE);
            }else{
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // Inflated without a parent, so the layout's own root params are not applied; the
            // explicit params give full width and content height.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_collection_user_layout, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ItemViewHolder(v, this);
        }else  if(viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_listview_footview, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(v);
        }

        return holder;
    }

    @Override
    public void displayImage(ImageView imageView, Object obj) {
        User user = (User) obj;

        int width = mContext.getResources().getDimensionPixelSize(R.dimen.image_collection_width);
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.image_collection_height);
        if(user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getPath())){
            String address = ImageUtil.getScaleImageAddress(user.getAvatar().getPath(), width + "x" + height);
            Glide.with(mContext).load(address).centerCrop().into(imageView);
        }
        else{
            imageView.setImageResource(R.drawable.default_user_photo);
        }
    }


    /**
     * The adapter passes itself as the listener, so a row click reaches onItemClick with the row's
     * layout position.
     */
    class ItemViewHolder extends BaseViewHolder{

        ImageView photo;
        TextView name;

        public ItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            name = itemView.findViewById(R.id.user_name);
            photo = itemView.findViewById(R.id.user_photo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mClickListener != null){
                mClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

}
