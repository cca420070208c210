// Stand-in for the Bukkit host's org.bukkit.event.block.BlockPlaceEvent: a player placed a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * This event cannot be cancelled here, unlike Bukkit's BlockPlaceEvent.
 */
public class BlockPlaceEvent extends Event {

    private final Block placed;
    private final Player player;

    public BlockPlaceEvent(Block _placed, Player _player) {
        super(Type.BLOCK_PLACE);
        placed = _placed;
        player = _player;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }
}
