// Stand-in for the Bukkit host's org.bukkit.command.CommandSender: the console or a player.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean isOp();

    void sendMessage(String message);
}
