/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): a web page link.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_webpage_url", webpageUrl);
    }
}
