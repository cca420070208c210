// Stand-in for the Bukkit host's org.bukkit.event.Listener: what a plug-in registers for events.
package org.bukkit.event;

public interface Listener {
}
