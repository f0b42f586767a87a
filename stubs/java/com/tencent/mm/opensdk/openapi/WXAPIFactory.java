/*
 * Stand-in for WeChat's open SDK, which talks only to the WeChat app (a sign-in, share and pay
 * service that can't be had here). It does the plain work: the app counts as installed when the
 * package com.tencent.mm is, its level is that package's versionCode, a request goes to the app
 * as the extras of an intent for that package, and a reply comes back as the extras of the
 * intent that starts the caller's entry activity (BaseResp.toBundle).
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.opensdk.REQUEST";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; the real SDK, given true, also checks the WeChat app's
     * signing certificate before treating it as installed.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return getWXAppSupportAPI() > 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle extras = new Bundle();
                // Any request is sent as it is; the real SDK first calls the request's checkArgs
                // and returns false when its fields fail that check.
                req.toBundle(extras);
                Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
                        .putExtra("wx_app_id", registeredAppId)
                        .putExtra("wx_caller_package", context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt(BaseReq.KEY_TYPE)) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        resp = new SendAuth.Resp();
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        resp = new SendMessageToWX.Resp();
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        resp = new PayResp();
                        break;
                    default:
                        return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
