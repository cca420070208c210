// Stand-in for the Bukkit host's org.bukkit.craftbukkit.CraftServer: the server as plug-ins see it,
// with its worlds, players, plug-ins and commands, and the console lines that act as a player.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class CraftServer {

    private static final List<String> BUILT_IN = Arrays.asList("stop", "reload", "say", "op");
    private static final String PLAYER_USAGE = "Player actions: @<name> join | quit | at <x> <y> <z> [world]"
            + " | place <id[:data]> <x> <y> <z> | click <id[:data]> <x> <y> <z> | pickup <id[:data]> | /<command> [args]";
    private final Logger log = Logger.getLogger("Minecraft");
    private final MinecraftServer console;
    private final PluginManager pluginManager = new PluginManager(this);
    private final List<World> worlds;
    private final List<Player> players = new ArrayList<Player>();
    /**
     * Ops live only in this in-memory set and are lost when the program ends, whereas a real
     * server saves them to an ops file.
     */
    private final Set<String> ops = new HashSet<String>();
    private final String ip;
    private final int port;

    public CraftServer(MinecraftServer _console, List<World> _worlds, String _ip, int _port) {
        console = _console;
        worlds = _worlds;
        ip = _ip;
        port = _port;
    }

    public MinecraftServer getServer() {
        return console;
    }

    public Logger getLogger() {
        return log;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        for (World w : worlds) {
            if (w.getName().equals(name)) {
                return w;
            }
        }
        return null;
    }

    public synchronized Player[] getOnlinePlayers() {
        return players.toArray(new Player[0]);
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public CommandSender getConsoleSender() {
        return console.console;
    }

    /**
     * Loads every jar in plugins/ and then enables them in turn.
     */
    public void loadPlugins() {
        pluginManager.loadPlugins(new File("plugins"));
        pluginManager.enablePlugins();
    }

    /**
     * Disables every plug-in and loads all jars anew, in new class loaders.
     */
    public synchronized void reload() {
        pluginManager.clearPlugins();
        loadPlugins();
        log.info("Reload complete.");
    }

    /**
     * A console line: a player action when it starts with @, else a server command.
     */
    public synchronized void consoleLine(String line) {
        // A line starting with @ acts out a player here, whereas a real server gets player actions
        // from connected game clients.
        if (line.startsWith("@")) {
            try {
                playerAction(line.substring(1).trim().split("\\s+"), line);
            } catch (RuntimeException ex) {
                System.out.println(PLAYER_USAGE);
            }
        } else {
            dispatchCommand(console.console, line);
        }
    }

    /**
     * Runs a command line as the console does, or as a plug-in that hands one on: the
     * SERVER_COMMAND event goes first.
     */
    public synchronized boolean dispatchCommand(CommandSender sender, String commandLine) {
        pluginManager.callEvent(new ServerCommandEvent(sender, commandLine.trim()));
        return runCommand(sender, commandLine);
    }

    private synchronized boolean runCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        String text = commandLine.trim().substring(label.length()).trim();
        if (BUILT_IN.contains(label.toLowerCase()) && !sender.isOp()) {
            sender.sendMessage("You do not have permission to use " + label + ".");
            return true;
        }
        switch (label.toLowerCase()) {
            case "stop":
                log.info("Stopping the server");
                pluginManager.clearPlugins();
                // Stopping here closes the port and exits the JVM at once without saving any
                // world, unlike a real server, which saves its worlds before it shuts down.
                console.stop();
                return true;
            case "reload":
                reload();
                return true;
            case "say":
                log.info("[Server] " + text);
                return true;
            case "op":
                ops.add(text.toLowerCase());
                for (Player p : getOnlinePlayers()) {
                    p.setOp(p.getName().equalsIgnoreCase(text) || p.isOp());
                }
                log.info("Opping " + text);
                return true;
        }
        for (Plugin p : pluginManager.getPlugins()) {
            Map.Entry<?, ?> entry = p.isEnabled() ? p.getDescription().getCommand(label) : null;
            if (entry != null) {
                try {
                    if (!p.onCommand(sender, new Command(entry.getKey().toString()), label, args)) {
                        Object usage = ((Map<?, ?>) entry.getValue()).get("usage");
                        if (usage != null) {
                            sender.sendMessage(usage.toString().replace("<command>", label));
                        }
                    }
                } catch (Throwable ex) {
                    log.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + p.getDescription().getName(), ex);
                }
                return true;
            }
        }
        sender.sendMessage("Unknown command. Type \"help\" for help.");
        return false;
    }

    private void playerAction(String[] words, String line) {
        Player player = null;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(words[0])) {
                player = p;
            }
        }
        String action = words[1];
        if (action.equals("join") && player == null) {
            // A joining player always starts at 0, 64, 0 in the first world here, not at the
            // world's spawn point or a saved position as on a real server.
            player = new Player(words[0], new Location(worlds.get(0), 0, 64, 0), ops.contains(words[0].toLowerCase()));
            players.add(player);
            log.info(player.getName() + " joined the game.");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (player == null) {
            System.out.println(words[0] + " is not online.");
        } else if (action.equals("quit")) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(player);
            log.info(player.getName() + " left the game.");
        } else if (action.equals("at")) {
            World world = (words.length > 5) ? getWorld(words[5]) : player.getWorld();
            if (world == null) {
                throw new IllegalArgumentException("No such world");
            }
            player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
        } else if (action.equals("place")) {
            pluginManager.callEvent(new BlockPlaceEvent(block(words), player));
        } else if (action.equals("click")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block(words)));
        } else if (action.equals("pickup")) {
            pluginManager.callEvent(new PlayerPickupItemEvent(player, new Item(itemStack(words[2]))));
        } else if (action.startsWith("/")) {
            String message = line.substring(line.indexOf('/')).trim();
            pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, message));
            runCommand(player, message.substring(1));
        } else {
            throw new IllegalArgumentException(action);
        }
    }

    /**
     * The item that id[:data] names; data is 0 when left out.
     */
    private ItemStack itemStack(String idAndData) {
        String[] type = idAndData.split(":");
        byte data = (type.length > 1) ? Byte.parseByte(type[1]) : 0;
        return new ItemStack(Integer.parseInt(type[0]), new MaterialData(data));
    }

    /**
     * The block id[:data] at x y z that words name after the action.
     */
    private Block block(String[] words) {
        ItemStack type = itemStack(words[2]);
        return new Block(type.getTypeId(), type.getData().getData(), Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
    }
}
