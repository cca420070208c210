// Stand-in for the Bukkit host's org.bukkit.event.server.PluginEnableEvent: a plug-in was enabled.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

public class PluginEnableEvent extends Event {

    private final Plugin plugin;

    public PluginEnableEvent(Plugin _plugin) {
        super(Type.PLUGIN_ENABLE);
        plugin = _plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
