/*
 * Forwards Bukkit player events to the shared myBukkitAdmin instance. Joins and quits call
 * sendPlayers. Joins, left-clicks on blocks, commands and item pickups each call triggerAlert with
 * an integer id, a map of %-prefixed tokens and a detail string. Every command is also written
 * through a new mBALogThread of type 2. Chat events are received and ignored.
 */
package net.galvinix.mybukkitadmin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class mBAChatListener extends PlayerListener {

    public myBukkitAdmin mBA;
    /**
     * Counts left-clicks on blocks, starting at 1 and shared by all players, with no reset. Alert
     * 11 fires only when the count is even, so the 2nd, 4th and 6th clicks are reported and the
     * others are not.
     */
    private int piCount = 1;

    public mBAChatListener(myBukkitAdmin mBA) {
        this.mBA = mBA;
    }

    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
        mBA.sendPlayers();
        final String player = event.getPlayer().getName();
        mBA.triggerAlert(8, new HashMap<String, String>() {{
                put("%user", player);
            }}, player);
        // Alert 13 gets no tokens; its detail is the number of online players, written as a
        // string.
        mBA.triggerAlert(13, null, String.valueOf(mBA.getServer().getOnlinePlayers().length));
    }

    @Override
    public void onPlayerInteract(PlayerInteractEvent event) {
        super.onPlayerInteract(event);
        Map<String, String> tokens;
        // A click in the air has no block, so the event is dropped before any block id or data is
        // read.
        if (event.getClickedBlock() != null) {
            int item = event.getClickedBlock().getTypeId();
            int data = event.getClickedBlock().getData();
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                tokens = new HashMap<String, String>();
                tokens.put("%user", event.getPlayer().getName());
                tokens.put("%x", String.valueOf(event.getClickedBlock().getX()));
                tokens.put("%y", String.valueOf(event.getClickedBlock().getY()));
                tokens.put("%z", String.valueOf(event.getClickedBlock().getZ()));
                if (piCount % 2 == 0) {
                    // The detail is the block id, with ":data" added only when data is positive.
                    // For example, id 35 with data 14 gives "35:14", and id 35 with data 0 gives
                    // "35".
                    mBA.triggerAlert(11, tokens, String.valueOf(item) + ((data > 0) ? ":" + String.valueOf(data) : ""));
                }
                piCount++;
            }
        }

    }

    @Override
    public void onPlayerChat(PlayerChatEvent event) {
    }

    @Override
    public void onPlayerQuit(PlayerQuitEvent event) {
        mBA.sendPlayers();
    }

    @Override
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (event.getPlayer().isOp()) {
            // Alert 5 needs an operator whose whole message is "/reload", in any case; "/reload
            // now" does not match. The general command alert below still fires for this message as
            // well.
            if (event.getMessage().equalsIgnoreCase("/reload")) {
                mBA.triggerAlert(5, new HashMap<String, String>() {{
                        put("%sender", event.getPlayer().getName());
                    }}, null);
            }
        }
        mBA.triggerAlert(12, new HashMap<String, String>() {{
                put("%user", event.getPlayer().getName());
            }}, event.getMessage().split("\\ ")[0]);
        mBALogThread mBALT = new mBALogThread(event.getPlayer().getName() + " ran " + event.getMessage(), mBA);
        // The type is set before start() so the thread already has it when it runs.
        mBALT.type = 2;
        mBALT.start();
    }

    @Override
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        super.onPlayerPickupItem(event);
        final int item = event.getItem().getItemStack().getTypeId();
        int data = 0;
        // When the stack has no material data, data stays 0 and no ":data" suffix is added.
        if (event.getItem().getItemStack().getData() != null) {
            data = event.getItem().getItemStack().getData().getData();
        }
        mBA.triggerAlert(9, new HashMap<String, String>() {{
                put("%user", event.getPlayer().getName());
            }}, String.valueOf(item) + ((data > 0) ? ":" + String.valueOf(data) : ""));
    }

}
