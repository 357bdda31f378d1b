// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk:alipaysdk-android), used in place of the
// served AAR's: its payV2 calls Alipay's remote gateway. Alipay is billing, so this plain stand-in
// pays nothing and answers as when the payer cancels (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available here; nothing was paid");
        return result;
    }
}
