/*
 * Tests the WeChat plugin against a fake WeChat package and Robolectric activities. installWeChat
 * sets whether WeChat is present and which version it has. sentRequest reads the extras of the
 * activity the SDK started to hand a request over. reply plays WeChat's answer by creating the
 * SDK's entry activity with the response in its intent. Login and share results arrive in messages
 * as the callback id, a colon and a payload, while pay results show only as toasts.
 */
package com.norrono.unitysdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.norrono.unitysdk.GameTestBase;
import com.norrono.unitysdk.wxapi.WXEntryActivity;
import com.norrono.unitysdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Native graphics give real PNG encoding and decoding, which the thumbnail and image width checks
 * need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatPluginTest extends GameTestBase {
    private WeChatPlugin weChat() {
        return plugin("WeChat");
    }

    /**
     * Registers a package named com.tencent.mm with the given version code: 3000 is enough for
     * every share here, and 1000 is too old for a timeline share.
     */
    private void installWeChat(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The extras of the request that the plugin sent to the WeChat app, or null for none. */
    private Bundle sentRequest() {
        // Takes the next started activity, so each call consumes one request, and a later call
        // sees the next request or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getExtras();
    }

    /** Answers as the WeChat app does: by starting the entry activity with the reply. */
    private void reply(Class<? extends Activity> entry, BaseResp resp, int errCode) {
        // The error code is set before toBundle so that it travels in the extras the entry
        // activity reads during create().
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(entry, new Intent().putExtras(extras)).create();
    }

    @Test
    public void loginSendsTheAuthCodeOnceAndFailedWithoutAppIdOrOnAnErrorReply() {
        // Called with neither an app id set nor WeChat installed, so it fails at once as 6:failed.
        weChat().login(6);
        installWeChat(3000);
        weChat().setAppId("wx-app");
        weChat().login(7);
        assertEquals("snsapi_userinfo", sentRequest().getString("wx_auth_scope"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        reply(WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_OK);
        // A second OK reply adds no message, so the code reaches login 7 only once.
        reply(WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_OK);
        weChat().login(8);
        // An error reply reports failed under the id of the login that is waiting for it.
        reply(WXEntryActivity.class, resp, BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals(Arrays.asList("6:failed", "7:auth-code", "8:failed"), messages);
    }

    @Test
    public void shareSendsTextAndWebpageAndReportsEachReplyCode() {
        installWeChat(3000);
        weChat().setAppId("wx-app");
        // Type 1 is a text share, and its title becomes the shared text.
        weChat().share(9, "{\"reqTransaction\":41,\"type\":1,\"scene\":0,\"title\":\"hello\"}");
        assertEquals("hello", sentRequest().getString("wx_text"));
        reply(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
        // Unlike login, the share callback stays set, so both replies are reported under id 9,
        // each echoing reqTransaction 41.
        reply(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // Held as a screen showing the app icon would hold it, so its cached bitmap stays shared.
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        weChat().share(10, "{\"reqTransaction\":42,\"type\":5,\"scene\":1,\"title\":\"t\",\"url\":\"https://example.org\"}");
        Bundle webpage = sentRequest();
        assertEquals("https://example.org", webpage.getString("wx_webpage_url"));
        // The webpage thumbnail is 120 pixels wide.
        assertEquals(120, BitmapFactory.decodeByteArray(webpage.getByteArray("wx_thumb_data"), 0,
                webpage.getByteArray("wx_thumb_data").length).getWidth());
        weChat().share(10, "{\"reqTransaction\":42,\"type\":5,\"scene\":0,\"title\":\"t\",\"url\":\"https://example.org\"}");
        assertEquals("https://example.org", sentRequest().getString("wx_webpage_url"));
        // Building two thumbnails must leave the icon's cached bitmap usable, because the drawable
        // held above still shares it.
        assertFalse(((BitmapDrawable) icon).getBitmap().isRecycled());
        reply(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED);
        reply(WXEntryActivity.class, new SendMessageToWX.Resp(), -5);
        // The reply codes map OK to 1, denied to 2, cancelled to 3 and -5 to 4, each carrying the
        // reqTransaction of the latest share.
        assertEquals(Arrays.asList(
                "9:{\"code\":1,\"reqTransaction\":41,\"msg\":\"#分享成功\"}",
                "9:{\"code\":3,\"reqTransaction\":41,\"msg\":\"#分享取消\"}",
                "10:{\"code\":2,\"reqTransaction\":42,\"msg\":\"#分享被拒绝\"}",
                "10:{\"code\":4,\"reqTransaction\":42,\"msg\":\"#分享返回\"}"), messages);
    }

    @Test
    public void timelineShareOnTooOldWeChatFailsAtOnce() {
        installWeChat(1000);
        weChat().setAppId("wx-app");
        weChat().share(11, "{\"reqTransaction\":43,\"type\":1,\"scene\":1,\"title\":\"hello\"}");
        // No request is started, and failure code 4 is reported straight away with a
        // too-old-version message.
        assertNull(sentRequest());
        assertEquals(Arrays.asList("11:{\"code\":4,\"reqTransaction\":43,\"msg\":\"#分享失败#微信版本过低\"}"), messages);
    }

    @Test
    public void imageShareOfAMissingScreenFileSendsTheAppIconAndOfAnExistingOneCompressesIt() throws Exception {
        installWeChat(3000);
        weChat().setAppId("wx-app");
        weChat().share(12, "{\"reqTransaction\":44,\"type\":2,\"scene\":0,\"imagePath\":\"/no/such/screen.png\"}");
        // A missing image file falls back to the app icon, which is 48 pixels wide in this setup.
        assertEquals(48, sentImage().getWidth());

        File shot = new File(activity.getFilesDir(), "screen_shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        weChat().share(12, "{\"reqTransaction\":45,\"type\":2,\"scene\":0,\"imagePath\":\"" + shot + "\"}");
        // A 3000 by 1500 screen file is shrunk to at most 1500 pixels wide before it is sent.
        assertTrue(sentImage().getWidth() <= 1500);
    }

    @Test
    public void webpageShareWithAnAdaptiveAppIconSendsItsThumbnail() {
        installWeChat(3000);
        weChat().setAppId("wx-app");
        // Without an icon of its own the app shows the system's default icon, an adaptive icon.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.icon = 0;
        // Reaching the webpage request shows the thumbnail is built from an icon that is not a
        // BitmapDrawable without failing.
        weChat().share(13, "{\"reqTransaction\":46,\"type\":5,\"scene\":0,\"title\":\"t\",\"url\":\"https://example.org\"}");
        assertEquals("https://example.org", sentRequest().getString("wx_webpage_url"));
    }

    private Bitmap sentImage() {
        byte[] data = sentRequest().getByteArray("wx_image_data");
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void installCheckTellsWhetherWeChatIsInstalled() {
        // The answer is the string false or true, not a boolean.
        assertEquals("false", weChat().getIsWeChatInstall());
        installWeChat(3000);
        assertEquals("true", weChat().getIsWeChatInstall());
    }

    @Test
    public void payRequestCarriesTheSevenFieldsAndTheReplyShowsItsToast() {
        installWeChat(3000);
        weChat().setAppId("wx-app");
        weChat().sendPayReq("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}");
        Bundle request = sentRequest();
        // Each of the seven JSON fields goes unchanged into its own pay extra.
        assertEquals(Arrays.asList("a", "p", "pp", "Sign=WXPay", "n", "1700000000", "s"), Arrays.asList(
                request.getString("wx_pay_app_id"), request.getString("wx_pay_partner_id"),
                request.getString("wx_pay_prepay_id"), request.getString("wx_pay_package"),
                request.getString("wx_pay_nonce_str"), request.getString("wx_pay_time_stamp"),
                request.getString("wx_pay_sign")));
        reply(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A cancelled payment shows the failure toast.
        reply(WXPayEntryActivity.class, new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
