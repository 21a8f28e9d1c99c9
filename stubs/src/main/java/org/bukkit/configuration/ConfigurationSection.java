// Stand-in for the Bukkit server API (not the real server): a tree of values addressed by '.'-separated paths.
package org.bukkit.configuration;

import java.lang.reflect.Array;
import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected final Object lock; // shared by a whole tree

    public ConfigurationSection() { this.lock = this; }

    protected ConfigurationSection(Object lock) { this.lock = lock; }

    public Set<String> getKeys(boolean deep) {
        synchronized (lock) {
            Set<String> keys = new LinkedHashSet<>();
            collectKeys("", deep, keys);
            return keys;
        }
    }

    private void collectKeys(String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) s.collectKeys(prefix + e.getKey() + ".", true, keys);
        }
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) {
        synchronized (lock) {
            if (path.isEmpty()) return this;
            ConfigurationSection s = this;
            int dot;
            while ((dot = path.indexOf('.')) >= 0) {
                if (!(s.map.get(path.substring(0, dot)) instanceof ConfigurationSection next)) return null;
                s = next;
                path = path.substring(dot + 1);
            }
            return s.map.get(path);
        }
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        // Sections, lists and arrays give def here, whereas Bukkit's getString returns toString of
        // any non-null value.
        return v == null || v instanceof ConfigurationSection || v instanceof Collection || v.getClass().isArray() ? def : String.valueOf(v);
    }

    public int getInt(String path, int def) {
        Object v = get(path);
        if (v instanceof Number n) return n.intValue();
        // Numeric strings are parsed here, whereas Bukkit's getInt gives def for anything that is
        // not a Number.
        if (v instanceof String s) {
            try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
        }
        return def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        if (v instanceof Boolean b) return b;
        // The strings true and false, in any case, are accepted here, whereas Bukkit's getBoolean
        // gives def for anything not a Boolean.
        if (v instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.parseBoolean(s);
        return def;
    }

    public List<String> getStringList(String path) {
        synchronized (lock) {
            Object v = toStored(get(path));
            List<String> out = new ArrayList<>();
            if (v instanceof List<?> list) for (Object o : list) if (o != null) out.add(String.valueOf(o));
            return out;
        }
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public void set(String path, Object value) {
        synchronized (lock) {
            ConfigurationSection s = this;
            int dot;
            while ((dot = path.indexOf('.')) >= 0) {
                String key = path.substring(0, dot);
                Object next = s.map.get(key);
                if (!(next instanceof ConfigurationSection)) {
                    if (value == null) return;
                    next = new ConfigurationSection(lock);
                    s.map.put(key, next);
                }
                s = (ConfigurationSection) next;
                path = path.substring(dot + 1);
            }
            if (value == null) s.map.remove(path);
            else s.map.put(path, toStored(value));
        }
    }

    /** Maps become sections (keys as strings), arrays and other collections become lists. */
    protected Object toStored(Object value) {
        if (value instanceof Map<?, ?> m) {
            ConfigurationSection section = new ConfigurationSection(lock);
            m.forEach((k, v) -> { if (v != null) section.map.put(String.valueOf(k), toStored(v)); });
            return section;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
            return list;
        }
        if (value instanceof Collection<?> c && !(value instanceof List)) return new ArrayList<>(c);
        return value;
    }

    /** Plain nested maps and lists, for writing out. */
    protected Map<String, Object> toPlain() {
        synchronized (lock) {
            Map<String, Object> out = new LinkedHashMap<>();
            map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toPlain() : v));
            return out;
        }
    }
}
