/*
 * Callback that receives the clicked view and its position when a list item is clicked.
 */
package com.raldara.tytw.interfaces;

import android.view.View;

/**
 * 单击
 */
public interface ItemClickListener {
    public void onItemClick(View view, int postion);
}
