/*
 * Caches child views per row view. The first lookup of an id calls findViewById and stores the
 * result in a SparseArray held as the row's tag, and later lookups read that cache.
 */
package com.raldara.coretool.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子view缓存, 保存在行view的tag中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // Assumes the row's tag holds nothing else; any other tag object makes this cast fail.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
