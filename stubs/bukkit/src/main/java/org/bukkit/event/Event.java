// Stand-in for the Bukkit host's org.bukkit.event.Event: an event with the type listeners register for.
package org.bukkit.event;

public abstract class Event {

    private final Type type;

    protected Event(Type _type) {
        type = _type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        PLAYER_JOIN, PLAYER_QUIT, PLAYER_INTERACT, PLAYER_PICKUP_ITEM, PLAYER_COMMAND_PREPROCESS,
        BLOCK_PLACE, SERVER_COMMAND, PLUGIN_ENABLE
    }

    /**
     * Listeners are called in this order, Low first and Monitor last.
     */
    public enum Priority {
        Low, Monitor
    }
}
