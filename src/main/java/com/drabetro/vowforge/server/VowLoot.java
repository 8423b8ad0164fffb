package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.LootTable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Jujutsu mob loot.
 *
 * <p>One listener on every {@link LivingDropsEvent}. A dying mob must carry a jujutsu data flag,
 * must not be a shikigami, owned or summoned unit, and must be killed by a real server player —
 * directly, or through an entity whose OWNER_UUID names that player. The drops are rolled from
 * the tier matching the mob's strength effect.</p>
 *
 * <p>Items are looked up in {@code ForgeRegistries.ITEMS} by id; unresolved ids are counted at
 * load and skipped at drop time. The parsed table is a single swapped {@code volatile}.</p>
 */
public final class VowLoot {

    /**
     * Replaced only as a whole reference, never mutated. Readers always see one complete table.
     */
    private static volatile LootTable TABLE = LootTable.defaults();

    private static void last(String s) {
        LAST = s;
        if (DEBUG) VowForge.LOG.info("Vow Forge loot: {}", s);
    }

    private static final TagKey<EntityType<?>> RANGED_AMMO = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("forge", "ranged_ammo"));
    private static final TagKey<EntityType<?>> TEN_SHADOWS = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("jujutsucraft", "ten_shadows_technique"));

    // ---- counters ----
    /** Mob deaths examined while the feature ran. */
    public static int EVENTS;
    /** Deaths that passed every gate and had a player killer. */
    public static int KILLS_SEEN;
    /** Total items added to drops. */
    public static int DROPS;
    /** The most recent decision, for diagnostics. */
    public static volatile String LAST = "-";
    public static volatile boolean DEBUG = false;

    private VowLoot() {}

    /** The JSON file in the config directory. */
    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("vowforge-loot.json");
    }

    /** The live table (never null). */
    public static LootTable table() {
        return TABLE;
    }

    /**
     * (Re)load the table: write defaults if absent, parse, count unresolved item ids, then swap.
     * An invalid file puts the defaults in place and says so. Returns a status line.
     */
    public static String load() {
        Path f = file();
        try {
            if (!Files.exists(f)) {
                // Writes defaults only when the file is absent. An existing file is never
                // overwritten here.
                Files.writeString(f, LootTable.defaults().toJson());
                TABLE = LootTable.defaults();
                return "wrote default " + f.getFileName();
            }
            LootTable t = LootTable.fromJson(Files.readString(f));
            int bad = 0;
            for (LootTable.Tier tier : t.tiers) {
                for (LootTable.Entry e : tier.drops()) {
                    // Only counts unresolved ids; they stay in the table and are skipped at drop
                    // time. An id that is not a valid ResourceLocation throws instead, and the
                    // whole file falls back to defaults.
                    if (ForgeRegistries.ITEMS.getValue(new ResourceLocation(e.item())) == null) bad++;
                }
            }
            TABLE = t;
            return "loaded " + t.tiers.size() + " tiers from " + f.getFileName()
                    + (bad > 0 ? " (" + bad + " unknown item ids skipped)" : "");
        } catch (Exception e) {
            // Any failure replaces the live table with the defaults, not with the previously
            // loaded table.
            TABLE = LootTable.defaults();
            VowForge.LOG.warn(
                    "Vow Forge: {} is invalid ({}); using the default loot table", f.getFileName(), e.getMessage());
            return "invalid " + f.getFileName() + ": " + e.getMessage() + " (defaults in use)";
        }
    }

    /** Whether the mob passes every gate. */
    public static boolean eligible(LivingEntity e) {
        return whyNot(e) == null;
    }

    /** The first gate {@code e} fails, or {@code null} when eligible. */
    public static String whyNot(LivingEntity e) {
        // Gates run in this order, and the first failure is the reported reason.
        if (e instanceof Player) return "player";
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        if (id == null) return "unregistered";
        String s = id.toString();
        if (!TABLE.namespaceOk(s)) return "namespace";
        if (TABLE.excluded(s)) return "excluded id";
        CompoundTag pd = e.getPersistentData();
        // one of the jujutsu data flags is required
        if (!pd.m_128471_("CursedSpirit") && !pd.m_128471_("CurseUser") && !pd.m_128471_("JujutsuSorcerer"))
            return "no jujutsu flag";
        // shikigami and owned units never drop
        if (pd.m_128471_("Shikigami")) return "shikigami";
        // Any non-empty OWNER_UUID excludes the mob, whatever it names and whether that owner
        // exists.
        if (!pd.m_128461_("OWNER_UUID").isEmpty()) return "owned (OWNER_UUID)";
        // explicit per-entity exclusion
        if (pd.m_128471_("vowforgeNoLoot")) return "vowforgeNoLoot";
        // summoned or contracted units
        if (pd.m_128471_("CSM_DEPLOYED") || !pd.m_128461_("JSLOP_CSM_OWNER").isEmpty()
                || pd.m_128403_("jslop_promotion_contract")) return "Slop summon/contract";
        // Entity-type tag gates come last, after all persistent-data checks.
        if (e.m_6095_().m_204039_(RANGED_AMMO)) return "ranged_ammo";
        if (e.m_6095_().m_204039_(TEN_SHADOWS)) return "ten shadows";
        return null;
    }

    /** A mob's strength-effect amplifier (0 when absent). */
    public static int strength(LivingEntity e) {
        MobEffectInstance i = e.m_21124_(MobEffects.f_19600_);
        // An absent effect and amplifier 0 both give 0, so they select the same tier.
        return i == null ? 0 : i.m_19564_();
    }

    /** The real server player credited for this kill — the attacker itself, or the player named
     *  by the attacker's OWNER_UUID — or null (fake players never count). */
    static ServerPlayer killer(LivingDropsEvent ev) {
        Entity src = ev.getSource().m_7639_();
        if (src instanceof ServerPlayer sp) {
            // Fake players are rejected even when they are the direct attacker.
            return sp instanceof FakePlayer ? null : sp;
        }
        if (src != null && src.m_9236_() instanceof ServerLevel sl) {
            String o = src.getPersistentData().m_128461_("OWNER_UUID");
            // Only one hop is followed, and the owner is looked up in the attacker's own level. A
            // malformed UUID string throws and falls through to null.
            if (!o.isEmpty()) try {
                Entity ow = sl.m_8791_(UUID.fromString(o));
                if (ow instanceof ServerPlayer sp) {
                    return sp instanceof FakePlayer ? null : sp;
                }
            } catch (IllegalArgumentException ignore) { /* malformed tag */ }
        }
        return null;
    }

    /** Gates, then a roll appended to the drop list. Runs at {@link EventPriority#LOW}. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void drops(LivingDropsEvent ev) {
        // The config is read on every event, so toggling it takes effect without a reload.
        if (!VowConfig.mobLoot()) return;
        LivingEntity e = ev.getEntity();
        if (e.m_9236_().f_46443_) return;
        // Counts only events that passed the two checks above.
        EVENTS++;

        String why = whyNot(e);
        if (why != null) {
            last("ineligible " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + ": " + why);
            return;
        }
        ServerPlayer p = killer(ev);
        // the killer must be a real server player
        if (p == null) {
            last("not a player kill " + ev.getSource().m_19385_() + " by " + ev.getSource().m_7639_());
            return;
        }
        // Counted before the tier lookup, so a kill with no matching tier is still counted.
        KILLS_SEEN++;

        LootTable.Tier tier = TABLE.tierFor(strength(e));
        // No tier for this strength means no drops. LAST is left unchanged.
        if (tier == null) return;

        Map<String, Integer> dropped = LootTable.roll(tier, e.m_217043_()::m_188500_);
        for (var d : dropped.entrySet()) {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation(d.getKey()));
            if (it == null || it == Items.f_41852_) continue; // unresolved id / air: skipped
            // whole part always, fractional part as a chance
            double scaled = d.getValue() * VowConfig.lootMult();
            // Whole part always, remainder as a chance. Count 3 at multiplier 1.5 gives 4.5: 4
            // always, plus 50% for a fifth. Count 2 at 0.2 gives 0.4: none, or 1 at 40%.
            int n = (int) Math.floor(scaled) + (e.m_217043_().m_188500_() < scaled - Math.floor(scaled) ? 1 : 0);
            if (n <= 0) continue;
            // One stack per entry. A scaled count above it.m_41459_() is lost, not split into more
            // stacks.
            n = Math.min(n, it.m_41459_());

            // Spawned half a block above the mob's position.
            ItemEntity ie = new ItemEntity(e.m_9236_(), e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(),
                    new ItemStack(it, n));
            ie.m_32060_(); // default pickup delay
            ev.getDrops().add(ie);
            // Counts items after the cap, not the rolled amount.
            DROPS += n;
        }
        // The logged map holds the rolled counts before scaling and capping.
        last("dropped for " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())
                + " (strength " + strength(e) + " -> " + tier.grade() + ") " + dropped);
    }
}
