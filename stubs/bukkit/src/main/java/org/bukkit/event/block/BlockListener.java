// Stand-in for the Bukkit host's org.bukkit.event.block.BlockListener: block events a plug-in may override.
package org.bukkit.event.block;

import org.bukkit.event.Listener;

public class BlockListener implements Listener {

    public void onBlockPlace(BlockPlaceEvent event) {
    }

    public void onBlockBreak(BlockBreakEvent event) {
    }
}
