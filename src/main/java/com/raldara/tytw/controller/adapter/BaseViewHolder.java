/*
 * Base for list item holders that keeps the item-click callback passed in by the adapter;
 * subclasses implement onClick and forward the position to it.
 */
package com.raldara.tytw.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldara.tytw.interfaces.ItemClickListener;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


    public ItemClickListener mClickListener;

    public BaseViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.mClickListener = listener;
    }
}
