// Stand-in for the Bukkit host's org.bukkit.util.config.Configuration: a YAML file read and written
// through snakeyaml, its values reached by dotted paths such as backup.enabled.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.reader.UnicodeReader;
import org.yaml.snakeyaml.representer.Representer;

public class Configuration {

    private final File file;
    private final Yaml yaml;
    private Map<String, Object> root = new LinkedHashMap<String, Object>();

    public Configuration(File _file) {
        file = _file;
        DumperOptions options = new DumperOptions();
        options.setIndent(4);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        yaml = new Yaml(new SafeConstructor(), new Representer(), options);
    }

    /**
     * Reads the file; a missing or unreadable file leaves the configuration empty.
     */
    @SuppressWarnings("unchecked")
    public void load() {
        try (InputStream in = new FileInputStream(file)) {
            Object data = yaml.load(new UnicodeReader(in));
            root = (data instanceof Map) ? (Map<String, Object>) data : new LinkedHashMap<String, Object>();
        } catch (IOException | YAMLException ex) {
            root = new LinkedHashMap<String, Object>();
        }
    }

    /**
     * Writes the file, making its folder first.
     */
    public void save() {
        // Bukkit's save returns whether the file was written; this one returns nothing and only
        // logs an IOException.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            yaml.dump(root, out);
        } catch (IOException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not save " + file, ex);
        }
    }

    private Object getProperty(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Sets the value at the dotted path, making the maps on the way as needed.
     */
    @SuppressWarnings("unchecked")
    public void setProperty(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        node.put(keys[keys.length - 1], value);
    }

    public String getString(String path, String def) {
        Object value = getProperty(path);
        return (value == null) ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = getProperty(path);
        return (value instanceof Boolean) ? (Boolean) value : def;
    }

    public List<String> getStringList(String path, List<String> def) {
        Object value = getProperty(path);
        if (!(value instanceof List)) {
            return def;
        }
        List<String> list = new ArrayList<String>();
        for (Object o : (List<?>) value) {
            list.add(String.valueOf(o));
        }
        return list;
    }

    public List<Integer> getIntList(String path, List<Integer> def) {
        Object value = getProperty(path);
        if (!(value instanceof List)) {
            return def;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (Object o : (List<?>) value) {
            if (o instanceof Number) {
                list.add(((Number) o).intValue());
            }
        }
        return list;
    }

    /**
     * Every value that is not itself a map, by its dotted path.
     */
    public Map<String, Object> getAll() {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        collect("", root, all);
        return all;
    }

    private void collect(String prefix, Map<?, ?> node, Map<String, Object> all) {
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String path = prefix + e.getKey();
            if (e.getValue() instanceof Map) {
                collect(path + ".", (Map<?, ?>) e.getValue(), all);
            } else {
                all.put(path, e.getValue());
            }
        }
    }
}
