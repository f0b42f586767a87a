/*
 * Initializes two SDKs when the process starts: AppLog first, configured with an app id and
 * channel read from the manifest meta-data, then TTAdSdk with a fixed builder configuration and a
 * custom controller. getAdAppId and getChannelId each ask the PackageManager for this package's
 * meta-data, and they fall back to a constant only when that lookup throws. The controller class
 * overrides each privacy hook but only delegates to TTCustomController, so the ad SDK gets that
 * class's default answers.
 */
package com.norrono.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norrono.unitysdk.R;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;

public class UnionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //init AppLog
        InitConfig config = new InitConfig(getAdAppId(), getChannelId());
        config.setUriConfig(0);
        AppLog.setEnableLog(true);
        config.setEnablePlay(true);
        AppLog.init(this, config);
        //init TTAdSdk
        System.out.println("ad_appid:" + getAdAppId());
        // The ad SDK is set up after AppLog, with the application context and a new controller
        // instance from getController.
        TTAdSdk.init(this, new TTAdConfig.Builder()
                .appId("YOUR_AD_APP_ID")
                .useTextureView(false)
                .appName(getResources().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .customController(getController())
                .build());
    }

    public String getChannelId() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString yields null when there is no channelId key, so a missing key
            // returns null rather than the fallback below.
            return appInfo.metaData.getString("channelId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "defaultChannel";
    }

    public String getAdAppId() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The value is stored as an int and turned into text: meta-data 5001 gives "5001",
            // while a missing key makes Bundle.getInt return 0 and so "0".
            return String.valueOf(appInfo.metaData.getInt("ad_appid"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "YOUR_APPLOG_APP_ID";
    }
    private static TTCustomController getController() {
        return new MyTTCustomController();
    }

    /**
     * Every override returns the superclass result, so behaviour matches an unmodified
     * TTCustomController; change a return value here to alter what the ad SDK is told.
     */
    private static class MyTTCustomController extends TTCustomController {

        /**
         * 是否允许SDK主动使用地理位置信息
         *
         * @return true可以获取，false禁止获取
         */
        @Override
        public boolean isCanUseLocation() {
            return super.isCanUseLocation();
        }

        /**
         * 当isCanUseLocation=false时，可传入地理位置信息
         *
         * @return 地理位置参数
         */
        @Override
        public TTLocation getTTLocation() {
            return super.getTTLocation();
        }

        /**
         * 是否允许alist
         *
         * @return true允许，false禁止
         */
        @Override
        public boolean alist() {
            return super.alist();
        }

        /**
         * 是否允许SDK主动使用手机硬件参数，如：imei
         *
         * @return true可以使用，false禁止使用
         */
        @Override
        public boolean isCanUsePhoneState() {
            return super.isCanUsePhoneState();
        }

        /**
         * 当isCanUsePhoneState=false时，可传入imei信息
         *
         * @return imei信息
         */
        @Override
        public String getDevImei() {
            return super.getDevImei();
        }

        /**
         * 是否允许SDK主动使用ACCESS_WIFI_STATE权限
         *
         * @return true可以使用，false禁止使用
         */
        @Override
        public boolean isCanUseWifiState() {
            return super.isCanUseWifiState();
        }

        /**
         * 是否允许SDK主动使用WRITE_EXTERNAL_STORAGE权限
         *
         * @return true可以使用，false禁止使用
         */
        @Override
        public boolean isCanUseWriteExternal() {
            return super.isCanUseWriteExternal();
        }
    }
}
