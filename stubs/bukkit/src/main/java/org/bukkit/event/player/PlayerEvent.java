// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerEvent: an event about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {

    private final Player player;

    protected PlayerEvent(Type _type, Player _player) {
        super(_type);
        player = _player;
    }

    public Player getPlayer() {
        return player;
    }
}
