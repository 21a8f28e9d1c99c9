/*
 * Loads one YAML permission database file and flattens it into PermissionInfo records, all during
 * construction. Each top-level key is either the author entry or a plugin name. Under a plugin,
 * each child section is a category, and each key inside a category is an encoded permission node
 * with optional "commands" and "description" entries. The getters only return what the constructor
 * built, so the file is read once and never reloaded.
 */
package me.DorleTo.UltraPermissions.permissionDatabase.migration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PermissionDatabaseFile {

    private File file;
    private FileConfiguration cfg;
    private String author, name;

    private ArrayList<PermissionInfo> permissions;

    /**
     * The author stays "Unknown" when the file has no author key. The plugin name stays null when
     * the file has only an author key.
     */
    public PermissionDatabaseFile(File file) {
        this.file = file;
        this.cfg = YamlConfiguration.loadConfiguration(file);

        this.author = "Unknown";

        permissions = new ArrayList<>();

        loadPermissions();
    }

    private void loadPermissions() {

        for (String key : cfg.getKeys(false)) {
            // Any top-level key whose name contains "author" is treated as the author entry, never
            // as a plugin.
            if(key.contains("author")) {
                author = cfg.getString("author");
            }else{
                String pluginName = key;
                // With several plugin keys, name ends up as the one iterated last, and that is
                // what getPluginName returns.
                name = pluginName;
                for(String category : cfg.getConfigurationSection(key).getKeys(false)) {
                    for(String pKey : cfg.getConfigurationSection(key + "." + category).getKeys(false)) {
                        String permission = pKey;

                        // The order matters. For "a_b-c~d", the steps give "a.b-c~d", then
                        // "a.b_c~d", then "a.b_c-d". If hyphens were replaced first, the
                        // underscores they produce would then become dots.
                        permission = permission.replace("_", ".");
                        permission = permission.replace("-", "_");
                        permission = permission.replace("~", "-");

                        ConfigurationSection infoSection = cfg.getConfigurationSection(key + "." + category + "." + pKey);

                        ArrayList<String> commands = new ArrayList<>();
                        String description = "An unknown description";

                        if(infoSection.contains("commands")) {
                            List<String> commandlist = infoSection.getStringList("commands");
                            for (String command : commandlist) {
                                commands.add(command);
                            }
                        }

                        if(infoSection.contains("description")) {
                            description = infoSection.getString("description");
                        }

                        permissions.add(new PermissionInfo(pluginName, permission, description, category, commands));

                    }

                }

            }

        }
    }

    public ArrayList<PermissionInfo> getPermissions() {
        return permissions;
    }

    public String getPluginName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }
}
