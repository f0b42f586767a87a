/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): a shared message and
 * its content.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("wx_title", title);
        bundle.putString("wx_description", description);
        bundle.putByteArray("wx_thumb_data", thumbData);
        mediaObject.serialize(bundle);
    }
}
