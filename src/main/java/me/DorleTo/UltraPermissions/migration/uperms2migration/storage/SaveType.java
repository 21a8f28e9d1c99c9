/*
 * Lists the old save scopes LOCAL, GLOBAL and BUNGEE. Each carries a display name, a chat color
 * code and a glass color number. StorageController tags loaded permissions with them, and the
 * migration turns them into server strings.
 */
package me.DorleTo.UltraPermissions.migration.uperms2migration.storage;

public enum SaveType {

    LOCAL("§aLocal§7", "§a", 5), GLOBAL("§bGlobal§7", "§b", 11), BUNGEE("§cBungeecord§7", "§c", 14);

    private String name;
    private String chatColor;
    private int glassColor;

    SaveType(String name, String chatColor , int glassColor) {
        this.name = name;
        this.chatColor = chatColor;
        this.glassColor = glassColor;
    }

    public String getName() {
        return name;
    }

    public String getChatColor() {
        return chatColor;
    }

    public int getGlassColor() {
        return glassColor;
    }
}
