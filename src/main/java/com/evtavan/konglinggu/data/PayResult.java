package com.evtavan.konglinggu.data;

import java.util.Map;

/**
 * The result map of an Alipay payment.
 */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult != null ? rawResult.get("resultStatus") : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
