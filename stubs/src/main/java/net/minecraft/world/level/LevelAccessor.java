// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/** What game code reads from and does to a level. */
public interface LevelAccessor {
    /** isClientSide */
    boolean m_5776_();
    /** getServer: null on the client */
    MinecraftServer m_7654_();
    /** getLevelData */
    LevelData m_6106_();
    /** players */
    List<? extends Player> m_6907_();
    /** getEntitiesOfClass: entities of that class whose box meets the area and that pass the filter */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter);
    /** getEntitiesOfClass without a filter */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, e -> true); }
    /** getHeight: the first free y above the surface of that column */
    int m_6924_(Heightmap.Types type, int x, int z);
    /** canSeeSky */
    boolean m_45527_(BlockPos pos);
    /** getBiome */
    Holder<Biome> m_204166_(BlockPos pos);
    /** clip: where a ray first meets a block, or a miss at its end */
    BlockHitResult m_45547_(ClipContext ctx);
}
