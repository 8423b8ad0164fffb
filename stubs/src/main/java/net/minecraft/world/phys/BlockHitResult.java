// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray hit on a block, or a miss. */
public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    public BlockPos blockPos() { return pos; }
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
