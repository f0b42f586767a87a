/*
 * Stand-in for Alipay's payment SDK (billing), which no registry serves. It opens no payment
 * flow and answers unpaid; only a test's own call to answerPaidInTests may make it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 calls answer paid (resultStatus 9000) or unpaid. */
    public static void answerPaidInTests(boolean answerPaid) {
        paid = answerPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "unpaid");
        return result;
    }
}
