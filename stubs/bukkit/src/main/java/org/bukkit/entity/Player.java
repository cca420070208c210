// Stand-in for the Bukkit host's org.bukkit.entity.Player: a player acted out from the server console.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private Location location;
    private boolean op;

    public Player(String _name, Location _location, boolean _op) {
        name = _name;
        location = _location;
        op = _op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location _location) {
        location = _location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * There is no game client, so a message to the player is printed with the player's name.
     */
    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
