package com.raldara.tytw.controller.adapter;

import android.content.Context;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over mList, for ListView and Gallery style views. Subclasses build the rows in
 * getView and load their images in displayImage.
 */
public abstract class BaseListOldAdapter<T> extends BaseAdapter {

    protected Context mContext;
    public List<T> mList;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public BaseListOldAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null or empty list adds nothing, but the adapter still notifies.
     */
    public void addAll(List<T> list) {
        if (mList == null)
            mList = new ArrayList<>();
        if (list != null && !list.isEmpty())
            mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 列表图片加载
     */
    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Waits for layout so the view's real width and height are known before loading, as in
     * BaseListAdapter. The listener removes itself so it runs only once.
     */
    public void autoGetImage(final ImageView view, final Object obj) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }

                setImageWidth(view.getWidth());
                setImageHeight(view.getHeight());

                displayImage(view, obj);
            }
        });
    }

    public abstract void displayImage(ImageView imageView, Object obj);
}
