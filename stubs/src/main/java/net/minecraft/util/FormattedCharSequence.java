// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of text ready to draw (one wrapped line): its characters and style. */
public record FormattedCharSequence(String text, Style style) {
}
