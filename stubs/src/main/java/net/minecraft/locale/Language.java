// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The selected language: translation key to text, as the loaded lang files give it. */
public class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /** getInstance */
    public static Language m_128107_() { return instance; }

    /** inject: the client's language replaces the current one once its lang files are read. */
    public static void m_128114_(Map<String, String> table) { instance = new Language(new HashMap<>(table)); }

    /** getOrDefault: the key itself when there is no translation. */
    public String m_6834_(String key) { return table.getOrDefault(key, key); }
}
