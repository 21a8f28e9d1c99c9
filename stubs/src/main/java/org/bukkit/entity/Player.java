// Stand-in for the Bukkit server API (not the real server): an online player.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.permissions.Permissible;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, Permissible {
    World getWorld();
    void kickPlayer(String message);
    void sendMessage(String message);
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
}
