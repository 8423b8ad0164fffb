// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

/** Shared components. */
public final class CommonComponents {
    private CommonComponents() {}
    /** a single space */
    public static final Component f_263701_ = Component.m_237113_(" ");
}
