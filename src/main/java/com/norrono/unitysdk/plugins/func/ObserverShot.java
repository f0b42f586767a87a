/*
 * Detects screenshots by watching the media store, not the screen. Every change to external images
 * triggers a query for the newest image by date added. A path containing "screenshot" that differs
 * from the last one sent is scheduled for delivery. The watcher is registered once on the
 * application context, and nothing here unregisters it. delay is read when a screenshot is
 * scheduled, while savePicture is read when one is sent, so a later apply also changes the copying
 * of screenshots already waiting.
 */
package com.norrono.unitysdk.plugins.func;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Watches the device's images for a new screenshot (an image whose path holds "screenshot").
 * When one is added it waits delay ms on the background handler, then sends its path to the game
 * under MESSAGE_TYPE. With savePicture it first copies the screenshot into the app's files folder
 * as "screen_" + its name, the form that WeChat sharing compresses, and sends the copy's path.
 * A later apply keeps the one watcher and replaces delay and savePicture.
 */
public class ObserverShot {
    public static final int MESSAGE_TYPE = 1002;
    private static final String TAG = "ObserverShot";

    private static int delay;
    private static boolean savePicture;
    /**
     * Non-null once registered; it keeps apply from adding a second watcher.
     */
    private static ContentObserver observer;
    /**
     * The media store reports one insert several times; each screenshot is sent once.
     */
    private static String lastPath;

    public static void apply(int delay, boolean savePicture) {
        ObserverShot.delay = delay;
        ObserverShot.savePicture = savePicture;
        // Returning here keeps the single watcher, while the new delay and savePicture have
        // already been stored above.
        if (observer != null) {
            return;
        }
        // With a null handler, onChange runs on a binder thread, not the main thread, so the query
        // and the lastPath check happen there.
        observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                final String path = latestImagePath();
                // There are three filters: nothing found, the same insert reported again, and
                // images that are not screenshots. The match ignores case, so folders named
                // Screenshots also pass.
                if (path == null || path.equals(lastPath) || !path.toLowerCase().contains("screenshot")) {
                    return;
                }
                // Recorded before the wait, so repeats that arrive during the delay are dropped.
                lastPath = path;
                // The delay is taken now, so a later apply does not change the wait of a
                // screenshot already scheduled; the send runs on the background thread.
                UnityPlayerActivityWrapper.getContext().getBackgroundThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send(path);
                    }
                }, ObserverShot.delay);
            }
        };
        UnityPlayerActivityWrapper.getContext().getApplicationContext().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    /**
     * Returns the DATA column, the file path, of the most recently added image, or null when the
     * query gives no cursor or no rows. Try-with-resources closes the cursor.
     */
    private static String latestImagePath() {
        try (Cursor cursor = UnityPlayerActivityWrapper.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static void send(String path) {
        if (savePicture) {
            // The screenshot's own file name is kept behind the prefix, so copying the same
            // screenshot twice overwrites one file.
            File copy = new File(UnityPlayerActivityWrapper.getContext().getFilesDir(), "screen_" + new File(path).getName());
            try {
                ChooseImageFunc.copy(new FileInputStream(path), copy);
                // path is replaced only after a full copy; if copying fails, the original
                // screenshot path is sent.
                path = copy.getAbsolutePath();
            } catch (IOException e) {
                Log.e(TAG, "could not copy " + path, e);
            }
        }
        UnityBridge.getInstance().sendMessage(MESSAGE_TYPE, path);
    }
}
