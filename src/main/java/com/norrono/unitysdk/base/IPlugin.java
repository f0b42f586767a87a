/*
 * Gives each plugin its registered name first, then a later setup call made once all plugins are
 * registered.
 */
package com.norrono.unitysdk.base;

/**
 * A plugin that the game reaches through UnityBridge.getPlugin. PluginManager hands it its
 * registered name through setId, then calls initialize once every plugin is registered.
 */
public interface IPlugin {
    void setId(String id);

    void initialize();
}
