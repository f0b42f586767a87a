/*
 * Forwards analytics calls to the ByteDance AppLog library, turning JSON strings from the caller
 * into the map or JSONObject those calls take. The plugin keeps no state, so setId and initialize
 * do nothing and the methods can be called in any order.
 */
package com.norrono.unitysdk.plugins;

import com.norrono.unitysdk.base.IPlugin;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogPlugin implements IPlugin {

    public void setId(String id) {
    }

    public void initialize() {
    }

    public void setHeaderInfo(String header) {
        // Every top-level key is copied with its value as parsed, with no flattening of nested
        // objects. If the JSON is malformed, the stack trace is printed and no header is set.
        try {
            HashMap<String, Object> headinfo = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(header);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value == null) value = "";
                headinfo.put(key, value);
            }
            AppLog.setHeaderInfo(headinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserUniqueID(String userUniqueID) {
        AppLog.setUserUniqueID(userUniqueID);
    }

    public void onRegister(String method, boolean isSuccess) {
        GameReportHelper.onEventRegister(method, isSuccess);
    }

    public void onPurchase(String itemInfo) {
        String rewardType = "gift";
        String rewardName = "flower";
        String rewardId = "008";
        GameReportHelper.onEventPurchase(rewardType, rewardName, rewardId, 1, "wechat", "\uffe5", true, 1);
    }

    public void onLogin(String method, boolean isSuccess) {
        GameReportHelper.onEventLogin(method, isSuccess);
    }

    public void customEvent(String eventName, String params) {
        // If params does not parse, the event is still sent, with this empty object. For example,
        // params {"level":3} sends the event with level 3.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, jsonObject);
    }
}
