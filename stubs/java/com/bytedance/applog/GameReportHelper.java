/*
 * Part of the analytics replacement (see AppLog): the game's predefined events, sent through
 * AppLog.onEventV3 with their arguments as properties.
 */
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        send("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        send("log_in", "method", method, "is_success", isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        send("purchase", "content_type", contentType, "content_name", contentName, "content_id", contentId,
                "content_num", contentNum, "payment_channel", paymentChannel, "currency", currency,
                "is_success", isSuccess, "currency_amount", currencyAmount);
    }

    /** keysAndValues alternate: a property name, then its value. */
    private static void send(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(AppLog.TAG, "bad property of " + event, e);
        }
        AppLog.onEventV3(event, params);
    }
}
