// Stand-in for the Bukkit server API (not the real server): a configuration read from and written as YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            Object root = yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (root instanceof Map<?, ?> m) {
                synchronized (config.lock) {
                    m.forEach((k, v) -> { if (v != null) config.map.put(String.valueOf(k), config.toStored(v)); });
                }
            } else if (root != null) {
                throw new IllegalArgumentException("the top level is not a map");
            }
        } catch (Exception e) {
            // Load errors are printed to standard output here, not to the server logger as in
            // Bukkit; a missing file gives an empty configuration in both.
            System.out.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override public String saveToString() {
        Map<String, Object> plain = toPlain();
        return plain.isEmpty() ? "" : yaml().dump(plain);
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }
}
