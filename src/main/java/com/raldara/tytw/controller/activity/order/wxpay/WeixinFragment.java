/*
 * Builds a pay fragment for an order: the factory stores the order in the fragment's arguments
 * under "common_key", and the pay and data-loading overrides have empty bodies.
 */
package com.raldara.tytw.controller.activity.order.wxpay;

import android.os.Bundle;

import com.raldara.tytw.controller.activity.order.BasePayFragment;
import com.raldara.tytw.domain.order.Order;

public class WeixinFragment extends BasePayFragment {

    public static WeixinFragment getInstance(Order order){
        WeixinFragment fragment = new WeixinFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("common_key", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void pay() {

    }

    @Override
    public void loadData() {

    }
}
