// Stand-in for the Bukkit host's org.bukkit.event.player.PlayerPickupItemEvent: a player picked up an item.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class PlayerPickupItemEvent extends PlayerEvent {

    private final Item item;

    public PlayerPickupItemEvent(Player player, Item _item) {
        super(Type.PLAYER_PICKUP_ITEM, player);
        item = _item;
    }

    public Item getItem() {
        return item;
    }
}
