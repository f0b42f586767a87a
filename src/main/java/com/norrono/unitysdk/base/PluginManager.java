/*
 * Registry of plugins keyed by name. addPlugin names and stores each plugin, initialize then sets
 * them all up in registration order, and getPlugin looks one up.
 */
package com.norrono.unitysdk.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the plugins by the names they were registered under, in registration order.
 */
public class PluginManager {
    private static PluginManager instance;
    /**
     * LinkedHashMap keeps registration order for initialize. Registering a name again replaces the
     * plugin but keeps its first position, and getPlugin returns null for an unknown name.
     */
    private final Map<String, IPlugin> plugins = new LinkedHashMap<>();

    public static PluginManager getInstance() {
        if (PluginManager.instance == null) {
            PluginManager.instance = new PluginManager();
        }
        return instance;
    }

    public void addPlugin(String name, IPlugin plugin) {
        plugin.setId(name);
        this.plugins.put(name, plugin);
    }

    public void initialize() {
        for (IPlugin plugin : this.plugins.values()) {
            plugin.initialize();
        }
    }

    public IPlugin getPlugin(String name) {
        return this.plugins.get(name);
    }
}
