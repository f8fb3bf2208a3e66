/*
 * Stand-in for the Alipay SDK's pay task (the SDK is not served): no payment can be made here, so
 * every order answers unpaid, as a user who leaves Alipay's screen ("6001", cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Order ignored; real Alipay shows payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "unpaid");
        result.put("result", "");
        return result;
    }
}
