/*
 * Supplies the image views for a cover-flow carousel of events. The constructor reads a Point from
 * the application object, and getCoverFlowItem reuses or builds an ImageView whose width is two
 * thirds of that point's x. The view is then filled either by the inherited autoGetImage, while
 * the adapter reports no image width, or by displayImage, which loads a scaled cover through Glide
 * or falls back to a default drawable.
 */
package com.raldara.tytw.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.application.DefaultApplication;
import com.raldara.tytw.controller.view.coverflow.FancyCoverFlow;
import com.raldara.tytw.controller.view.coverflow.FancyCoverFlowAdapter;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.ImageUtil;

public class MainHomeAdapter extends FancyCoverFlowAdapter {

    private Point point;

    public MainHomeAdapter(Context context) {
        super(context);
        // The context passed in must be an Activity whose application is a DefaultApplication, or
        // these casts throw ClassCastException.
        DefaultApplication app = (DefaultApplication) ((Activity) mContext).getApplication();
        point = app.getPoint();
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ImageView imageView = null;
        if (reuseableView != null) {
            imageView = (ImageView) reuseableView;
        }
        else {
            imageView = new ImageView(viewGroup.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.home_main_shadow);
            // Multiplication happens before division, so a point.x of 1080 gives 720, and a
            // point.x of 100 gives 66 after truncation.
            int width = point.x * 2 / 3;
            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // With no positive image width known, the item goes to autoGetImage. Otherwise
        // displayImage can build its size string from the known width and height.
        if (getImageWidth() <= 0) {
            autoGetImage(imageView, getItem(i));
        } else {
            displayImage(imageView, getItem(i));
        }
        return imageView;
    }

    @Override
    public void displayImage(ImageView imageView, Object object) {
        EventInfo event = (EventInfo) object;
        if (event.getCover() != null && !TextUtils.isEmpty(event.getCover().getPath())) {
            // The size string is width, "x", height, for example "720x400". ImageUtil combines it
            // with the cover path to form the requested URL.
            String photoUrl = ImageUtil.getScaleImageAddress(event.getCover().getPath(), getImageWidth() + "x" + getImageHeight());
            Glide.with(mContext)
                    .load(photoUrl)
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }
}
