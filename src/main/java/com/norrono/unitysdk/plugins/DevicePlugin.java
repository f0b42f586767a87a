/*
 * Answers device and app queries with plain strings, and also triggers vibration and cutout-screen
 * detection. Each call fetches the context from UnityPlayerActivityWrapper and then the system
 * service or package data it needs. Where a permission is missing, a lookup fails or the platform
 * version rules it out, a method returns a fixed fallback such as "", "Unknown", "1.0.0" or
 * "defaultChannel".
 */
package com.norrono.unitysdk.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;
import com.norrono.unitysdk.plugins.func.CutoutScreenFunc;

public class DevicePlugin implements IPlugin {
    private static String TAG = "DevicePlugin";
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void initialize() {
    }

    /**
     * Every other method here goes through this context. getChannelId casts it to Activity, so the
     * wrapper must hand back an Activity for that call.
     */
    public Context getContext() {
        return UnityPlayerActivityWrapper.getContext();
    }

    public String getLocalMacAddress() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getMobileModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = "";
        // Without READ_PHONE_STATE this returns "", and getSim returns the same value.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            device_id = tm.getDeviceId();
        }
        return device_id;
    }

    public String getSim() {
        return getDeviceId();
    }

    public String getAppVer() {
        PackageManager packageManager = getContext().getPackageManager();
        // This default is returned only when the app's own package lookup fails.
        String version_name = "1.0.0";
        try {
            version_name = packageManager.getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version_name;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOsVer() {
        return Build.VERSION.RELEASE;
    }

    public String getOs() {
        return "Android";
    }

    public String getCarrier() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String sub_id = "Unknown";
        // On API 29 and above, without the permission, with a null IMSI or with an unmatched
        // prefix, the result stays "Unknown". For example, an IMSI starting "46001" gives "cucc".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String imsi = tm.getSubscriberId();
                if (imsi != null) {
                    if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                        sub_id = "cmcc";
                    } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                        sub_id = "cucc";
                    } else if (imsi.startsWith("46003")) {
                        sub_id = "ctcc";
                    }
                }
            }
        }
        return sub_id;
    }

    public String getNetworktype() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No network, or one that is not connected, gives "".
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String netType = "";
            String subTypeName = networkInfo.getSubtypeName();
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                // An unlisted mobile subtype is first set to "3G". A subtype name of TD-SCDMA,
                // WCDMA or CDMA2000, in any case, keeps "3G". Any other name is returned as it is.
                // A connected type that is neither Wi-Fi nor mobile falls through to "" below.
                default:
                    netType = "3G";
                    if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                        netType = "3G";
                    } else {
                        netType = subTypeName;
                    }
                    break;
            }
            return netType;
        }
        return "";
    }

    public String getChannelId() {
        Application app = ((Activity)getContext()).getApplication();
        String channelId;
        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null if the manifest has no channelId entry.
            // "defaultChannel" is used only when the package lookup throws.
            channelId = appInfo.metaData.getString("channelId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channelId = "defaultChannel";
        }
        return channelId;
    }

    public void vibrator(String time) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        try {
            // The text is parsed as a duration in milliseconds. A non-numeric string or any other
            // exception is swallowed, so the call then does nothing.
            vibrator.vibrate(Long.parseLong(time));
        } catch (Exception ex) {

        }
    }

    public String getCutoutScreen() {
        return CutoutScreenFunc.isCutoutScreen() ? "true" : "false";
    }

}
