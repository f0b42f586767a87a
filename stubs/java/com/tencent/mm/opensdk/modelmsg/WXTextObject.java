/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): text content.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_text", text);
    }
}
