// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.locale.Language;

/**
 * Chat text: its own content (literal text or a translation key), a style, and sibling
 * components appended after it. getString() concatenates the content and the siblings' strings.
 */
public interface Component {
    /** The own content as plain text (a translation key stays as the key). */
    String contents();
    /** The translation key, or null for literal text. */
    String translationKey();
    Style getStyle();
    List<Component> getSiblings();

    /** The text: a translation key is looked up in the selected language. */
    default String getString() {
        StringBuilder b = new StringBuilder(translationKey() == null ? contents() : Language.m_128107_().m_6834_(translationKey()));
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    /** copy: a new mutable component with the same content, style and siblings. */
    default MutableComponent m_6881_() {
        MutableComponent m = new MutableComponent(contents(), translationKey());
        m.m_130948_(getStyle());
        for (Component c : getSiblings()) m.m_7220_(c);
        return m;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }
    /** translatable: shown in the selected language, or as its key when it has no translation. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, key); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent("", null); }
}
