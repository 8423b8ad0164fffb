package com.drabetro.vowforge.server;

import com.drabetro.vowforge.client.EffectHud;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Keeps the per-component vow effects, the summary icon and the max-health modifier in step with a
 * player's active vows, and caches each player's vow totals.
 */
public final class VowEffects {
    /* ---------- registration ---------- */

    public static class VowEffect extends MobEffect {
        public VowEffect(MobEffectCategory cat, int color) { super(cat, color); }
        /**
         * An empty list means no curative item, such as milk, removes a vow effect. Only refresh
         * or clearAll take it off.
         */
        @Override public List<ItemStack> getCurativeItems() { return new ArrayList<>(); }

        /** Hooks the client-side effect rendering extensions (client only). */
        @Override public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
            // Runs only on the client, so a dedicated server never loads EffectHud.
            DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> consumer.accept(EffectHud.extensions(this)));
        }
    }

    /** Ticks between periodic effect refreshes. */
    public static final int REFRESH = 10;
    /**
     * -1 is the duration every granted effect uses. refresh checks the infinite flag and
     * re-applies any instance that lost it.
     */
    public static final int DURATION = -1;
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "vowforge");

    /** Map: spec effect_id -> RegistryObject. Populated at class-init. */
    private static final Map<String, RegistryObject<MobEffect>> BY_ID = new LinkedHashMap<>();

    /** Single registration helper: registers + indexes by spec id so every resolver can find it. */
    private static RegistryObject<MobEffect> reg(String id, MobEffectCategory cat, int color,
                                                 UnaryOperator<MobEffect> attrs) {
        RegistryObject<MobEffect> r = EFFECTS.register(id, () -> attrs.apply(new VowEffect(cat, color)));
        // BY_ID keeps Comp.values() order, and refresh walks it in that order. Effects registered
        // directly on EFFECTS, such as the broken_* ones and binding_vows, stay out of BY_ID, so
        // refresh and isComponent ignore them.
        BY_ID.put(id, r);
        return r;
    }

    private static final MobEffectCategory GOOD = MobEffectCategory.BENEFICIAL;
    private static final MobEffectCategory BAD = MobEffectCategory.HARMFUL;

    /** Ids of condition components; their effects are only shown while the condition is met. */
    private static final Set<String> COND_IDS = new HashSet<>();

    static {
        for (Comp c : Comp.values()) {
            // a stable per-effect UUID for the AttributeModifier
            final String sid = c.effectId;
            // The UUID comes from the effect id alone, so it is the same on every restart and
            // stored modifiers still match.
            final String uuid = UUID.nameUUIDFromBytes(("vowforge:" + sid).getBytes()).toString();
            // Conditions are NEUTRAL, restrictions HARMFUL, and everything else BENEFICIAL.
            final MobEffectCategory cat = c.isCondition() ? MobEffectCategory.NEUTRAL
                    : c.restriction ? BAD : GOOD;
            if (c.isCondition()) COND_IDS.add(sid);
            // Each channel is masked to 0x00–0x7F, raised to at least 0x10, then 0x40 is added.
            // That gives 0x50–0xBF per channel, so no channel carries into the next.
            final int color = 0x404040 + (sid.hashCode() & 0x7F7F7F | 0x101010);
            reg(c.effectId, cat, color & 0xFFFFFF, base -> {
                // Paired cases mirror each other with opposite signs on the same attribute.
                // Components without a case get no attribute modifier.
                return switch (c) {
                    case PHYSICAL_PRIME -> base.m_19472_(Attributes.f_22281_, uuid, 3.0, AttributeModifier.Operation.ADDITION);
                    case FLEET -> base.m_19472_(Attributes.f_22279_, uuid, 0.2, AttributeModifier.Operation.MULTIPLY_BASE);
                    case LEADEN_STEP -> base.m_19472_(Attributes.f_22279_, uuid, -0.2, AttributeModifier.Operation.MULTIPLY_BASE);
                    case IRON_SKIN -> base.m_19472_(Attributes.f_22284_, uuid, 1.0, AttributeModifier.Operation.ADDITION);
                    case BRITTLE_GUARD -> base.m_19472_(Attributes.f_22284_, uuid, -1.0, AttributeModifier.Operation.ADDITION);
                    case FLURRY -> base.m_19472_(Attributes.f_22283_, uuid, 0.05, AttributeModifier.Operation.MULTIPLY_BASE);
                    case HEAVY_LIMBS -> base.m_19472_(Attributes.f_22283_, uuid, -0.05, AttributeModifier.Operation.MULTIPLY_BASE);
                    case STEADFAST -> base.m_19472_(Attributes.f_22278_, uuid, 0.05, AttributeModifier.Operation.ADDITION);
                    default -> base;
                };
            });
        }
    }

    /** Effect-id constants used by other services. */
    public static final RegistryObject<MobEffect> CE_LOCK = EFFECTS.register("broken_ce_lock", () -> new VowEffect(BAD, 0x3A2F5A));
    public static final RegistryObject<MobEffect> HOLLOWED = EFFECTS.register("broken_hollowed", () -> new VowEffect(BAD, 0x5A2F3A));
    public static final RegistryObject<MobEffect> SEALED_TECHNIQUE = EFFECTS.register("broken_sealed_technique", () -> new VowEffect(BAD, 0x200810));
    /** One unified summary shown in the player's effect list. */
    public static final RegistryObject<MobEffect> BINDING_VOWS =
            EFFECTS.register("binding_vows", () -> new VowEffect(MobEffectCategory.NEUTRAL, 0xF3AEBC));

    /** True for the single summary effect that represents all active vows on the effect list. */
    public static boolean isSummary(MobEffect e) { return BINDING_VOWS.isPresent() && e == BINDING_VOWS.get(); }

    /** True for any raw per-component vow effect. */
    private static Set<MobEffect> COMPONENTS;
    /**
     * Built lazily on the first call, so it must not run before the registry has filled the
     * RegistryObjects. Identity comparison matches the registered instances exactly.
     */
    public static boolean isComponent(MobEffect e) {
        Set<MobEffect> s = COMPONENTS;
        if (s == null) {
            s = Collections.newSetFromMap(new IdentityHashMap<>());
            for (RegistryObject<MobEffect> r : BY_ID.values()) s.add(RegSafe.get(r));
            COMPONENTS = s;
        }
        return s.contains(e);
    }

    /**
     * Returns null for an id that no Comp declares.
     */
    public static MobEffect get(String effectId) {
        RegistryObject<MobEffect> ro = BY_ID.get(effectId);
        return ro == null ? null : RegSafe.get(ro);
    }

    /* =========================================================================
       Live totals (cached view of the component fold). The cache for a player
       is keyed on a 10-tick bucket combined with the number of active effects,
       and is only reused for the same player instance.
       ========================================================================= */

    /** Snapshot of which component effects are on and at what level. */
    public static Map<String, Integer> levelsOn(LivingEntity e) {
        Map<String, Integer> m = new HashMap<>();
        for (Map.Entry<String, RegistryObject<MobEffect>> en : BY_ID.entrySet()) {
            MobEffectInstance inst = e.m_21124_(en.getValue().get());
            // Stored levels are 1-based (amplifier + 1). A missing effect has no key at all, not a
            // 0.
            if (inst != null) m.put(en.getKey(), inst.m_19564_() + 1);
        }
        return m;
    }

    private static final Map<UUID, Object[]> TOTALS = new HashMap<>();

    /** The player's current vow totals, memoized. Non-players compute fresh each call. */
    public static Totals totals(LivingEntity e) {
        // Non-players and the PERF_LEGACY switch skip the cache. Only a ServerPlayer gets the
        // enhancement flag.
        if (!(e instanceof ServerPlayer sp) || VowData.PERF_LEGACY) {
            // Uncached path.
            return e instanceof ServerPlayer s2
                ? Totals.fromLevels(levelsOn(e), VowEnhance.level(s2) > 0)
                : Totals.fromLevels(levelsOn(e));
        }
        Object[] cache = TOTALS.get(sp.m_20148_());
        // This is (tick/10) << 16 XOR the active-effect count. For example, tick 1234 with 3
        // effects gives 123 << 16 ^ 3 = 8060931. A level change that keeps the count the same
        // within one 10-tick bucket is not seen, which is why refresh calls forgetTotals.
        long sig = ((long) (sp.f_19797_ / 10)) << 16 ^ sp.m_21221_().size();
        // The stored player must be the same object, so a new entity with the same UUID, as after
        // respawn, recomputes.
        if (cache != null && cache[0] == sp && (Long) cache[2] == sig) return (Totals) cache[1];
        Totals t = Totals.fromLevels(levelsOn(sp), VowEnhance.level(sp) > 0);
        TOTALS.put(sp.m_20148_(), new Object[]{sp, t, sig});
        return t;
    }

    /** Drop a player's memoized totals (call after any vow operation). */
    public static void forgetTotals(LivingEntity e) { TOTALS.remove(e.m_20148_()); }

    public static int level(LivingEntity e, String effectId) {
        MobEffectInstance inst = e.m_21124_(get(effectId));
        return inst == null ? 0 : inst.m_19564_() + 1;
    }

    /* =========================================================================
       Sync active component effects from the full active spec list:
       - every granted effect is infinite, ambient and without particles;
         condition effects only show their icon while their conditions are met
       - everything not in target is cleared
    ========================================================================= */

    /** Perf counters: how often refresh ran and how many effects it applied. */
    public static int REFRESH_CALLS = 0;
    public static int APPLY_CALLS = 0;

    public static void refresh(ServerPlayer p) {
        REFRESH_CALLS++;
        List<VowSpec> specs = new ArrayList<>();
        VowSpec enh = null;
        String enhKey = VowEnhance.src(p);
        for (VowData.Active a : VowData.effectiveActives(p)) {
            specs.add(a.spec());
            // An empty enhKey means nothing is enhanced. Otherwise the active vow whose src
            // matches supplies the enhanced spec.
            if (!enhKey.isEmpty() && a.src().equals(enhKey)) enh = a.spec();
        }
        specs.addAll(VowPacts.specs(p)); // patrons are live, power-only specs
        // One ctx shared by the level fold and the condition check below.
        Totals.CondCheck ctx = VowConditions.ctx(p);
        // The enhancement level counts only when the enhanced vow was found among the effective
        // actives.
        Map<String, Integer> target = Totals.levels(specs, ctx, VowData.effGrade(p), enh,
                enh == null ? 0 : VowEnhance.level(p), VowGameRules.stackScale(p), null);
        Set<String> isTrue = new HashSet<>();

        // Each condition id only needs one spec where it is met. Once an id is true, later specs
        // skip the check.
        for (VowSpec s : specs) for (Comp c : s.conditions()) {
            if (!isTrue.contains(c.effectId) && ctx.met(s, c, s.mag(c))) isTrue.add(c.effectId);
        }

        for (Map.Entry<String, RegistryObject<MobEffect>> en : BY_ID.entrySet()) {
            MobEffect e = en.getValue().get();
            MobEffectInstance cur = p.m_21124_(e);
            Integer lvl = target.get(en.getKey());
            // Components with no target level are removed.
            if (lvl == null) {
                if (cur != null) p.m_21195_(e);
                continue;
            }
            // Non-condition effects always show their icon. Condition effects show it only while
            // met.
            boolean show = !COND_IDS.contains(en.getKey()) || isTrue.contains(en.getKey());
            // Re-apply only when the effect is absent or its level, icon visibility or
            // infinite duration no longer match.
            if (cur != null) {
                if (cur.m_19564_() != lvl - 1 || cur.m_19575_() != show
                        || !cur.m_267577_()) {
                    // Removed first so the new instance fully replaces the old one, including a
                    // lower level or a changed icon flag.
                    p.m_21195_(e);
                    cur = null;
                }
            }
            if (cur == null) { APPLY_CALLS++; p.m_7292_(new MobEffectInstance(e, DURATION, lvl - 1, true, false, show)); }
        }
        // One summary icon regardless of how many vows are bound —
        // amplifier = bound vows (capped at 10), so hovering it shows the count.
        int held = specs.size();
        // held counts pact specs too. The amplifier is min(held, 10) - 1, so 14 vows show as level
        // 10 (amplifier 9).
        MobEffectInstance summary = p.m_21124_(BINDING_VOWS.get());
        // No summary icon when no vows are held, or when the vows fold to no component levels.
        if (held == 0 || target.isEmpty()) {
            if (summary != null) p.m_21195_(BINDING_VOWS.get());
        } else {
            if (summary == null || summary.m_19564_() != Math.min(held, 10) - 1) {
                if (summary != null) p.m_21195_(BINDING_VOWS.get());
                APPLY_CALLS++;
                p.m_7292_(new MobEffectInstance(BINDING_VOWS.get(), DURATION, Math.min(held, 10) - 1, true, false, true));
            }
        }
        // Variable max-health bonus/penalty (attribute modifier, not an effect).
        applyMaxHealth(p, Totals.fromLevels(target).healthPct);
        // Clamp current health after the max-health modifier may have lowered the maximum.
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
        // Needed because the totals cache only notices a change in effect count, not a change in
        // level.
        forgetTotals(p); // totals reflect the reconciled effects this refresh wrote
    }

    /** Max health uses one stable modifier UUID, re-applied only when the percentage changes. */
    public static final UUID MAX_HEALTH_ID =
            UUID.nameUUIDFromBytes("vowforge:max_health_total".getBytes());

    public static void applyMaxHealth(Player p, double pct) {
        AttributeInstance ai = p.m_21051_(Attributes.f_22276_);
        if (ai == null) return;
        AttributeModifier existing = ai.m_22111_(MAX_HEALTH_ID);
        double want = pct / 100.0;
        // The tolerance skips a remove-and-re-add when the stored amount differs from the wanted
        // one only by floating-point noise.
        if (existing != null && Math.abs(existing.m_22218_() - want) < 1e-9) return;
        if (existing != null) ai.m_22120_(MAX_HEALTH_ID);
        // pct 25 adds 0.25 × base, so a base of 20 gains 5. pct 0 leaves no modifier at all.
        if (pct != 0) ai.m_22118_(new AttributeModifier(MAX_HEALTH_ID, "Vow Forge max health",
                want, AttributeModifier.Operation.MULTIPLY_BASE));
        if (p.m_21223_() > p.m_21233_()) p.m_21153_(p.m_21233_());
    }

    /** Remove every component effect and the summary. */
    public static void clearAll(Player p) {
        // Removes only BY_ID components and the summary. The broken_* effects are left in place.
        for (RegistryObject<MobEffect> eff : BY_ID.values()) p.m_21195_(eff.get());
        p.m_21195_(BINDING_VOWS.get());
        applyMaxHealth(p, 0); // drop the max-health modifier along with the rest
        forgetTotals(p);
    }
}
