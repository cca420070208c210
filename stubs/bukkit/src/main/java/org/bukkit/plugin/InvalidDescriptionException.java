// Stand-in for the Bukkit host's org.bukkit.plugin.InvalidDescriptionException: a missing or unreadable plugin.yml.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
