// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerCommandPreprocessEvent: a player typed
// a command, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String _message) {
        super(Type.PLAYER_COMMAND_PREPROCESS, player);
        message = _message;
    }

    /**
     * The line as typed, with its leading slash.
     */
    public String getMessage() {
        return message;
    }
}
