/*
 * Loading overlay that inflates view_loading into itself and consumes every touch, so views
 * underneath get no taps while it is shown.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.raldara.tytw.R;

public class LoadingView extends RelativeLayout{

    public LoadingView(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        getUi(_context);
    }

    public LoadingView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        getUi(_context);
    }

    public LoadingView(Context _context) {
        super(_context);
        getUi(_context);
    }

    //基本页面框架
    private void getUi(Context _context){
        LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_loading, this);
        // Returning true marks each touch as handled, stopping it here.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
