// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.LazyOptional;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Anything in a level: position, motion, id, flags, and Forge's persistent data and capabilities
 * (those that can write themselves are saved with the entity, under "ForgeCaps").
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float xRot, yRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private final float bbWidth, bbHeight;
    protected final RandomSource random = RandomSource.create();

    /** tickCount */
    public int f_19797_;
    /** invulnerableTime: ticks left in which new hits only count by how much they exceed the last one */
    public int f_19802_;
    /** hurtMarked: the motion changed by a hit and is to be sent to the client */
    public boolean f_19864_;

    protected boolean wasTouchingWater;
    private Entity vehicle;
    private boolean sprinting, shiftKeyDown, invisible, invulnerable;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Map<Capability<?>, LazyOptional<?>> capabilities = new LinkedHashMap<>();
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bbWidth = type == null ? 0.6f : type.getWidth();
        this.bbHeight = type == null ? 1.8f : type.getHeight();
        // Forge: other mods attach their capabilities to every new entity.
        AttachCapabilitiesEvent<Entity> attach = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(attach);
        providers.putAll(attach.getCapabilities());
    }

    /* ---- identity ---- */

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /** getId: unique among the entities of this run */
    public int m_19879_() { return id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getStringUUID */
    public String m_20149_() { return uuid.toString(); }
    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    /** damageSources */
    public DamageSources m_269291_() { return level.m_269111_(); }
    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /* ---- position and motion ---- */

    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** getBoundingBox: bbWidth wide, bbHeight tall, standing on the position */
    public AABB m_20191_() {
        double h = bbWidth / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + bbHeight, z + h);
    }
    /** getBbHeight */
    public float m_20206_() { return bbHeight; }
    public float getEyeHeight() { return bbHeight * 0.85f; }
    /** getEyePosition */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, y + getEyeHeight(), z); }

    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /** getViewVector: the unit vector the entity looks along */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }
    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0f); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** distanceTo */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** onGround */
    public boolean m_20096_() {
        // The ground is flat: standing at or below its height is standing on it.
        return level != null && y <= level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
    }
    /** isInWater */
    public boolean m_20069_() { return wasTouchingWater; }
    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }

    /* ---- flags ---- */

    /** isSprinting */
    public boolean m_20142_() { return sprinting; }
    /** setSprinting */
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }
    /** isInvisible */
    public boolean m_20145_() { return invisible; }
    /** setInvisible */
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    /** setSilent: nothing here plays entity sounds, so it is not kept. */
    public void m_20225_(boolean silent) { }
    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }
    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** isOnFire */
    public boolean m_6060_() { return remainingFireTicks > 0; }
    /** setSecondsOnFire: burns for at least that long */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    /** clearFire */
    public void m_20095_() { remainingFireTicks = 0; }

    protected int getPermissionLevel() { return 0; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }

    /** sendSystemMessage: entities without a player behind them ignore messages. */
    public void m_213846_(Component message) {}

    /* ---- life ---- */

    /** isAlive */
    public boolean m_6084_() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    /** discard: leaves the level without dying */
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    /** kill */
    public void m_6074_() { remove(RemovalReason.KILLED); }
    /** Takes the entity out of its level. */
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (invulnerable) return false;
        f_19864_ = true;
        return false;
    }

    /** One game tick. */
    public void tick() { baseTick(); }

    public void baseTick() {
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
    }

    /* ---- Forge: persistent data and capabilities ---- */

    /** Forge: data kept with the entity (saved under "ForgeData"). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Makes a capability available on this entity directly, ahead of the attached providers. */
    public <T> void attachCapability(Capability<T> cap, LazyOptional<T> value) { capabilities.put(cap, value); }

    /** Forge: the capability from a direct attachment, else from the first provider that has it. */
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        LazyOptional<?> value = capabilities.get(cap);
        if (value != null) return (LazyOptional<T>) value;
        for (ICapabilityProvider p : providers.values()) {
            LazyOptional<T> v = p.getCapability(cap, side);
            if (v.isPresent()) return v;
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    /* ---- saving ---- */

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.copy());
        CompoundTag caps = new CompoundTag();
        providers.forEach((key, p) -> { if (p instanceof INBTSerializable<?> ser) caps.m_128365_(key.toString(), ser.serializeNBT()); });
        if (!caps.m_128456_()) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) m_6034_(num(pos, 0), num(pos, 1), num(pos, 2));
        ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) m_20334_(num(motion, 0), num(motion, 1), num(motion, 2));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").copy();
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        providers.forEach((key, p) -> {
            if (p instanceof INBTSerializable<?> ser && caps.get(key.toString()) != null) deserialize(ser, caps.get(key.toString()));
        });
        m_7378_(tag);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Tag> void deserialize(INBTSerializable<T> ser, Tag tag) { ser.deserializeNBT((T) tag); }

    /** addAdditionalSaveData: what a subclass saves of its own. */
    protected void m_7380_(CompoundTag tag) {}

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    private static double num(ListTag list, int i) { return ((DoubleTag) list.get(i)).getAsDouble(); }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + uuid + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
