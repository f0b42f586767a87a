/*
 * Starts the package installer on an APK path. It also holds the uri helper that ChooseImageFunc
 * uses for the camera's output file.
 */
package com.norrono.unitysdk.plugins.func;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

import java.io.File;

/**
 * Opens the system installer on an APK file. From Android 7 on the file is handed over through
 * the FileProvider that the manifest declares (authority: package name + ".fileprovider").
 */
public class InstallApkFunc {
    public static void apply(String apkPath) {
        UnityPlayerActivityWrapper activity = UnityPlayerActivityWrapper.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK runs the installer in its own task. The read grant lets the installer open a
        // content uri it does not own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is what routes the view intent to the package installer.
        intent.setDataAndType(shareableUri(activity, new File(apkPath)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    /**
     * A uri that another app may be granted: a FileProvider content uri from Android 7 on, where
     * file uris may no longer leave the app, and a file uri before.
     */
    static Uri shareableUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Throws IllegalArgumentException when the file lies outside the paths that the
            // provider's configuration exposes.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
