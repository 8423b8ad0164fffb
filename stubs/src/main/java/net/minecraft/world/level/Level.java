// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A level (dimension): its entities, its level data (clock, weather, spawn, game rules), its
 * dimension key and which side it lives on. The ground is flat: solid below {@link #groundHeight},
 * air above, one biome everywhere. ServerLevel and ClientLevel build on it.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("the_end"));

    /** isClientSide */
    public final boolean f_46443_;
    protected final LevelData levelData;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    /** The first free y: blocks below it are solid ground. */
    protected int groundHeight = 64;
    protected Holder<Biome> biome = new Holder.Reference<>(new Biome(0.8f, true));
    private final DamageSources damageSources = new DamageSources();

    protected Level(LevelData levelData, ResourceKey<Level> dimension, boolean isClientSide) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /* ---- side, dimension, server ---- */
    @Override public boolean m_5776_() { return f_46443_; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public MinecraftServer m_7654_() { return null; }
    @Override public LevelData m_6106_() { return levelData; }
    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }
    /** getGameRules */
    public GameRules m_46469_() { return levelData.getGameRules(); }

    /* ---- clock and weather ---- */
    /** getGameTime */
    public long m_46467_() { return levelData.getGameTime(); }
    /** getDayTime */
    public long m_46468_() { return levelData.getDayTime(); }
    /** getMoonPhase: 0 (full) to 7, one step per day */
    public int m_46941_() { return (int) Math.floorMod(m_46468_() / 24000L, 8L); }
    /** isRaining */
    public boolean m_46471_() { return levelData.isRaining(); }
    /** isThundering */
    public boolean m_46470_() { return levelData.isThundering(); }
    /** isRainingAt: raining, open to the sky, and a biome where it rains (not snows) */
    public boolean m_46758_(BlockPos pos) {
        Biome b = m_204166_(pos).m_203334_();
        return m_46471_() && m_45527_(pos) && b.m_264473_() && !b.m_198904_(pos);
    }
    /** One tick of the clock: game time and day time each advance by one. */
    public void advanceTime() {
        if (levelData instanceof ServerLevelData d) {
            d.m_6253_(d.getGameTime() + 1);
            d.setDayTime(d.getDayTime() + 1);
        }
    }
    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return levelData.getSpawnPos(); }

    /* ---- entities ---- */
    /** addFreshEntity */
    public boolean m_7967_(Entity e) {
        if (entities.contains(e)) return false;
        entities.add(e);
        return true;
    }
    public void removeEntity(Entity e) { entities.remove(e); }
    /** A snapshot of every entity in the level, safe to iterate while entities come and go. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }

    @Override public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (!type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.m_20191_().intersects(area) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /* ---- flat ground ---- */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return groundHeight; }
    @Override public boolean m_45527_(BlockPos pos) { return pos.getY() >= groundHeight; }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return biome; }
    @Override public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.from(), b = ctx.to();
        double g = groundHeight;
        if (a.f_82480_ >= g && b.f_82480_ < g) {
            double t = (a.f_82480_ - g) / (a.f_82480_ - b.f_82480_);
            Vec3 hit = a.m_82549_(b.m_82546_(a).m_82490_(t));
            return new BlockHitResult(hit, false);
        }
        if (a.f_82480_ < g) return new BlockHitResult(a, false);
        return new BlockHitResult(b, true);
    }

    /** playSound: a level plays no sound itself; ServerLevel and ClientLevel make it heard. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
