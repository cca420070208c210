/*
 * Re-sends a plugin's settings files whenever Bukkit enables that plugin, provided mBA holds a
 * handler stored under the plugin's description name. Plugins without a handler are ignored, and
 * so is every plugin while the handler map is empty.
 */
package net.galvinix.mybukkitadmin;

import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.Plugin;

public class mBAPluginListener extends ServerListener {
    
    final myBukkitAdmin mBA;
    
    mBAPluginListener(myBukkitAdmin mba) {
        mBA = mba;
    }
    
    @Override
    public void onPluginEnable(PluginEnableEvent event) {
        Plugin p = event.getPlugin();
        String pName = p.getDescription().getName();
        if (mBA.PluginHandlers.isEmpty()) return;
        mBAPluginHandler pHandler = mBA.PluginHandlers.get(pName);
        if (pHandler == null) return;
        pHandler.prepVariables();
    }
}
