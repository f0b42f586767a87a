package com.norrono.unitysdk.wxapi;

/**
 * WeChat answers pay requests by starting this activity; the reply is handled as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
