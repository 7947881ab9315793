/*
 * Circular avatar that opens the page of the user set through setUser when tapped. Every
 * constructor registers the view as its own click listener; before a user is set, or after null is
 * passed, taps do nothing. Giving it another click listener replaces this behavior.
 */
package com.raldara.tytw.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.domain.mine.User;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 这个CircleImageView代表的是用户头像
 */
public class UserCircleImageView extends CircleImageView implements View.OnClickListener {
    private User user;

    public UserCircleImageView(Context _context) {
        super(_context);
        initView();
    }

    public UserCircleImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        initView();
    }

    public UserCircleImageView(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        initView();
    }

    private void initView() {
        this.setOnClickListener(this);
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        // Guards against taps before setUser has given a user.
        if(user != null) {
            UIControl.Common.startOtherUserPageActivity(getContext(), user);
        }
    }
}
