/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): an image, kept as PNG
 * bytes, since the caller may recycle the bitmap right after.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("wx_image_data", imageData);
    }
}
