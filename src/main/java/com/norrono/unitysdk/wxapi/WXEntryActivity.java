/*
 * Looks up the registered WeChat plugin when the activity is created and lets the SDK's IWXAPI
 * parse the launching intent and report to that plugin. It then finishes at once, so no screen
 * stays open.
 */
package com.norrono.unitysdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.plugins.WeChatPlugin;

/**
 * WeChat answers login and share requests by starting this activity. It hands the reply to the
 * registered "WeChat" plugin and finishes.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on "WeChat", the name under which MainActivity registers this plugin.
        WeChatPlugin plugin = (WeChatPlugin) UnityBridge.getInstance().getPlugin("WeChat");
        plugin.getIWXAPI().handleIntent(getIntent(), plugin);
        finish();
    }
}
