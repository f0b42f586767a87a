/*
 * Implements every ILifecycleObserver method with an empty body, so an observer can extend this
 * class and override only the events it needs.
 */
package com.norrono.unitysdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LifecycleObserverAdapter implements ILifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * UnityPlayerActivityWrapper passes activity results and permission results only to
     * LifecycleNotifyManager, without calling its superclass, so an observer that leaves these
     * empty ignores them.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
