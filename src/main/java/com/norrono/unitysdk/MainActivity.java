/*
 * Concrete Unity activity that only registers the app's plugins; the wrapper calls onSetupPlugins
 * during onCreate, before PluginManager.initialize.
 */
package com.norrono.unitysdk;

import com.norrono.unitysdk.base.PluginManager;
import com.norrono.unitysdk.base.UnityPlayerActivityWrapper;
import com.norrono.unitysdk.plugins.AlipayPlugin;
import com.norrono.unitysdk.plugins.AppLogPlugin;
import com.norrono.unitysdk.plugins.DevicePlugin;
import com.norrono.unitysdk.plugins.FuncPlugin;
import com.norrono.unitysdk.plugins.WeChatPlugin;

public class MainActivity extends UnityPlayerActivityWrapper {
    @Override
    protected void onSetupPlugins(PluginManager pluginManager) {
        // Each string is the name later passed to PluginManager.getPlugin, for example through
        // UnityBridge.getPlugin.
        pluginManager.addPlugin("WeChat", new WeChatPlugin());
        pluginManager.addPlugin("Device", new DevicePlugin());
        pluginManager.addPlugin("Func", new FuncPlugin());
        pluginManager.addPlugin("AppLog", new AppLogPlugin());
        pluginManager.addPlugin("AliPay", new AlipayPlugin());
    }

}
