// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerQuitEvent: a player is leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(Type.PLAYER_QUIT, player);
    }
}
