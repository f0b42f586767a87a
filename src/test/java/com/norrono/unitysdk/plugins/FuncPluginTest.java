/*
 * Tests the Func plugin's clipboard, gallery save, APK install, image picker and screenshot
 * features inside Robolectric. Input files are written into the activity's files directory.
 * Results come back as toasts, started intents, content resolver inserts, or "type:payload"
 * strings that the plugin sends into GameTestBase's messages list. settle() is called before each
 * check so the plugin's pending work has run. Picker and camera flows are finished by handing the
 * activity a result for the intent the plugin started.
 */
package com.norrono.unitysdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.norrono.unitysdk.GameTestBase;
import com.norrono.unitysdk.plugins.func.ChooseImageFunc;
import com.norrono.unitysdk.plugins.func.ObserverShot;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * Native graphics make Bitmap compress and decode produce real PNG data, which png() and the saved
 * images depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuncPluginTest extends GameTestBase {
    /** FileProvider keeps the roots of the first test's data folder; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private FuncPlugin func() {
        return plugin("Func");
    }

    /**
     * Writes, or overwrites, a file of that name in the activity's files directory and returns it.
     */
    private File file(String name, byte[] content) throws IOException {
        File file = new File(activity.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * An 8 by 8 ARGB bitmap encoded as PNG: small, but decodable as a real image.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void copyTextToClipboardPutsPlainText() {
        func().copyTextToClipboard("invite 8F3K");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 8F3K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveImageSavesAFileOrADownloadToTheGalleryAndToastsFailure() throws Exception {
        // A local file that exists is saved and the success toast is shown; a missing path shows
        // the failure toast.
        func().saveImage(file("picture.png", png()).getPath());
        settle();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        func().saveImage("/no/such/picture.png");
        settle();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());

        // Port 0 lets the system choose a free port, which is read back from getAddress. The
        // server is stopped in finally even if the save throws.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            byte[] body = png();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            func().saveImage("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png");
            settle();
        } finally {
            server.stop(0);
        }
        // There are three toasts in all (success, failure, success), and only the two successful
        // saves inserted a row through the content resolver.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        func().installApk(file("update.apk", new byte[]{1}).getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The path is shared through the FileProvider authority, with the files directory exposed
        // under the files root, and the intent carries NEW_TASK.
        assertEquals("content://com.norrono.unitysdk.fileprovider/files/update.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chooseImageSendsAtMostTheMaximumOfPathsAndAnEmptyArrayOnCancel() throws Exception {
        func().chooseImage(2, false);
        // The plugin starts a chooser. The actual pick intent sits in its EXTRA_INTENT and, for a
        // maximum of 2, allows multiple selection.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(file("a.png", new byte[]{1})));
        chosen.addItem(new ClipData.Item(Uri.fromFile(file("b.png", new byte[]{2}))));
        chosen.addItem(new ClipData.Item(Uri.fromFile(file("c.png", new byte[]{3}))));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        settle();
        // The message is the type, a colon, then a JSON array of paths. Three images were chosen
        // but only two paths are sent. The second path still holds b.png's content, so the pick
        // order is kept.
        JSONArray paths = new JSONArray(messages.get(0).substring(messages.get(0).indexOf(':') + 1));
        assertEquals(ChooseImageFunc.MESSAGE_TYPE + ":", messages.get(0).substring(0, messages.get(0).indexOf(':') + 1));
        assertEquals(2, paths.length());
        assertEquals(2, Files.readAllBytes(new File(paths.getString(1)).toPath())[0]);

        func().chooseImage(1, true);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling sends the same message type with an empty array rather than sending nothing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(ChooseImageFunc.MESSAGE_TYPE + ":[]", messages.get(1));
    }

    @Test
    public void chooseImageWithTheCameraSendsThePhotoItWrote() throws Exception {
        func().chooseImage(1, true);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent is the chooser's first initial intent. Its output URI's last segment
        // names a file in the cache directory, which the test fills as the camera would before
        // answering OK with no data.
        Intent camera = ((Intent[]) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(activity.getCacheDir(), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{7});
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle();
        JSONArray paths = new JSONArray(messages.get(0).substring(messages.get(0).indexOf(':') + 1));
        // The sent path reads back the byte the test wrote, so the plugin reports the camera's
        // photo.
        assertEquals(7, Files.readAllBytes(new File(paths.getString(0)).toPath())[0]);
    }

    /** The device's image store, holding the one image whose path is set. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * each change notification.
         */
        static String latestPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row holds a single value, so the plugin's projection must name exactly one
            // column, since MatrixCursor rejects a row of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{latestPath});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void observerShotSendsACopyOfANewScreenCaptureAfterTheDelay() throws Exception {
        // Registered under MediaStore's authority so the plugin's image-store queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // 500 is the delay in milliseconds that the test idles the main looper for below.
        func().observerShot(500, true);
        MediaProvider.latestPath = file("holiday.png", new byte[]{1}).getPath();
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        MediaProvider.latestPath = file("Screenshot_1.png", new byte[]{5}).getPath();
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        settle();
        // Three change notifications have arrived, but nothing is sent before the delay has
        // passed.
        assertTrue(messages.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        File copy = new File(activity.getFilesDir(), "screen_Screenshot_1.png");
        // Only one message results, for the screen capture. It names a copy in the files directory
        // called screen_ plus the original file name.
        assertEquals(Arrays.asList(ObserverShot.MESSAGE_TYPE + ":" + copy.getPath()), messages);
        assertEquals(5, Files.readAllBytes(copy.toPath())[0]);
    }
}
