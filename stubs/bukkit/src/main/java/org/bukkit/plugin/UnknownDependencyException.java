// Stand-in for the Bukkit host's org.bukkit.plugin.UnknownDependencyException. This host reads no
// dependencies from plugin.yml, so it never throws it.
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {
}
