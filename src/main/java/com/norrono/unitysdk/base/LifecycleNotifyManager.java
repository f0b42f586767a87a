/*
 * Fans lifecycle callbacks out to a list of observers. The wrapper activity calls the one shared
 * instance, and each method loops over the observers in the order they were added, passing the
 * same arguments on. The observers sit in a copy-on-write list, so an observer may be added while
 * a callback is being delivered without breaking the loop. One added during a delivery is first
 * reached by the next callback. The class has no way to remove an observer, so one stays for the
 * life of the process.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes every callback that the wrapper activity forwards on to each added observer, in the
 * order added. An observer added twice is kept once.
 */
public class LifecycleNotifyManager implements ILifecycleObserver {
    private static LifecycleNotifyManager instance;
    /**
     * addIfAbsent compares with equals, so two distinct observers that are equal count as one.
     * Iteration walks a snapshot, so an add during a dispatch neither throws
     * ConcurrentModificationException nor reaches the new observer in that round.
     */
    private final CopyOnWriteArrayList<ILifecycleObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Creates the instance on the first call; every later caller shares the same observer list.
     */
    public static LifecycleNotifyManager getInstance() {
        if (LifecycleNotifyManager.instance == null) {
            LifecycleNotifyManager.instance = new LifecycleNotifyManager();
        }
        return instance;
    }

    /**
     * Adding an observer already present does nothing, so ChooseImageFunc.apply can add its static
     * observer on every call without receiving each result twice.
     */
    public void addObserver(ILifecycleObserver observer) {
        this.observers.addIfAbsent(observer);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Observers run one after another on the caller's thread. An exception from one stops
        // delivery to those after it.
        for (ILifecycleObserver observer : this.observers) {
            observer.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onStop(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onSaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onRestart(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onRestoreInstanceState(activity, bundle);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ILifecycleObserver observer : this.observers) {
            observer.onDestroy(activity);
        }
    }
}
