// Stand-in for the Bukkit host's org.bukkit.material.MaterialData: the data value of an item.
package org.bukkit.material;

public class MaterialData {

    private final byte data;

    public MaterialData(byte _data) {
        data = _data;
    }

    public byte getData() {
        return data;
    }
}
