// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerChatEvent. This host has no chat,
// so it never fires it.
package org.bukkit.event.player;

public class PlayerChatEvent {
}
