// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A YAML mapping, read and written by dotted paths such as "arenas.Arena1.time". */
public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) { this.map = map; }

    /**
     * Ignores deep and returns only top-level keys, unlike Bukkit, where deep set to true also
     * lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /**
     * A null value is stored here as a key holding null, unlike Bukkit, which removes the key.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) node.put(keys[i], new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) node.get(keys[i]);
        }
        node.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map m ? new ConfigurationSection(m) : null;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public String getString(String path, String def) { Object v = get(path); return v != null ? v.toString() : def; }
}
