// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed; each change returns this. */
public class MutableComponent implements Component {
    private final String contents;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(String contents, String translationKey) {
        this.contents = contents == null ? "" : contents;
        this.key = translationKey;
    }

    @Override public String contents() { return contents; }
    @Override public String translationKey() { return key; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    /** append */
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    /** setStyle */
    public MutableComponent m_130948_(Style s) { style = s == null ? Style.f_131099_ : s; return this; }
    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> f) { return m_130948_(f.apply(style)); }
    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) { return m_130948_(style.m_131140_(f)); }

    @Override public String toString() {
        return (key != null ? "translation{key='" + key + "'}" : "literal{" + contents + "}")
                + (style.isEmpty() ? "" : "[" + style + "]") + (siblings.isEmpty() ? "" : siblings.toString());
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && java.util.Objects.equals(m.key, key)
                && m.style.equals(style) && m.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(contents, key, style, siblings); }
}
