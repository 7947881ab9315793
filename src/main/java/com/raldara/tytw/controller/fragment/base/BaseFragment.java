package com.raldara.tytw.controller.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raldara.tytw.controller.activity.base.BaseActivity;

/**
 * Base of the app's fragments. mContext is the hosting activity from onAttach on, and messages go
 * to that activity's message bar, so the host must be a BaseActivity for showMsg/showErrorMsg.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    // 初始化视图
    protected abstract void initView(View rootView);

    // 初始化数据
    protected abstract void initData();

    // 加载数据
    public abstract void loadData();

    public void showMsg(String msg) {
        ((BaseActivity) mContext).showMsg(msg);
    }

    public void showErrorMsg(Bundle bundle) {
        ((BaseActivity) mContext).showErrorMsg(bundle);
    }
}
