/*
 * Decodes an image from a URL or a file path on the background handler and inserts the bitmap into
 * the media store as a new picture. It then posts the toast to the UI handler, because toasts are
 * shown from the main thread. A download error, an undecodable file and a refused insert all end
 * in the same not-saved toast.
 */
package com.norrono.unitysdk.plugins.func;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves an image to the device's picture gallery. An http or https address is downloaded, anything
 * else is read as a file path; both on the background handler. A toast tells whether it worked.
 */
public class SaveImageFunc {
    private static final String TAG = "SaveImageFunc";

    public static void apply(final String url) {
        final UnityPlayerActivityWrapper activity = UnityPlayerActivityWrapper.getContext();
        activity.getBackgroundThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Only these two prefixes, matched case-sensitively, count as network addresses.
                // Any other string, a content uri included, goes to decodeFile.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        Log.e(TAG, "download failed: " + url, e);
                    }
                } else {
                    // decodeFile returns null for a missing or undecodable file, which leads to
                    // the not-saved toast.
                    bitmap = BitmapFactory.decodeFile(url);
                }
                // insertImage returns the new item's uri as a string, or null when the insert
                // fails. The current time keeps the title unique.
                String uri = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), bitmap, "image" + System.currentTimeMillis(), null);
                final String message = uri == null ? "图片保存失败" : "图片已保存到相册";
                activity.getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
