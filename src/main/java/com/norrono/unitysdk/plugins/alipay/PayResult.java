/*
 * Copies the two fields out of the pay SDK's result map. A null map or a missing key leaves that
 * field null, so either getter may return null.
 */
package com.norrono.unitysdk.plugins.alipay;

import java.util.Map;

/**
 * The result map that PayTask.payV2 returns: resultStatus ("9000" when paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        this.resultStatus = rawResult.get("resultStatus");
        this.result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
