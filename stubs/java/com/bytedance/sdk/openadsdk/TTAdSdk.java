/*
 * Stand-in for an ad SDK that no registry serves: init keeps the config it is given and nothing
 * else happens; no ad is fetched or shown.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}
