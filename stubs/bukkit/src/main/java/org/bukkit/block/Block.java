// Stand-in for the Bukkit host's org.bukkit.block.Block: a block id and data value at x y z.
package org.bukkit.block;

public class Block {

    private final int typeId;
    private final byte data;
    private final int x;
    private final int y;
    private final int z;

    public Block(int _typeId, byte _data, int _x, int _y, int _z) {
        typeId = _typeId;
        data = _data;
        x = _x;
        y = _y;
        z = _z;
    }

    public int getTypeId() {
        return typeId;
    }

    public byte getData() {
        return data;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
