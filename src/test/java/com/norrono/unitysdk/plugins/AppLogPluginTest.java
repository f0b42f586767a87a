/*
 * Checks the AppLog plugin against the analytics stub, which writes each event as one JSON line
 * under AppLog.TAG together with the current app id, channel, header and user id. ShadowLog
 * captures those lines and lastEvent parses the newest one, so each assertion reads what the
 * plugin's latest call produced.
 */
package com.norrono.unitysdk.plugins;

import static org.junit.Assert.assertEquals;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norrono.unitysdk.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AppLogPluginTest extends GameTestBase {
    private AppLogPlugin appLog() {
        return plugin("AppLog");
    }

    /** The last event that reached the analytics client. */
    private JSONObject lastEvent() throws Exception {
        // Throws if nothing has been logged under the tag, because get(-1) fails on an empty list;
        // the stub logs events only while its logging is enabled.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppLog.TAG);
        return new JSONObject(logs.get(logs.size() - 1).msg);
    }

    @Test
    public void appStartSetsUpAnalyticsWithTheManifestsChannelAndAppIdAndTheAdSdkWithTheAppName() throws Exception {
        // The event name is arbitrary here: every line copies app_id and channel from the
        // InitConfig the plugin handed to AppLog.init.
        appLog().customEvent("start", "{}");
        assertEquals("5001121", lastEvent().getString("app_id"));
        assertEquals("norrono", lastEvent().getString("channel"));
        assertEquals("Norrono", TTAdSdk.getConfig().getAppName());
    }

    @Test
    public void headerUserIdAndCustomEventsReachTheClientAndMalformedJsonSetsNothing() throws Exception {
        appLog().setHeaderInfo("{\"server\":\"s1\",\"level\":3}");
        // A header that isn't JSON must leave the earlier header in place, as the server check
        // below shows.
        appLog().setHeaderInfo("not json");
        appLog().setUserUniqueID("player-1");
        appLog().customEvent("level_up", "{\"level\":4}");
        JSONObject event = lastEvent();
        assertEquals("level_up", event.getString("event"));
        assertEquals(4, event.getJSONObject("params").getInt("level"));
        assertEquals("s1", event.getJSONObject("header").getString("server"));
        assertEquals("player-1", event.getString("user_unique_id"));

        appLog().customEvent("broken", "not json");
        assertEquals(0, lastEvent().getJSONObject("params").length());
    }

    @Test
    public void registerLoginAndPurchaseReachTheClientWithTheirArguments() throws Exception {
        appLog().onRegister("phone", true);
        assertEquals("{\"method\":\"phone\",\"is_success\":true}", lastEvent().getJSONObject("params").toString());
        appLog().onLogin("wechat", false);
        assertEquals("log_in", lastEvent().getString("event"));
        assertEquals("{\"method\":\"wechat\",\"is_success\":false}", lastEvent().getJSONObject("params").toString());
        // Whatever string is passed, the purchase is reported with payment channel wechat.
        appLog().onPurchase("anything");
        assertEquals("purchase", lastEvent().getString("event"));
        assertEquals("wechat", lastEvent().getJSONObject("params").getString("payment_channel"));
    }
}
