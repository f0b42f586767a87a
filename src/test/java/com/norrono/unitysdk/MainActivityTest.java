/*
 * Checks MainActivity's wiring of the shared parts. It covers the five plugin names registered at
 * start, setId coming before initialize, and the delivery of each activity callback to an observer
 * added twice. It also covers runOnResumed's immediate and deferred paths and the filtering of
 * bridge messages by type and callback.
 */
package com.norrono.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.norrono.unitysdk.base.ILifecycleObserver;
import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.LifecycleNotifyManager;
import com.norrono.unitysdk.base.PluginManager;
import com.norrono.unitysdk.plugins.AlipayPlugin;
import com.norrono.unitysdk.plugins.AppLogPlugin;
import com.norrono.unitysdk.plugins.DevicePlugin;
import com.norrono.unitysdk.plugins.FuncPlugin;
import com.norrono.unitysdk.plugins.WeChatPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends GameTestBase {
    @Test
    public void startRegistersTheFivePluginsByNameAndHandsEachItsName() {
        assertTrue(plugin("WeChat") instanceof WeChatPlugin);
        assertTrue(plugin("Device") instanceof DevicePlugin);
        assertTrue(plugin("Func") instanceof FuncPlugin);
        assertTrue(plugin("AppLog") instanceof AppLogPlugin);
        assertTrue(plugin("AliPay") instanceof AlipayPlugin);

        final List<String> calls = new ArrayList<>();
        PluginManager.getInstance().addPlugin("Probe", new IPlugin() {
            @Override
            public void setId(String id) {
                calls.add("setId " + id);
            }

            @Override
            public void initialize() {
                calls.add("initialize");
            }
        });
        // initialize runs every registered plugin again, the five included. The probe records only
        // its own calls, showing that setId came at registration and initialize came later.
        PluginManager.getInstance().initialize();
        assertEquals(Arrays.asList("setId Probe", "initialize"), calls);
    }

    @Test
    public void everyWrapperCallbackReachesAnObserverAddedOnce() {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records every ILifecycleObserver call by method name.
        ILifecycleObserver observer = (ILifecycleObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILifecycleObserver.class}, (proxy, method, args) -> {
                    // Object methods are answered here, not recorded: equals is identity and
                    // hashCode a constant, so addIfAbsent can spot the duplicate.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? 1 : "observer";
                    }
                    calls.add(method.getName());
                    return null;
                });
        LifecycleNotifyManager.getInstance().addObserver(observer);
        // The second add must be ignored, or every name below would appear twice.
        LifecycleNotifyManager.getInstance().addObserver(observer);

        // restart drives onRestart and then onStart, which is why onStart follows onRestart in the
        // expected list.
        controller.pause().stop().restart().resume().saveInstanceState(new Bundle());
        activity.onActivityResult(1, 2, new Intent());
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        controller.restoreInstanceState(new Bundle()).pause().stop().destroy();
        // A fresh activity's create reaches the same observer because the manager is shared
        // process-wide. This gives the trailing onCreate, while the test activity's own creation
        // happened before the observer was added.
        Robolectric.buildActivity(MainActivity.class).create();

        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onSaveInstanceState",
                "onActivityResult", "onRequestPermissionsResult", "onRestoreInstanceState", "onPause", "onStop",
                "onDestroy", "onCreate"), calls);
    }

    @Test
    public void runOnResumedRunsAtOnceWhenResumedElseOnTheBackgroundThreadAfterTheNextResume() throws Exception {
        final List<String> threads = new ArrayList<>();
        Runnable work = () -> threads.add(Thread.currentThread().getName());
        // While the activity is resumed, the work runs at once on the caller's thread.
        activity.runOnResumed(work);
        assertEquals(Arrays.asList(Thread.currentThread().getName()), threads);

        controller.pause().stop();
        // After pause and stop the work is held, not run.
        activity.runOnResumed(work);
        assertEquals(1, threads.size());
        controller.restart().resume();
        // idleFor moves the paused main looper's clock 60 ms ahead, so any delayed post made on
        // resume becomes due. settle then runs the work on the background handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        settle();
        assertEquals(2, threads.size());
        // The background handler's thread name ends in .handlerThread, which tells it apart from
        // the test thread.
        assertTrue(threads.get(1).endsWith(".handlerThread"));
    }

    @Test
    public void sendMessageDropsTypeMinusOneAndMessagesWithNoCallback() {
        UnityBridge bridge = UnityBridge.getInstance();
        bridge.sendMessage(-1, "dropped");
        bridge.sendMessage(4, "kept");
        bridge.releaseFunction(-1);
        bridge.setMessageCallback(null);
        bridge.sendMessage(5, "no callback");
        bridge.releaseFunction(6);
        // Type -1 is dropped by sendMessage, but releaseFunction(-1) is still delivered. With the
        // callback cleared, nothing is recorded and nothing throws.
        assertEquals(Arrays.asList("4:kept", "release:-1"), messages);
    }
}
