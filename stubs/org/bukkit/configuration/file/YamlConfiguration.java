// Stand-in for the Bukkit API (not the real one): only what the plugin and the stand-in server use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) { super(map); }

    /** Empty when the file is missing. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> map = null;
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                map = new Yaml().load(in);
            } catch (IOException e) {
                // A read error throws here; Bukkit logs it and returns an empty configuration.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return new YamlConfiguration(map != null ? map : new LinkedHashMap<>());
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, out);
        }
    }
}
