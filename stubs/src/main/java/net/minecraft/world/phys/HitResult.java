// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.phys;

/** Where a ray stopped. */
public abstract class HitResult {
    protected final Vec3 location;
    protected HitResult(Vec3 location) { this.location = location; }

    /** getType */
    public abstract Type m_6662_();
    /** getLocation */
    public Vec3 m_82450_() { return location; }

    public enum Type { MISS, BLOCK }
}
