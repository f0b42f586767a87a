/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): a WeChat Pay order.
 */
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Unlike the SDK's PayReq, which has checkArgs, nothing here rejects an empty appId, prepayId or
 * sign.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wx_pay_app_id", appId);
        bundle.putString("wx_pay_partner_id", partnerId);
        bundle.putString("wx_pay_prepay_id", prepayId);
        bundle.putString("wx_pay_package", packageValue);
        bundle.putString("wx_pay_nonce_str", nonceStr);
        bundle.putString("wx_pay_time_stamp", timeStamp);
        bundle.putString("wx_pay_sign", sign);
    }
}
