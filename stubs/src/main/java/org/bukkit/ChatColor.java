// Stand-in for the Bukkit server API (not the real server): chat colour and format codes.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final String text;

    ChatColor(char code) { this.text = "\u00a7" + code; }

    @Override public String toString() { return text; }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fA-Fk-oK-OrRxX]", "");
    }
}
