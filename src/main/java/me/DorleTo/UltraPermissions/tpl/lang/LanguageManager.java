/*
 * Loads phrases from .lang YAML files in the plugin's Languages folder and substitutes them into
 * text. The constructor writes the bundled language resources into that folder, reads every
 * matching file there into Language objects grouped by name, and uses English, or else the first
 * loaded language, as both fallback and current. Replacers read fallback and current on each call,
 * so setCurrentLanguage also affects replacers handed out earlier.
 */
package me.DorleTo.UltraPermissions.tpl.lang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.DorleTo.UltraPermissions.tpl.TechClass;
import me.DorleTo.UltraPermissions.tpl.TextReplacer;
import me.DorleTo.UltraPermissions.tpl.utils.ClasspathUtil;

import org.apache.commons.io.FileUtils;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class LanguageManager {

    private Language[] languages;
    private Language fallback;
    private Language current;

    public LanguageManager(TechClass tc) {
        File langFolder = new File(tc.getPluginDirectory().getAbsolutePath() + "/Languages");
        langFolder.mkdir();

        copyLocalLangfiles(tc.getPlugin(), langFolder);
        languages = loadLanguageFiles(langFolder);

        fallback = getLanguage("English");

        // The name lookup ignores case. The array is built from a HashMap, so which language sits
        // at index 0 has no fixed order.
        if (fallback == null)
            fallback = languages[0];

        current = fallback;
    }

    public boolean isDisabled() {
        return current == null;
    }

    public TextReplacer getTextReplacer() {
        return new TextReplacer() {
            public String replace(String s) {
                HashMap<String, String> phrases = new HashMap<>();
                phrases.putAll(fallback.getPhrases());

                // Current-language phrases overwrite fallback phrases with the same key, so keys
                // missing from the current language still resolve to fallback text.
                if (fallback != current)
                    phrases.putAll(current.getPhrases());

                // Each key is matched as %key%; with {Welcome=Hi}, "%Welcome% back" becomes "Hi
                // back", and unknown placeholders stay as they are.
                for (Map.Entry<String, String> p : phrases.entrySet())
                    s = s.replace("%" + p.getKey() + "%", p.getValue());

                return s;
            }
        };
    }

    public void setCurrentLanguage(Language language) {
        this.current = language;
    }

    public Language getFallback() {
        return fallback;
    }

    public Language[] getLanguages() {
        return languages;
    }

    public Language getLanguage(String name) {
        return Arrays.stream(languages).filter(l -> l.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private void copyLocalLangfiles(JavaPlugin plugin, File langFolder) {
        Arrays.stream(ClasspathUtil.getResourceFileNames()).filter(s -> s.startsWith("Languages/") && s.endsWith(".lang")).map(s -> s.replace("Languages/", "")).forEach(langFile -> {
            // Passing true to saveResource overwrites the file on every start, so edits to bundled
            // names are lost. Copies under other names survive and are still loaded.
            plugin.saveResource("Languages/" + langFile, true);
            File file = new File(langFolder.getAbsolutePath() + "/" + langFile);

            try {
                List<String> lines = FileUtils.readLines(file);
                lines.add(0, "# This file will be reset on every restart. Create a copy if you want to modify it");

                FileUtils.writeLines(file, lines);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private Language[] loadLanguageFiles(File langFolder) {
        HashMap<String, ArrayList<File>> langFiles = new HashMap<>();

        for (File file : langFolder.listFiles()) {
            if (file.getName().contains("_") && file.getName().endsWith(".lang")) {
                // The name is the second underscore-separated part without .lang, so
                // messages_German.lang gives German; several files may share one name.
                String lang = file.getName().split("_")[1].replace(".lang", "");
                ArrayList<File> filesForLang = langFiles.containsKey(lang) ? langFiles.get(lang) : new ArrayList<>();

                filesForLang.add(file);

                langFiles.put(lang, filesForLang);
            }
        }

        return langFiles.entrySet().stream().map(e -> {
            String langName = e.getKey();

            HashMap<String, String> phrases = new HashMap<>();

            for (File file : e.getValue()) {
                FileConfiguration temp = YamlConfiguration.loadConfiguration(file);
                // getKeys(true) yields nested keys as dotted paths. All files of one language
                // merge into one map, and a key present in several files keeps the value read
                // last.
                for (String key : temp.getKeys(true))
                    phrases.put(key, temp.getString(key));
            }

            return new Language(langName, phrases);
        }).toArray(Language[]::new);
    }
}
