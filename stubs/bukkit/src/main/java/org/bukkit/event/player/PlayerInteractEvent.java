// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerInteractEvent: a player clicked a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

/**
 * This event cannot be cancelled here, unlike Bukkit's PlayerInteractEvent.
 */
public class PlayerInteractEvent extends PlayerEvent {

    private final Action action;
    private final Block clicked;

    public PlayerInteractEvent(Player player, Action _action, Block _clicked) {
        super(Type.PLAYER_INTERACT, player);
        action = _action;
        clicked = _clicked;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clicked;
    }
}
