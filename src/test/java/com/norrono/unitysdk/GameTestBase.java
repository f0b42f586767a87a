/*
 * Base for Robolectric tests. Before each test it builds MainActivity through create, start and
 * resume. It also replaces the bridge's callback with one that records into messages, so
 * assertions compare plain strings such as "1001:[]" or "release:6".
 */
package com.norrono.unitysdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts MainActivity as the Unity player does and records what reaches the game's callback as
 * "type:msg", the way the game's scripts would see it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Copy-on-write, because background and pay threads may add messages while the test thread
     * reads the list.
     */
    protected final List<String> messages = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() {
        // setup() runs create, start, postCreate, resume and visible, so each test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        UnityBridge.getInstance().setMessageCallback(new MessageCallback() {
            @Override
            public void releaseFunction(int type) {
                messages.add("release:" + type);
            }

            @Override
            public void sendMessageToLua(int type, String msg) {
                messages.add(type + ":" + msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <T> T plugin(String name) {
        return (T) UnityBridge.getInstance().getPlugin(name);
    }

    /** Runs what is due on the background handler, then what that posted to the main looper. */
    protected void settle() {
        // The background looper goes first, because its tasks post to the main looper. idle runs
        // only tasks already due, so delayed posts stay queued.
        shadowOf(activity.getBackgroundThreadHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
