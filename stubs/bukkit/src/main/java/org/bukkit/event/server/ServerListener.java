// Stand-in for the Bukkit host's org.bukkit.event.server.ServerListener: server events a plug-in may override.
package org.bukkit.event.server;

import org.bukkit.event.Listener;

public class ServerListener implements Listener {

    public void onPluginEnable(PluginEnableEvent event) {
    }

    public void onServerCommand(ServerCommandEvent event) {
    }
}
