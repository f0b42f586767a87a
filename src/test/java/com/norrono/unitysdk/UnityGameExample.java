/*
 * Drives the SDK from a script in place of the game. Each line of the calls file becomes either a
 * permission grant with a simulated answer to any open prompt, or a reflective call on a named
 * plugin with its text arguments converted to int, boolean or String. After every line, settle
 * drains the background and main loopers for a while and prints new toasts and AppLog entries.
 * Meanwhile the installed callback prints every message and release the game would receive.
 */
package com.norrono.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norrono.unitysdk.base.IPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Plays the Unity game's part: starts MainActivity as the player would, installs a MessageCallback
 * that prints what it gets, then runs the calls file named by -Dcalls=FILE, one call a line:
 * "PLUGIN METHOD ARGS..." (the last argument takes the rest of the line, so it may be JSON with
 * spaces), or "grant PERMISSION..." to grant permissions as the user would in the system's prompt.
 * Lines starting with # are skipped. Run it with: mvn -q test -Dtest=UnityGameExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityGameExample {
    private MainActivity activity;
    /**
     * The toasts already printed; settle prints only newer ones.
     */
    private int toastsShown;
    /**
     * How many AppLog entries were already printed; it marks where the next sublist of new entries
     * starts.
     */
    private int analyticsLogged;
    /**
     * The last prompt answered, so consecutive grant lines never answer one request twice.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityBridge.getInstance().setMessageCallback(new MessageCallback() {
            @Override
            public void releaseFunction(int type) {
                System.out.println("  release " + type);
            }

            @Override
            public void sendMessageToLua(int type, String msg) {
                System.out.println("  message " + type + ": " + msg);
            }
        });
        // -Dcalls must name a readable file; without it Paths.get receives null and the run
        // throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three parts, plugin, method and the rest of the line. "Func
            // copyText a b c" gives words[2] = "a b c".
            String[] words = line.split(" +", 3);
            if (words[0].equals("grant")) {
                // substring(6) drops "grant " and trim absorbs extra spaces. Granting on the
                // application is what checkSelfPermission then reports.
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(line.substring(6).trim().split(" +"));
                answerPermissionPrompt();
            } else {
                call(words);
            }
            settle();
        }
    }

    /** Answers a prompt still open with the permissions as now granted, as the system does. */
    private void answerPermissionPrompt() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No prompt, or one already answered, is left alone.
        if (request == null || request == answeredRequest) {
            return;
        }
        answeredRequest = request;
        // Each result is the permission's current state, so a partly granted set is answered with
        // a mix of granted and denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Calls the method by name with its arguments converted to its parameter types, as Unity does. */
    private void call(String[] words) throws Exception {
        IPlugin plugin = UnityBridge.getInstance().getPlugin(words[0]);
        // Matches by name only; getMethods also lists inherited public methods.
        for (Method method : plugin.getClass().getMethods()) {
            if (!method.getName().equals(words[1])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // The argument text is split into as many pieces as there are parameters, the last
            // taking the remainder. A method with parameters but no argument text throws on
            // words[2].
            String[] texts = types.length == 0 ? new String[0] : words[2].split(" +", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // int and boolean are converted and every other type gets the raw text, so "3 true
                // x" for (int, boolean, String) gives 3, true and "x". Boolean.valueOf gives false
                // for anything but "true" in any case, and a non-number for an int throws
                // NumberFormatException.
                args[i] = types[i] == int.class ? Integer.valueOf(texts[i])
                        : types[i] == boolean.class ? Boolean.valueOf(texts[i]) : texts[i];
            }
            Object result = method.invoke(plugin, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  returns " + result);
            }
            return;
        }
        System.out.println("  no method " + words[1] + " on " + words[0]);
    }

    /** Lets the handlers and worker threads finish what the call started, printing toasts and analytics. */
    private void settle() throws InterruptedException {
        // Thirty rounds of 10 ms sleeps let real threads such as the pay thread progress. Each
        // round also runs due background tasks and moves the main clock 100 ms ahead, about 3
        // seconds of handler time in all.
        for (int round = 0; round < 30; round++) {
            Thread.sleep(10);
            shadowOf(activity.getBackgroundThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // The sublist starts after the entries already printed, so each analytics line is
            // printed once.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog").subList(analyticsLogged, ShadowLog.getLogsForTag("AppLog").size())) {
                System.out.println("  analytics: " + item.msg);
                analyticsLogged++;
            }
        }
    }
}
