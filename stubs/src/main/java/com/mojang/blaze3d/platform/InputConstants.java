// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package com.mojang.blaze3d.platform;

/** Input kinds and keys, as key mappings name them. */
public final class InputConstants {
    private InputConstants() {}

    /** The key of an unbound mapping. */
    public static final Key f_84822_ = new Key(-1);

    public enum Type { KEYSYM }

    /** One key: its code (-1 = none). */
    public static final class Key {
        private final int value;

        public Key(int value) { this.value = value; }

        /** The key code. */
        public int m_84873_() { return value; }
    }
}
