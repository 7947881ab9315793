/*
 * Adapter base for the cover flow views. It keeps the list and image sizing from
 * BaseListOldAdapter and sends every getView call to getCoverFlowItem.
 */
package com.raldara.tytw.controller.view.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raldara.tytw.controller.adapter.BaseListOldAdapter;

/**
 * Adapter for FancyCoverFlow: each item is built by getCoverFlowItem.
 */
public abstract class FancyCoverFlowAdapter extends BaseListOldAdapter<Object> {

    public FancyCoverFlowAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View reuseableView, ViewGroup viewGroup) {
        // reuseableView is an earlier item view to recycle, or null when a new one must be built.
        return getCoverFlowItem(i, reuseableView, viewGroup);
    }

    public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
