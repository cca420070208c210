// Stand-in for the Bukkit host's org.bukkit.event.server.ServerCommandEvent: a server command, before it runs.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {

    private final CommandSender sender;
    private final String command;

    public ServerCommandEvent(CommandSender _sender, String _command) {
        super(Type.SERVER_COMMAND);
        sender = _sender;
        command = _command;
    }

    public CommandSender getSender() {
        return sender;
    }

    /**
     * The whole command line, without a leading slash.
     */
    public String getCommand() {
        return command;
    }
}
