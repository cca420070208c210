// Stand-in for the Bukkit host's org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's
// main class. A plugin.yml may name this class itself for a plug-in without code of its own.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;

public class JavaPlugin implements Plugin {

    private CraftServer server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Configuration configuration;
    private boolean enabled = false;

    /**
     * Called by the plugin manager once the main class is made, before the plug-in is enabled.
     */
    public final void initialize(CraftServer _server, PluginDescriptionFile _description, File _dataFolder) {
        server = _server;
        description = _description;
        dataFolder = _dataFolder;
        configuration = new Configuration(new File(dataFolder, "config.yml"));
    }

    public final CraftServer getServer() {
        return server;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
