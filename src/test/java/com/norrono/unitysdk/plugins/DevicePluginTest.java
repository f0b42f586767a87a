/*
 * Tests the Device plugin's getters against Robolectric shadows. Each case sets telephony,
 * connectivity, vibrator or window state through shadowOf on the test activity, then compares the
 * plugin's string answer. Some cases grant a permission or change the SDK level partway through to
 * show how the answer depends on them. The SDK level is put back afterwards because it is a static
 * field that later tests would also see.
 */
package com.norrono.unitysdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;

import com.norrono.unitysdk.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class DevicePluginTest extends GameTestBase {
    private DevicePlugin device() {
        return plugin("Device");
    }

    @Test
    public void deviceAndAppInfo() {
        assertEquals(Build.MODEL, device().getMobileModel());
        assertEquals("Android", device().getOs());
        assertEquals(Build.VERSION.RELEASE, device().getOsVer());
        assertEquals("1.0.0", device().getAppVer());
        assertEquals("norrono", device().getChannelId());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("86000001");
        // With READ_PHONE_STATE not yet granted, the device id comes back empty; once it is
        // granted, getSim returns the id the telephony shadow holds.
        assertEquals("", device().getDeviceId());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("86000001", device().getSim());
    }

    @Test
    public void carrierByImsiPrefixBelowAndroid10WithThePermission() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460020000000001");
        // Neither condition in the test's name holds yet, so even a known prefix gives Unknown.
        assertEquals("Unknown", device().getCarrier());
        int sdk = Build.VERSION.SDK_INT;
        // P is below Android 10. The finally block restores the real value because SDK_INT is
        // static and shared by every later test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals("Unknown", device().getCarrier());
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // The IMSI's first five digits pick the carrier: 46002 gives cmcc, 46006 gives cucc
            // and 46003 gives ctcc, while 31026 matches none and gives Unknown.
            assertEquals("cmcc", device().getCarrier());
            shadowOf(telephony).setSubscriberId("460060000000001");
            assertEquals("cucc", device().getCarrier());
            shadowOf(telephony).setSubscriberId("460030000000001");
            assertEquals("ctcc", device().getCarrier());
            shadowOf(telephony).setSubscriberId("310260000000001");
            assertEquals("Unknown", device().getCarrier());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Installs an active network with the given type and subtype, marked available and connected
     * as asked, then reads the plugin's label for it.
     */
    private String networkType(int type, int subtype, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, connected));
        return device().getNetworktype();
    }

    @Test
    public void networkType() {
        assertEquals("WIFI", networkType(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals("2G", networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("3G", networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertEquals("4G", networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // A mobile network that is not connected and an ethernet network both give an empty label.
        assertEquals("", networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
        assertEquals("", networkType(ConnectivityManager.TYPE_ETHERNET, 0, true));
    }

    @Test
    public void vibratorTakesMillisecondsAndIgnoresText() {
        device().vibrator("200");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // Text that isn't a number leaves the vibrator's last recorded length at 200.
        device().vibrator("long");
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void cutoutScreen() {
        assertEquals("false", device().getCutoutScreen());
        View decor = activity.getWindow().getDecorView();
        // Sets a cutout 80 pixels tall at the top edge. The insets reach the window only after
        // requestApplyInsets and an idle main looper, so the plugin is asked after both.
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        decor.requestApplyInsets();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", device().getCutoutScreen());
    }
}
