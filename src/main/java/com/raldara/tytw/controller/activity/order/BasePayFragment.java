package com.raldara.tytw.controller.activity.order;

import android.os.Bundle;
import android.view.View;

import com.raldara.tytw.controller.fragment.base.BaseFragment;
import com.raldara.tytw.domain.order.Order;

/**
 * Base of the payment fragments that OrderDetailActivity hosts: the order comes in the arguments
 * under "common_key", and pay() is run by the activity's pay button.
 */
public abstract class BasePayFragment extends BaseFragment {

    protected Order order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    protected void initData() {
        order = (Order) getArguments().getSerializable("common_key");
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract void pay();
}
