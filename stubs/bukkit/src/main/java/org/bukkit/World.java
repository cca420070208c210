// Stand-in for the Bukkit host's org.bukkit.World: a world folder of the server folder.
package org.bukkit;

public class World {

    private final String name;
    private final long seed;

    public World(String _name, long _seed) {
        name = _name;
        seed = _seed;
    }

    public String getName() {
        return name;
    }

    public long getSeed() {
        return seed;
    }

    /**
     * There is no game here that saves the world, so there is nothing to switch.
     */
    public void setAutoSave(boolean value) {
    }
}
