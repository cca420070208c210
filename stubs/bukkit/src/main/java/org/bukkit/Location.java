// Stand-in for the Bukkit host's org.bukkit.Location: a position in a world.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World _world, double _x, double _y, double _z) {
        world = _world;
        x = _x;
        y = _y;
        z = _z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }
}
