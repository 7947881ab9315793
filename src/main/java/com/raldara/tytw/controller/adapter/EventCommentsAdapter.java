/*
 * Lists comments, each row showing the commenter's name, avatar, comment text and formatted
 * creation time, followed by a footer row. A tap on a row opens the commenter's user page rather
 * than anything about the comment itself. Binding, footer handling and view creation follow the
 * base adapter's item-then-footer scheme, with rows inflated from the comment item layout.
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
import com.raldara.tytw.controller.view.UserCircleImageView;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.other.Comment;
import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;

public class EventCommentsAdapter extends BaseListAdapter<Comment> {

    public EventCommentsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Resolves the comment at the tapped position to its participant, since the page to open
        // belongs to a user.
        User user = mList.get(position).getParticipant();
        UIControl.Common.startOtherUserPageActivity(mContext, user);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items occupy positions below the list size, and the last position is the footer. The
        // footer is hidden after loadAll and shown otherwise.
        if(position < mList.size()){
            Comment comment = mList.get(position);
            ((ItemViewHolder)holder).name.setText(comment.getParticipant().getName());
            ((ItemViewHolder)holder).photo.setUser(comment.getParticipant());
            ((ItemViewHolder)holder).message.setText(comment.getComment());
            ((ItemViewHolder)holder).time.setText(EventUtil.parseTime(comment.getCreateDate()));
            // The photo view has already received the user through setUser; this call then loads
            // the avatar image into it. It takes the participant, not the comment, because
            // displayImage casts obj to User.
            displayImage(((ItemViewHolder)holder).photo, comment.getParticipant());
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
            // Inflated with a null parent, so width and height are set here: full width, content
            // height.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_event_comment_list_item, null);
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
     * photo is a UserCircleImageView bound to comment_user_photo. The whole row, not just the
     * photo, takes clicks and forwards the layout position.
     */
    class ItemViewHolder extends BaseViewHolder{

        TextView name, time, message;
        UserCircleImageView photo;

        public ItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            message = itemView.findViewById(R.id.comment_user_message);
            name = itemView.findViewById(R.id.comment_user_name);
            time = itemView.findViewById(R.id.comment_time);

            photo = itemView.findViewById(R.id.comment_user_photo);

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
