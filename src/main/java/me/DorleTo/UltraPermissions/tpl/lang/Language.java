/*
 * Pairs a language name with its key-to-text phrase map, keeping the passed map itself, so later
 * changes to that map show through getPhrases.
 */
package me.DorleTo.UltraPermissions.tpl.lang;

import java.util.HashMap;

public class Language {

    private String name;
    private HashMap<String, String> phrases;

    public Language(String name, HashMap<String, String> phrases) {
        this.name = name;
        this.phrases = phrases;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, String> getPhrases() {
        return phrases;
    }

}
