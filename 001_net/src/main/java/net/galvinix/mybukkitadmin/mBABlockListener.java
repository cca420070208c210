/*
 * Turns each block placement into alert 10 on myBukkitAdmin, filling %user, %x, %y and %z from the
 * player's name and the placed block's position.
 */
package net.galvinix.mybukkitadmin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;

public class mBABlockListener extends BlockListener {
    private final myBukkitAdmin mBA;

    public mBABlockListener(final myBukkitAdmin mBA) {
        this.mBA = mBA;
    }

    @Override
    public void onBlockPlace(BlockPlaceEvent event) {
        int item = event.getBlockPlaced().getTypeId();
        int data = event.getBlockPlaced().getData();
        Map<String,String> tokens = new HashMap<String,String>();
        tokens.put("%user", event.getPlayer().getName());
        tokens.put("%x", String.valueOf(event.getBlockPlaced().getX()));
        tokens.put("%y", String.valueOf(event.getBlockPlaced().getY()));
        tokens.put("%z", String.valueOf(event.getBlockPlaced().getZ()));
        // The last argument is the type id, with ":data" appended only for non-zero data: type 35
        // with data 14 gives "35:14", data 0 gives "35".
        mBA.triggerAlert(10, tokens, String.valueOf(item) + (data > 0 ? ":" + String.valueOf(data) : ""));
    }

    @Override
    public void onBlockBreak(BlockBreakEvent event) {
    }
}
