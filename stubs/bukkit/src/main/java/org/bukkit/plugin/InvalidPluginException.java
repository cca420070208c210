// Stand-in for the Bukkit host's org.bukkit.plugin.InvalidPluginException: a jar whose main class can't be made.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }
}
