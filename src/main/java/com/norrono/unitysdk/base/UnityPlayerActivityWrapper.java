/*
 * Base activity for the Unity player that gives subclasses a background handler thread, a
 * main-thread handler and a queue of work deferred until the activity is resumed. onCreate starts
 * the thread, stores this instance in the static mContext, and has the subclass register plugins
 * before PluginManager.initialize; every overridden lifecycle callback is then forwarded to
 * LifecycleNotifyManager. The handler thread swaps in a process-wide uncaught-exception handler
 * that logs and chains to the previous one, which onDestroy puts back.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class UnityPlayerActivityWrapper extends UnityPlayerActivity {
    protected final String TAG = this.getClass().getSimpleName();
    protected HandlerThread handlerThread;
    protected Handler bgThreadHandler;
    protected Handler uiThreadHandler;

    /**
     * Read without the lock on the fast path of runOnResumed; it is set true at the start of
     * onResume and false in onStop and onDestroy, so it stays true through onPause.
     */
    private volatile boolean isResumed = false;
    /**
     * Guarded by its own monitor; onResume drains it in FIFO order.
     */
    protected List<Runnable> callOnResumedQueue = new ArrayList<>();

    /** The default handler installed by this instance's handler thread, and the one it wraps. */
    private Thread.UncaughtExceptionHandler uncaughtHandler;
    private Thread.UncaughtExceptionHandler previousUncaughtHandler;

    /**
     * When the activity is resumed, the runnable runs at once on the calling thread; otherwise
     * onResume later posts it to the background thread with a 50 ms delay, so timing decides which
     * thread runs it.
     */
    public void runOnResumed(Runnable runnable) {
        if (this.isResumed) {
            runnable.run();
        } else {
            // Checked again under the lock, so a runnable is not queued after onResume drained.
            synchronized (this.callOnResumedQueue) {
                if (!this.isResumed) {
                    this.callOnResumedQueue.add(runnable);
                    return;
                }
            }
            runnable.run();
        }
    }

    public Handler getUiThreadHandler() {
        return this.uiThreadHandler;
    }

    public Handler getBackgroundThreadHandler() {
        return this.bgThreadHandler;
    }

    public static Activity mContext;
    /**
     * Casts whatever activity was last stored in mContext; onCreate sets it to the newest
     * instance.
     */
    public static UnityPlayerActivityWrapper getContext() {
        return (UnityPlayerActivityWrapper) UnityPlayerActivityWrapper.mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // run is overridden so the handler is installed on the new thread before super.run
        // prepares the looper and starts looping.
        this.handlerThread = new HandlerThread(this.getClass().getName() + ".handlerThread") {
            @Override
            public void run() {
                final Thread.UncaughtExceptionHandler defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
                previousUncaughtHandler = defaultUncaughtHandler;
                // This replaces the process-wide default handler, not only the one for this
                // thread, until onDestroy hands it back.
                Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler = new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        Log.e(UnityPlayerActivityWrapper.this.TAG, "thread(" + t.getId() + ")[" + t.getName() + "] uncaugth error:" + e.getMessage(), e);

                        // Chaining keeps whatever the earlier default did; with no earlier handler
                        // the error is only logged.
                        if (defaultUncaughtHandler != null) {
                            defaultUncaughtHandler.uncaughtException(t, e);
                        }
                    }
                });

                super.run();
            }
        };
        this.handlerThread.start();
        // HandlerThread.getLooper blocks until the thread has prepared its looper, so this handler
        // is only created after start.
        this.bgThreadHandler = new Handler(this.handlerThread.getLooper());
        this.bgThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(UnityPlayerActivityWrapper.this.TAG, "bgThreadHandler " + Thread.currentThread().getId());
            }
        });

        Log.d(TAG, "uiThreadHandler " + Thread.currentThread().getId());
        this.uiThreadHandler = new Handler(this.getMainLooper());

        UnityPlayerActivityWrapper.mContext = this;

        PluginManager pluginManager = PluginManager.getInstance();
        onSetupPlugins(pluginManager);
        pluginManager.initialize();

        LifecycleNotifyManager.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleNotifyManager.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume and the observers run, so any runOnResumed call made during
        // them executes immediately instead of being queued.
        this.isResumed = true;

        super.onResume();
        LifecycleNotifyManager.getInstance().onResume(this);

        // The lock is held only to take one item, so a runnable never runs while other threads
        // wait to add to the queue.
        while (true) {
            Runnable runnable = null;
            synchronized (this.callOnResumedQueue) {
                if (this.callOnResumedQueue.isEmpty()) {
                    break;
                }

                runnable = this.callOnResumedQueue.remove(0);
            }

            if (runnable != null) {
                if (this.bgThreadHandler != null) {
                    // Each item gets the same 50 ms delay, so items run on the background thread
                    // in queue order; with no background handler, the runnable runs inline on the
                    // main thread.
                    this.bgThreadHandler.postDelayed(runnable, 50);
                } else {
                    runnable.run();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        this.isResumed = false;

        super.onStop();
        LifecycleNotifyManager.getInstance().onStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LifecycleNotifyManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LifecycleNotifyManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LifecycleNotifyManager.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleNotifyManager.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LifecycleNotifyManager.getInstance().onRestart(this);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LifecycleNotifyManager.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        this.isResumed = false;

        LifecycleNotifyManager.getInstance().onDestroy(this);
        // Observers are told first, while the thread still runs; quit then discards any messages
        // still pending, including deferred runnables still inside their 50 ms delay.
        this.handlerThread.quit();
        this.handlerThread = null;
        // The handler holds this activity; give the default back unless a newer one replaced it.
        if (Thread.getDefaultUncaughtExceptionHandler() == this.uncaughtHandler) {
            Thread.setDefaultUncaughtExceptionHandler(this.previousUncaughtHandler);
        }

        super.onDestroy();
    }

    /**
     * Called once from onCreate with the PluginManager singleton, before that manager is
     * initialized.
     */
    protected abstract void onSetupPlugins(PluginManager pluginManager);
}
