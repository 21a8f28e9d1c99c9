/*
 * Builds an ItemStack by chaining setters, each of which edits the item's meta and returns the
 * same item.
 */
package me.DorleTo.UltraPermissions.tpl.gui;

import java.util.Arrays;

import me.DorleTo.UltraPermissions.tpl.XMaterial;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * An item built step by step: new CustomItem(XMaterial.PAPER).name("..").lore("..", "..").
 */
public class CustomItem extends ItemStack {

    public CustomItem(XMaterial material) {
        // The XMaterial constant is matched to Bukkit's Material by name; Material.valueOf throws
        // IllegalArgumentException when no Material has that name.
        super(Material.valueOf(material.name()));
    }

    public CustomItem name(String name) {
        // The meta is read, changed and then stored back with setItemMeta, which is what applies
        // it to the stack.
        ItemMeta meta = getItemMeta();
        meta.setDisplayName(name);
        setItemMeta(meta);
        return this;
    }

    public CustomItem lore(String... lore) {
        ItemMeta meta = getItemMeta();
        // Arrays.asList keeps the lines in the order given.
        meta.setLore(Arrays.asList(lore));
        setItemMeta(meta);
        return this;
    }

    /**
     * Shows the skin of the named player; only for PLAYER_HEAD items.
     */
    public CustomItem skull(String owner) {
        // The cast throws ClassCastException when the item's meta is not a SkullMeta.
        SkullMeta meta = (SkullMeta) getItemMeta();
        meta.setOwner(owner);
        setItemMeta(meta);
        return this;
    }
}
