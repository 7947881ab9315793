// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had): pay always answers
// unpaid, resultStatus 6001. Only tests may set PAY_RESULT_STATUS (e.g. to "9000", paid); nothing
// in the app's code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** For tests only. */
    public static String PAY_RESULT_STATUS = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers "resultStatus={..};memo={..};result={..}" like the SDK.
     */
    public String pay(String orderInfo) {
        String memo = "9000".equals(PAY_RESULT_STATUS) ? "" : "用户中途取消";
        return "resultStatus={" + PAY_RESULT_STATUS + "};memo={" + memo + "};result={}";
    }
}
