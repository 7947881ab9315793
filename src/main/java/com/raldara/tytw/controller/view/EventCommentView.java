/*
 * Row view for one event comment: it fills the author's name, the comment text and the formatted
 * creation time, and makes the avatar open the author's page. The avatar image cannot be requested
 * until its size is known, so displayData hands it to autoGetImage, which waits for the first
 * layout pass, stores width and height, then calls displayImage. That method builds a scaled image
 * address from those sizes and loads it with Glide, or falls back to a default photo when the
 * participant has no avatar.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.domain.other.Comment;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;

public class EventCommentView extends LinearLayout {
    /**
     * Measured size of the avatar view, written by the layout listener and read by displayImage;
     * both stay 0 until layout has run.
     */
    private int width;
    private int height;

    public EventCommentView(Context context) {
        super(context);
        initView(context);
    }

    public EventCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EventCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_event_comment_list_item, this, true);
    }

    public void displayData(Comment comment) {
        TextView message = findViewById(R.id.comment_user_message);
        TextView name = findViewById(R.id.comment_user_name);
        TextView time = findViewById(R.id.comment_time);
        UserCircleImageView photo = findViewById(R.id.comment_user_photo);

        // Lets a tap on the avatar open this participant's page.
        photo.setUser(comment.getParticipant());
        message.setText(comment.getComment());
        name.setText(comment.getParticipant().getName());
        time.setText(EventUtil.parseTime(comment.getCreateDate()));
        // Deferred because the avatar's measured size is not known until the view has been laid
        // out.
        autoGetImage(photo, comment);
        setVisibility(VISIBLE);
    }

    public void autoGetImage(final ImageView view, final Object object) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener on its first call makes it run once per autoGetImage;
                    // API 16 and later use the new method name, older versions the deprecated one.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                width = view.getWidth();
                height = view.getHeight();
                displayImage(view, object);
            }
        });
    }

    //根据imageview的大小展示图片
    public void displayImage(ImageView mImageView, Object object) {
        // The object must be a Comment; anything else throws ClassCastException here.
        Comment comment = (Comment) object;
        if (comment.getParticipant().getAvatar() != null) {
            // The size is passed as "WxH" text, e.g. a 120 by 96 view gives "120x96".
            String path = ImageUtil.getScaleImageAddress(comment.getParticipant().getAvatar().getPath(), width + "x" + height);
            Glide.with(getContext()).load(path).centerCrop().into(mImageView);
        } else {
            mImageView.setImageResource(R.drawable.default_user_photo);
        }
    }
}
