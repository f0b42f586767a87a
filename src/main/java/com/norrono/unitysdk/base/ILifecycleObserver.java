/*
 * Contract for receiving the host activity's lifecycle events, each with the activity passed
 * first; the methods match the calls UnityPlayerActivityWrapper makes on LifecycleNotifyManager,
 * and LifecycleObserverAdapter gives all eleven empty bodies.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ILifecycleObserver {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Activity activity, Bundle bundle);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onRestoreInstanceState(Activity activity, Bundle bundle);

    void onDestroy(Activity activity);

}
