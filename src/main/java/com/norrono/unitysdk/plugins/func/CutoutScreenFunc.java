/*
 * Reports whether the current activity's window has a notch by reading the decor view's root
 * insets.
 */
package com.norrono.unitysdk.plugins.func;

import android.os.Build;
import android.view.WindowInsets;

import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

/**
 * Tells whether the activity's window has a display cutout (a notch). Cutouts are reported from
 * Android 9 on; before that the answer is false.
 */
public class CutoutScreenFunc {
    public static boolean isCutoutScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = UnityPlayerActivityWrapper.getContext().getWindow().getDecorView().getRootWindowInsets();
        // getRootWindowInsets is null until the view is attached to a window, so a call made too
        // early returns false.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
