// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another (there are no blocks or fluids here to stop it). */
public class ClipContext {
    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to;
    }

    public Vec3 from() { return from; }
    public Vec3 to() { return to; }

    public enum Block { COLLIDER }
    public enum Fluid { NONE }
}
