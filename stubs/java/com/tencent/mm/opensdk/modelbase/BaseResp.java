/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): a reply of the WeChat
 * app. The app writes it into the intent that starts the entry activity with toBundle, and
 * IWXAPI.handleIntent reads it back with fromBundle.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * Only three codes are defined here; the real SDK also defines ERR_COMM (-1), ERR_SENT_FAILED
     * (-3) and ERR_UNSUPPORT (-5).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
        transaction = bundle.getString("wx_transaction");
    }
}
