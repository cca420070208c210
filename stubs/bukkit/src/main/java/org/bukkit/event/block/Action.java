// Stand-in for the Bukkit host's org.bukkit.event.block.Action: what a player did to a block.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK
}
