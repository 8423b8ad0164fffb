// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour (RGB, or null), underline, click and hover events. */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null);

    private final Integer color;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Integer color() { return color; }
    public ClickEvent clickEvent() { return clickEvent; }
    public boolean isEmpty() { return this.equals(f_131099_); }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) { return new Style(f == null ? null : f.rgb(), underlined, clickEvent, hoverEvent); }
    /** withColor(rgb) */
    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF, underlined, clickEvent, hoverEvent); }
    /** withUnderlined */
    public Style m_131162_(Boolean u) { return new Style(color, u, clickEvent, hoverEvent); }
    /** withClickEvent */
    public Style m_131142_(ClickEvent e) { return new Style(color, underlined, e, hoverEvent); }
    /** withHoverEvent */
    public Style m_131144_(HoverEvent e) { return new Style(color, underlined, clickEvent, e); }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }
    @Override public int hashCode() { return Objects.hash(color, underlined, clickEvent, hoverEvent); }
    @Override public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", underlined=" + underlined
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
