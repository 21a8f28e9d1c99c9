/*
 * Builds a message by looking up the translation's current phrase through its manager and then
 * filling placeholders from a variable list. An overload wraps the filled text into lines. Calling
 * vars() returns the same object, so it can be chained before translate or toString.
 */
package me.DorleTo.UltraPermissions.tpl.translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translate {

    private Translation translation;
    private List<String> vars;

    public Translate(Translation translation){
        this.translation = translation;
        this.vars = new ArrayList<>();
    }

    /**
     * Variables starting with § each replace the next literal ** in turn. Other variables fill %1,
     * %2… by their position among the non-§ ones, so vars("a","§c","b") puts a in %1 and b in %2.
     */
    public String translate(){
        String translation = this.translation.getTranslationManager().getTranslation(this.translation.getStaticTemplateName(), this.translation.getCurrentPhrase());

        int i = 1;
        for(String var : vars) {
            if (var.startsWith("§")) {
                translation = translation.replaceFirst(Pattern.quote("**"), Matcher.quoteReplacement(var));
            } else {
                translation = translation.replace("%" + i, var);
                i++;
            }
        }

        return translation;
    }

    /**
     * Breaks at the first space reached once at least charactersPerLine characters have been
     * written since the last break. That space is dropped and the new line starts with
     * lineSeparator. Example with 2: "ab cd ef" gives ["ab","cd","ef"].
     */
    public String[] translate(int charactersPerLine, String lineSeparator){
        StringBuilder newTranslation = new StringBuilder(lineSeparator);
        int charIterator = 0;

        for(char c : translate().toCharArray()){

            if (charIterator >= charactersPerLine && c == ' ') {
                newTranslation.append("\n" + lineSeparator);
                charIterator = 0;
            } else {
                newTranslation.append(c);
            }

            charIterator++;
        }

        // Newlines already in the translated text also split lines here, and those lines get no
        // lineSeparator prefix.
        return newTranslation.toString().split("[\n]");
    }

    public String[] translate(int charactersPerLine){
        return translate(charactersPerLine, "");
    }

    /**
     * Replaces the variable list rather than adding to it, so calling with no arguments clears it.
     */
    public Translate vars(String... text){
        this.vars = Arrays.asList(text);
        return this;
    }

    @Override
    public String toString(){
        return this.translate();
    }

}
