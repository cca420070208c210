// Stand-in for the Bukkit host's org.bukkit.inventory.ItemStack: an item id with its data value.
package org.bukkit.inventory;

import org.bukkit.material.MaterialData;

public class ItemStack {

    private final int typeId;
    private final MaterialData data;

    public ItemStack(int _typeId, MaterialData _data) {
        typeId = _typeId;
        data = _data;
    }

    public int getTypeId() {
        return typeId;
    }

    public MaterialData getData() {
        return data;
    }
}
