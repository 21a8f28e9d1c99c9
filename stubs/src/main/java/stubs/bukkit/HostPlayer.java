// Stand-in for the Bukkit server (not the real server): the console host's player, printing what it is sent.
package stubs.bukkit;

import java.io.*;
import java.util.*;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

public class HostPlayer implements Player {
    private final BukkitHost host;
    private final String name;
    private final UUID uuid;
    private volatile World world;
    private volatile Inventory screen;
    volatile boolean gone; // kicked or left
    // The plugin swaps this field by reflection: keep its name and type.
    private PermissibleBase perm = new PermissibleBase(this);

    HostPlayer(BukkitHost host, String name, UUID uuid, World world) {
        this.host = host;
        this.name = name;
        this.uuid = uuid;
        this.world = world;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public World getWorld() { return world; }
    void setWorld(World w) { world = w; }

    /** Host-only: the screen the player is looking at, or null. */
    public Inventory getOpenScreen() { return screen; }

    /**
     * Always false in this stub, whereas a Bukkit player reports whether it is a server operator.
     */
    @Override public boolean isOp() { return false; }
    @Override public boolean hasPermission(String permission) { return perm.hasPermission(permission); }
    @Override public boolean hasPermission(Permission permission) { return perm.hasPermission(permission); }

    @Override public void kickPlayer(String message) {
        BukkitHost.print(name + " was kicked: " + message);
        host.removePlayer(this);
    }

    @Override public void sendMessage(String message) { BukkitHost.print(name + " <- message: " + message); }

    /**
     * The fade-in, stay and fade-out times are ignored and only the text is printed, where Bukkit
     * shows the title on the client for those ticks.
     */
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        BukkitHost.print(name + " <- title: " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!host.getMessenger().isOutgoingChannelRegistered(source, channel))
            throw new IllegalArgumentException(source.getName() + " has not registered the outgoing plugin channel " + channel);
        BukkitHost.print(name + " -> plugin message on " + channel + ": " + decode(message));
    }

    /** The writeUTF strings the bytes consist of (joined by " | "), else hex. */
    static String decode(byte[] bytes) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            StringBuilder text = new StringBuilder();
            while (in.available() > 0) {
                String part = in.readUTF();
                if (part.chars().anyMatch(c -> c < 0x20 && c != '\n' && c != '\t')) throw new IOException("not text");
                text.append(text.length() > 0 ? " | " : "").append(part);
            }
            if (bytes.length > 0) return text.toString();
        } catch (IOException e) {
            // not a sequence of writeUTF strings
        }
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * No InventoryOpenEvent is fired here, so a listener cannot cancel the opening, unlike Bukkit,
     * which fires it before showing the screen.
     */
    @Override public void openInventory(Inventory inventory) {
        closeScreen(false);
        screen = inventory;
        printScreen(inventory);
    }

    /** Prints the screen as it is now. */
    void printScreen(Inventory inventory) {
        BukkitHost.print(name + " <- screen \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String label = meta.getDisplayName() == null ? "" : meta.getDisplayName();
            StringBuilder line = new StringBuilder("  slot " + i + ": " + item.getType() + " \"" + label + "\"");
            List<String> lore = meta.getLore();
            if (lore != null && !lore.isEmpty()) line.append(" lore: ").append(String.join(" / ", lore));
            if (meta instanceof SkullMeta skull && skull.getOwner() != null) line.append(" skull: ").append(skull.getOwner());
            BukkitHost.print(line.toString());
        }
    }

    @Override public void closeInventory() { closeScreen(true); }

    /** Fires InventoryCloseEvent if a screen is open; prints only when asked. */
    void closeScreen(boolean print) {
        Inventory open = screen;
        if (open == null) return;
        screen = null;
        host.getPluginManager().callEvent(new InventoryCloseEvent(this, open));
        if (print) BukkitHost.print(name + " <- screen closed");
    }
}
