// Stand-in for the Bukkit server API (not the real server): the meta of a player head.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    private String owner;

    public String getOwner() { return owner; }

    public boolean setOwner(String name) {
        owner = name;
        return true;
    }

    @Override public SkullMeta clone() { return (SkullMeta) super.clone(); }
}
