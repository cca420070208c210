// Stand-in for the Bukkit host's org.bukkit.plugin.PluginDescriptionFile: the plugin.yml of a plug-in jar.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final Object commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        try {
            Map<?, ?> map = (Map<?, ?>) new Yaml(new SafeConstructor()).load(stream);
            name = map.get("name").toString();
            main = map.get("main").toString();
            version = String.valueOf(map.get("version"));
            commands = map.get("commands");
        } catch (ClassCastException | NullPointerException | YAMLException ex) {
            throw new InvalidDescriptionException("plugin.yml needs a name and a main class: " + ex);
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The commands section as read: command name to its usage, aliases and other settings.
     */
    public Object getCommands() {
        return commands;
    }

    /**
     * The command that label names, by its name or one of its aliases, as its name and settings,
     * or null.
     */
    public Map.Entry<?, ?> getCommand(String label) {
        if (!(commands instanceof Map)) {
            return null;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) commands).entrySet()) {
            Map<?, ?> settings = e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : Collections.emptyMap();
            Object aliases = settings.get("aliases");
            List<?> names = aliases instanceof List ? (List<?>) aliases : Collections.singletonList(aliases);
            if (label.equalsIgnoreCase(e.getKey().toString()) || names.stream().anyMatch(a -> label.equalsIgnoreCase(String.valueOf(a)))) {
                return e;
            }
        }
        return null;
    }
}
