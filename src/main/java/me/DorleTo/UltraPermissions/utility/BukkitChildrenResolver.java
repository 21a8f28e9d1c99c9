package me.DorleTo.UltraPermissions.utility;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;

public class BukkitChildrenResolver {

    /**
     * The node itself and the children that the Bukkit permission of that name grants, down every
     * level, e.g. a registered "kit.all" with children "kit.a" and "kit.b", and "kit.a" with child
     * "kit.c", gives "kit.all", "kit.a", "kit.b", "kit.c". Children set to false are not granted
     * and so not listed.
     */
    public String[] getNodeWithChildren(String node) {
        ArrayList<String> nodes = new ArrayList<>();
        nodes.add(node);

        for (int i = 0; i < nodes.size(); i++) {
            Permission permission = Bukkit.getPluginManager().getPermission(nodes.get(i));

            if (permission != null)
                permission.getChildren().forEach((child, granted) -> {
                    if (granted && !nodes.contains(child))
                        nodes.add(child);
                });
        }

        return nodes.toArray(new String[nodes.size()]);
    }
}
