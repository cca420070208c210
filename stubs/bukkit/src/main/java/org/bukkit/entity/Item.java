// Stand-in for the Bukkit host's org.bukkit.entity.Item: a dropped item lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {

    private final ItemStack itemStack;

    public Item(ItemStack _itemStack) {
        itemStack = _itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
