/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory). The level that
 * IWXAPI.getWXAppSupportAPI gives is the installed WeChat app's versionCode; from this level on
 * the app can post to the timeline.
 */
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int TIMELINE_SUPPORTED_SDK_INT = 2000;
}
