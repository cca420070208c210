// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerListener: player events a plug-in may override.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {

    public void onPlayerJoin(PlayerJoinEvent event) {
    }

    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    public void onPlayerInteract(PlayerInteractEvent event) {
    }

    public void onPlayerChat(PlayerChatEvent event) {
    }

    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
    }

    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
    }
}
