// Stand-in for the Bukkit host's org.bukkit.command.Command: a command named in a plugin.yml.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String _name) {
        name = _name;
    }

    public String getName() {
        return name;
    }
}
