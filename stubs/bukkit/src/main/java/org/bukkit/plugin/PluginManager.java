// Stand-in for the Bukkit host's org.bukkit.plugin.PluginManager: loads plug-in jars, enables and
// disables them, and passes events to the listeners they register.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.server.ServerListener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private static final Logger log = Logger.getLogger("Minecraft");
    private final CraftServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    private record Registration(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
    }

    public PluginManager(CraftServer _server) {
        server = _server;
    }

    /**
     * Loads every jar of the folder, by name, before any of them is enabled; a jar that fails is
     * logged and left out.
     */
    public void loadPlugins(File folder) {
        // Bukkit's loadPlugins returns the plug-ins it loaded and retries a jar whose dependencies
        // load later; this stub returns nothing, loads jars in path order and reads no
        // dependencies.
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(jar);
            } catch (InvalidPluginException | InvalidDescriptionException ex) {
                log.log(Level.SEVERE, "Could not load " + jar.getPath(), ex);
            }
        }
    }

    /**
     * Reads the jar's plugin.yml and makes its main class in a class loader of its own. The plug-in
     * is loaded, not enabled; its data folder is plugins/name.
     */
    public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
        PluginDescriptionFile description;
        try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            description = new PluginDescriptionFile(jar.getInputStream(entry));
        } catch (IOException ex) {
            throw new InvalidPluginException(ex);
        }
        try {
            // Each jar gets a class loader whose parent is the host's, so plug-ins here cannot see
            // one another's classes, while Bukkit's plug-in class loaders look classes up across
            // all loaded plug-ins.
            ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.initialize(server, description, new File(file.getParentFile(), description.getName()));
            plugins.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException | ClassCastException | IOException ex) {
            throw new InvalidPluginException(ex);
        }
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getDescription().getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(Plugin plugin) {
        // Bukkit answers false for null or for a plug-in it has not loaded; this stub only asks
        // the plug-in itself, so null throws.
        return plugin.isEnabled();
    }

    /**
     * A plug-in that disables itself inside onEnable stays disabled and gets no PLUGIN_ENABLE
     * event; one whose onEnable throws is disabled.
     */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        ((JavaPlugin) plugin).setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getName(), ex);
            disablePlugin(plugin);
        }
        if (plugin.isEnabled()) {
            callEvent(new PluginEnableEvent(plugin));
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        ((JavaPlugin) plugin).setEnabled(false);
        // Bukkit calls a PluginDisableEvent when it disables a plug-in; this stub calls none.
        registrations.removeIf(r -> r.plugin() == plugin);
        try {
            plugin.onDisable();
        } catch (Throwable ex) {
            log.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getName(), ex);
        }
    }

    public void enablePlugins() {
        for (Plugin p : plugins) {
            enablePlugin(p);
        }
    }

    /**
     * Disables every plug-in and forgets them, as before a reload or a stop.
     */
    public void clearPlugins() {
        for (Plugin p : plugins) {
            disablePlugin(p);
        }
        plugins.clear();
    }

    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        registrations.add(new Registration(type, listener, priority, plugin));
    }

    /**
     * Passes the event to every registration of its type, once per registration, lowest priority
     * first. A listener that throws is logged and the others still get the event.
     */
    public void callEvent(Event event) {
        List<Registration> targets = new ArrayList<Registration>();
        for (Registration r : registrations) {
            if (r.type() == event.getType()) {
                targets.add(r);
            }
        }
        targets.sort(Comparator.comparing(Registration::priority));
        for (Registration r : targets) {
            try {
                deliver(r.listener(), event);
            } catch (Throwable ex) {
                log.log(Level.SEVERE, "Could not pass event " + event.getType() + " to " + r.plugin().getDescription().getName(), ex);
            }
        }
    }

    private void deliver(Listener listener, Event event) {
        // A type without a case here reaches no listener and raises nothing, while Bukkit passes
        // every event type it defines to the listeners registered for it.
        switch (event.getType()) {
            case PLAYER_JOIN -> ((PlayerListener) listener).onPlayerJoin((PlayerJoinEvent) event);
            case PLAYER_QUIT -> ((PlayerListener) listener).onPlayerQuit((PlayerQuitEvent) event);
            case PLAYER_INTERACT -> ((PlayerListener) listener).onPlayerInteract((PlayerInteractEvent) event);
            case PLAYER_PICKUP_ITEM -> ((PlayerListener) listener).onPlayerPickupItem((PlayerPickupItemEvent) event);
            case PLAYER_COMMAND_PREPROCESS -> ((PlayerListener) listener).onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
            case BLOCK_PLACE -> ((BlockListener) listener).onBlockPlace((BlockPlaceEvent) event);
            case SERVER_COMMAND -> ((ServerListener) listener).onServerCommand((ServerCommandEvent) event);
            case PLUGIN_ENABLE -> ((ServerListener) listener).onPluginEnable((PluginEnableEvent) event);
        }
    }
}
