/*
 * Copies a string to the system clipboard through the activity's ClipboardManager.
 */
package com.norrono.unitysdk.plugins.func;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

public class ClipboardFunc {
    /**
     * Puts the text on the clipboard as plain text, replacing what was there.
     */
    public static void copyTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) UnityPlayerActivityWrapper.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label text is clip metadata, not the pasted content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
