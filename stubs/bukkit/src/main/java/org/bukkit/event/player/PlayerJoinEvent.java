// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerJoinEvent: a player came online.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(Type.PLAYER_JOIN, player);
    }
}
