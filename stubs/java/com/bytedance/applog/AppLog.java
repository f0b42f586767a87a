/*
 * Small working replacement for an analytics SDK that no registry serves. init takes the app id
 * and channel, header info and the user id are kept, and every event is written with them, as
 * one JSON line, to the Android log under the tag "AppLog" while logging is enabled.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class AppLog {
    public static final String TAG = "AppLog";
    private static boolean enableLog = false;
    private static InitConfig config;
    private static HashMap<String, Object> headerInfo = new HashMap<>();
    private static String userUniqueId;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /**
     * The context is ignored here, while the real AppLog.init uses it to start the SDK's
     * reporting.
     */
    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        headerInfo = header;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        if (!enableLog) {
            return;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("event", event);
            line.put("params", params);
            line.put("app_id", config == null ? null : config.getAid());
            line.put("channel", config == null ? null : config.getChannel());
            line.put("user_unique_id", userUniqueId);
            line.put("header", new JSONObject(headerInfo));
            Log.i(TAG, line.toString());
        } catch (JSONException e) {
            Log.e(TAG, "event not written: " + event, e);
        }
    }
}
