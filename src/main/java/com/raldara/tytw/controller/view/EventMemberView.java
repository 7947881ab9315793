/*
 * Grid cell showing an event member's round avatar and name. displayData fills the name, makes the
 * avatar open the member's page and hands the image to autoGetImage, which waits for the first
 * layout pass, makes the avatar square by setting its height to its measured width, then calls
 * displayImage. That builds a scaled image address from the width and loads it with Glide, or
 * shows a default icon when the user has no avatar.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.util.ImageUtil;

public class EventMemberView extends LinearLayout {
    /**
     * Measured avatar width, set in the layout listener and used for both sides of the requested
     * image size.
     */
    private int width;

    public EventMemberView(Context context) {
        super(context);
        initView(context);
    }

    public EventMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EventMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_event_members_gridview_item, this, true);
    }

    public void displayData(User user) {
        UserCircleImageView mImageView = findViewById(R.id.photo);
        mImageView.setUser(user);

        TextView mName = findViewById(R.id.name);
        mName.setText(user.getName());
        autoGetImage(mImageView, user);

        setVisibility(VISIBLE);

    }

    public void autoGetImage(final ImageView view, final Object object) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed on first call so the layout triggered by setLayoutParams below does
                    // not run this listener again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                width = view.getWidth();
                //因为是九宫格布局所以要求位正方形所以强制设置高度
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // E.g. a measured width of 180 sets height 180 and requests "180x180".
                lp.height = width;
                view.setLayoutParams(lp);
                displayImage(view, object);
            }
        });
    }

    //根据imageview的大小展示图片
    public void displayImage(ImageView mImageView, Object object) {
        // The object must be a User; anything else throws ClassCastException.
        User user = (User) object;
        if(user.getAvatar() != null) {
            String path = ImageUtil.getScaleImageAddress(user.getAvatar().getPath(), width+"x"+width);
            Glide.with(getContext()).load(path).centerCrop().into(mImageView);
        } else {
            mImageView.setImageResource(R.drawable.default_icon);
        }
    }
}
