// Stand-in for the Bukkit API: the chat colour codes that the plug-in uses.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    RED('c'), BOLD('l');

    public static final char COLOR_CHAR = '§';

    private final char code;

    ChatColor(char code) { this.code = code; }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", String.valueOf(COLOR_CHAR));
    }

    @Override
    public String toString() { return "" + COLOR_CHAR + code; }
}
