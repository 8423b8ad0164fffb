// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft;

import java.util.function.Supplier;

/** Small shared helpers. */
public final class Util {
    private Util() {}
    /** make: the supplier's value. */
    public static <T> T m_137537_(Supplier<T> s) { return s.get(); }
}
