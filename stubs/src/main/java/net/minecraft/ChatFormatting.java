// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft;

/** Chat colours the mod uses, with their format code and RGB. */
public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55);

    private final char code;
    private final int rgb;
    ChatFormatting(char code, int rgb) { this.code = code; this.rgb = rgb; }
    public int rgb() { return rgb; }
    @Override public String toString() { return "\u00a7" + code; }
}
