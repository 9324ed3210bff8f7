/* Stand-in for Alipay's payment SDK (a billing service, not served): no payment can be made here, so payV2 answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "no payment service here");
        result.put("result", "");
        return result;
    }
}
