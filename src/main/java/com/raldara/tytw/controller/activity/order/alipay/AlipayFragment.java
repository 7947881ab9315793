/*
 * Pays an order through the PayTask SDK. pay builds a subject and total fee string from the order
 * and runs the payment call on a worker thread. It then posts the returned status string to the
 * main thread, where showPayResult maps its resultStatus to one of three messages.
 */
package com.raldara.tytw.controller.activity.order.alipay;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.raldara.tytw.controller.activity.order.BasePayFragment;
import com.raldara.tytw.domain.order.Order;
import com.raldara.tytw.util.ThreadUtil;

/**
 * 支付宝支付
 */
public class AlipayFragment extends BasePayFragment {

    public static AlipayFragment getInstance(Order order) {
        AlipayFragment fragment = new AlipayFragment();
        Bundle bundle = new Bundle();
        // Stored under the key that BasePayFragment.initData reads back into order during
        // onCreate.
        bundle.putSerializable("common_key", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * PayTask blocks, so it runs on a new thread and the result is shown on the main thread.
     */
    @Override
    protected void pay() {
        // Both values are wrapped in double quotes. For example, an activity named Run whose price
        // prints as 20.0 gives subject="Run"&total_fee="20.0".
        final String orderInfo = "subject=\"" + order.getOrderItem().getActivity().getName()
                + "\"&total_fee=\"" + order.getItemPrice() + "\"";
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mContext);
                final String result = payTask.pay(orderInfo);
                // showMsg reaches the host activity's views, so it is posted to the main thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPayResult(result);
                    }
                });
            }
        });
    }

    /**
     * The result reads "resultStatus={9000};memo={...};result={...}": 9000 is paid, 6001 unpaid.
     */
    private void showPayResult(String result) {
        String resultStatus = getValue(result, "resultStatus");
        // A missing resultStatus gives null, which matches neither code, so 支付失败 is shown.
        if (TextUtils.equals(resultStatus, "9000")) {
            showMsg("支付成功");
        } else if (TextUtils.equals(resultStatus, "6001")) {
            showMsg("订单未支付");
        } else {
            showMsg("支付失败");
        }
    }

    private String getValue(String result, String key) {
        // For "resultStatus={9000}" the prefix "resultStatus={" has 14 characters, so
        // substring(14, length - 1) yields 9000. Items not shaped like key={...} are skipped.
        for (String item : result.split(";")) {
            if (item.startsWith(key + "={") && item.endsWith("}")) {
                return item.substring(key.length() + 2, item.length() - 1);
            }
        }
        return null;
    }

    @Override
    public void loadData() {

    }
}
