// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served here): no payment is made.
// pay() answers "not paid" (resultStatus 6001, cancelled) unless a test sets the status to answer
// with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String sResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Sets the resultStatus every later pay() answers with ("9000" is paid); null sets it back to
     * unpaid.
     */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus == null ? UNPAID : resultStatus;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String memo = "9000".equals(sResultStatus) ? "" : "操作已经取消。";
        return "resultStatus={" + sResultStatus + "};memo={" + memo + "};result={}";
    }
}
