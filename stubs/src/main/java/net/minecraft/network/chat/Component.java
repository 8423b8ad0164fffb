// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

import java.util.List;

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

    default String getString() {
        StringBuilder b = new StringBuilder(contents());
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
    /** translatable: shown as its key, as the game does for a key it has no translation for. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, key); }
    /** empty */
    static MutableComponent m_237119_() { return new MutableComponent("", null); }
}
