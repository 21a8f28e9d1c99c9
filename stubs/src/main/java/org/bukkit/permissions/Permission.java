// Stand-in for the Bukkit server API (not the real server): a named permission with child nodes.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    private final String name;
    private final Map<String, Boolean> children;

    public Permission(String name, Map<String, Boolean> children) {
        this.name = name;
        this.children = children == null ? new LinkedHashMap<>() : new LinkedHashMap<>(children);
    }

    public String getName() { return name; }
    public Map<String, Boolean> getChildren() { return children; }
}
