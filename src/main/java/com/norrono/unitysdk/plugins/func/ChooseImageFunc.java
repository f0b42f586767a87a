/*
 * Runs one image pick in two halves joined by static state. apply stores the limit, prepares an
 * optional camera file and starts the chooser; the shared observer later picks up the result by
 * its request code. The result handler collects uris from a multi-select clip, a single data uri
 * or the camera file. It then moves the copying to the background handler, keeping file work off
 * the main thread, and sends the copies that succeeded. Only one pick can be in flight, since a
 * second apply overwrites the limit and the camera file.
 */
package com.norrono.unitysdk.plugins.func;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.norrono.unitysdk.UnityBridge;
import com.norrono.unitysdk.base.ILifecycleObserver;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.LifecycleObserverAdapter;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system picker for images, with the camera beside it when showCamera. The chosen
 * images are copied into the app's cache folder, and their paths, at most maxImageSelect, go to
 * the game as a JSON array under MESSAGE_TYPE; a cancel sends an empty array.
 */
public class ChooseImageFunc {
    public static final int MESSAGE_TYPE = 1001;
    private static final String TAG = "ChooseImageFunc";
    private static final int REQUEST_CODE = 1003;

    private static int maxImageSelect;
    /**
     * Where the camera writes its photo; null when the camera was not offered.
     */
    private static File cameraFile;

    private static final ILifecycleObserver observer = new LifecycleObserverAdapter() {
        @Override
        public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
            // Other features share the lifecycle manager; only results carrying this picker's
            // request code are handled.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Stays empty on cancel or when nothing is found, which produces the empty-array
            // message.
            final List<Uri> chosen = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK) {
                // A multi-select pick returns its items in ClipData, so the clip is tried before
                // the single data uri.
                ClipData clipData = data == null ? null : data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        chosen.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    chosen.add(data.getData());
                } else if (cameraFile != null && cameraFile.length() > 0) {
                    // The camera answers with no data: the photo is in the file it was given.
                    chosen.add(Uri.fromFile(cameraFile));
                }
            }
            ((UnityPlayerActivityWrapper) activity).getBackgroundThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONArray paths = new JSONArray();
                    // The cap counts successful copies, not attempts. With maxImageSelect 2 and
                    // three uris where the first fails, the second and third are copied. A
                    // maxImageSelect of 0 or less sends an empty array.
                    for (int i = 0; i < chosen.size() && paths.length() < maxImageSelect; i++) {
                        // The name joins the time and the index, so copies from one result never
                        // collide. The .jpg suffix is used whatever the source format.
                        File copy = new File(activity.getCacheDir(), "chosen_" + System.currentTimeMillis() + "_" + i + ".jpg");
                        try {
                            // Reading through the content resolver serves content and file uris
                            // alike; copy closes the stream.
                            copy(activity.getContentResolver().openInputStream(chosen.get(i)), copy);
                            paths.put(copy.getAbsolutePath());
                        } catch (IOException e) {
                            Log.e(TAG, "could not read " + chosen.get(i), e);
                        }
                    }
                    // Sent even when empty, so every handled result gives the game exactly one
                    // answer.
                    UnityBridge.getInstance().sendMessage(MESSAGE_TYPE, paths.toString());
                }
            });
        }
    };

    /**
     * The activity from UnityPlayerActivityWrapper.getContext supplies the cache folder and starts
     * the chooser.
     */
    public static void apply(int maxImageSelect, boolean showCamera) {
        UnityPlayerActivityWrapper activity = UnityPlayerActivityWrapper.getContext();
        LifecycleNotifyManager.getInstance().addObserver(observer);
        ChooseImageFunc.maxImageSelect = maxImageSelect;

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested only when more than one image may be returned.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImageSelect > 1);
        Intent chooser = Intent.createChooser(pick, "选择图片");
        // Reset first, so a camera file left from an earlier pick cannot be taken as this pick's
        // photo when the camera is not offered.
        cameraFile = null;
        if (showCamera) {
            cameraFile = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into the cache file through a shareable uri, because from Android
            // 7 a plain file uri may not leave the app.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, InstallApkFunc.shareableUri(activity, cameraFile));
            // The grants let the camera app open the provider uri for writing.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // EXTRA_INITIAL_INTENTS lists the camera beside the content pickers in the same
            // chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    /**
     * Copies the whole stream into target, creating or overwriting it, and closes both streams
     * even when a read or write fails. ObserverShot uses it as well.
     */
    static void copy(InputStream in, File target) throws IOException {
        try (InputStream from = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = from.read(buffer); n > 0; n = from.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
    }
}
