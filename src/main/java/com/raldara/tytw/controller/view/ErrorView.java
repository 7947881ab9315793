/*
 * Error page that inflates view_error into itself from every constructor, so it looks the same
 * whether declared in XML or built in code; it has no behavior of its own.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.raldara.tytw.R;

public class ErrorView extends RelativeLayout {

    public ErrorView(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        getUi(_context);
    }

    public ErrorView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        getUi(_context);
    }

    public ErrorView(Context _context) {
        super(_context);
        getUi(_context);
    }

    //基本页面框架
    private void getUi(Context _context) {
        // Passing this as root attaches the inflated views as children of this layout.
        LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取基本页面
        li.inflate(R.layout.view_error, this);
    }
}
