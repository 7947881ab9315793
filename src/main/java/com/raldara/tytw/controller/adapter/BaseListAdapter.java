/*
 * Base RecyclerView adapter holding a list of items plus one trailing footer row. Subclasses bind
 * item rows from mList and the footer row by position, and use isLoadAll to decide whether the
 * footer still shows. The mutators change mList and then refresh the whole list. autoGetImage
 * waits for a view's first layout, records its size, then calls the subclass's displayImage. The
 * adapter also implements ItemClickListener so item holders can forward clicks back to it.
 */
package com.raldara.tytw.controller.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldara.tytw.interfaces.ItemClickListener;
import com.raldara.tytw.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener {

    private static final String TAG = "BaseListAdapter";

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    protected Context mContext;
    /**
     * setList can replace this with any list, including null. add and addAll recreate it when
     * null, and isEmpty treats null as empty.
     */
    public List<T> mList;
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Set by loadAll and cleared only by removeAll; the subclasses hide the footer while it is
     * true.
     */
    private boolean isLoadAll = false;

    public BaseListAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<T>();
    }

    public boolean isLoadAll() {
        return isLoadAll;
    }

    public void loadAll() {
        isLoadAll = true;
    }

    public int getCount() {
        return mList.size();
    }


    /**
     * One extra row for the footer: three items give a count of 4, with position 3 as the footer.
     */
    @Override
    public int getItemCount() {
        return mList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Check if current position is the last one and apply proper view type
        if (position + 1 == getItemCount())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    /**
     * Keeps the caller's list itself as mList, so later changes made through this adapter also
     * change the caller's list.
     */
    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void add(T t) {
        if (mList == null)
            mList = new ArrayList<>();
        if(t != null)
            mList.add(t);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index cur and shifts later items up. A null item is skipped, but the list is
     * still refreshed.
     */
    public void add(T t, int cur) {
        if (mList == null)
            mList = new ArrayList<>();
        if(t != null)
            mList.add(cur, t);
        notifyDataSetChanged();
    }
    public void addAll(List< T > list){
        if (mList == null)
            mList = new ArrayList<>();
        if (list != null && !list.isEmpty())
            mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does nothing on an empty list; otherwise the index must lie within the list or List.remove
     * throws.
     */
    public void remove(int postion) {
        if(! mList.isEmpty()){
            mList.remove(postion);
            notifyDataSetChanged();
        }

    }

    /**
     * Clears the items and resets isLoadAll without calling notifyDataSetChanged.
     */
    public void removeAll() {
        mList.clear();
        isLoadAll = false;
    }

    //----------通知消息--------------------------
    public void showMsg(int resid) {
        showMsg(mContext.getString(resid));
    }

    public void showMsg(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


    public boolean isEmpty(){
        return mList == null || mList.isEmpty();
    }

    /**
     * Expects the error text under the "message" key. An empty or missing message produces no
     * toast but is still logged.
     */
    public void showErrorMsg(Bundle bundle){
        String msg = bundle.getString("message");
        showMsg(msg);
        LogUtil.e(TAG, msg);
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
     * The listener removes itself on its first callback, so the size is captured and displayImage
     * runs once per call. API 16 renamed the removal method, hence the version check.
     */
    public void autoGetImage (final ImageView view, final Object obj){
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
    /**
     * Implementations cast obj to the type they expect, so callers must pass that type.
     */
    public abstract void displayImage(ImageView imageView, Object obj);


    /**
     * Plain holder for the footer row. It sets no click listener, so the footer never reports an
     * item click.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        View footView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footView = itemView;
        }
    }


}
