/*
 * Stand-in for the Unity engine's player activity, which the Unity player ships and which is not
 * served by any registry. It is a plain Activity, so the wrapper's callbacks run as on a device;
 * no engine, view or rendering comes with it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
