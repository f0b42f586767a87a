/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): a request to the WeChat
 * app, written into the intent's extras by toBundle.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "wx_type";
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putString("wx_transaction", transaction);
    }
}
