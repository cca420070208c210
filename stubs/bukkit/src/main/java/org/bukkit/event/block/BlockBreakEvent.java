// Stand-in for the Bukkit host's org.bukkit.event.block.BlockBreakEvent. This host has no block
// breaking, so it never fires it.
package org.bukkit.event.block;

public class BlockBreakEvent {
}
