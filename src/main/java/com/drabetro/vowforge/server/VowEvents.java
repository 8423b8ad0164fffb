/*
 * Connects the vow system to Forge server events. Login and respawn run a full reset: one-shot
 * notices, a premade refresh, a reconcile, removal of the legacy health modifier, an effect
 * rebuild and a client sync. Dimension changes, gamerule changes and creative flips run a lighter
 * invalidate, refresh and sync. A per-player END-phase tick drives the periodic work: condition
 * tracking every tick, settings, unlock grants and suspension checks once a second, and
 * cursed-energy adjustment every tick against a per-player baseline kept in PREV_CE. Damage, heal,
 * jump, attack and effect handlers apply the totals from VowEffects, and their event priorities
 * order the pact checks and condition tracking around the modifiers.
 */
package com.drabetro.vowforge.server;

import com.drabetro.vowforge.VowConfig;
import com.drabetro.vowforge.VowForge;
import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.Unlocks;
import com.drabetro.vowforge.net.Net;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server event glue: vow reset on login/respawn/dimension change, periodic
 * vow upkeep, cursed-energy adjustment, damage/heal modifiers and effect
 * denial.
 */
public final class VowEvents {

    // CE-cap bookkeeping: detect casts from the drop between samples.
    static final Map<UUID, Double> PREV_CE = new HashMap<>();
    /**
     * Game time of the last denial warning for each player; warn uses it to send at most one
     * message every 40 ticks.
     */
    private static final Map<UUID, Long> LAST_MSG = new HashMap<>();
    /**
     * Stores an Optional so that a missing effect is cached as empty; ConcurrentHashMap cannot
     * hold null, and a null from computeIfAbsent would send every later call back to the registry.
     */
    private static final Map<String, Optional<MobEffect>> JJC = new ConcurrentHashMap<>();

    // Id of a legacy permanent MAX_HEALTH modifier; it is purged from old
    // saves on reset.
    private static final UUID LEGACY_HEALTH_ID =
            UUID.fromString("6b1c3c55-6f0e-4b8e-9a59-5a1f0e7d0a01");

    // Last-seen gamerule signature per player — lets our reconcile run only
    // when an admin /gamerule actually changed something (see ruleSync).
    private static final Map<UUID, Integer> RULE_SIG = new HashMap<>();
    /** Times a live /gamerule change triggered an immediate reconcile (test-visible). */
    public static int RULE_SYNCS = 0;

    // Cached resource locations for unlock targets.
    private static final Map<String, ResourceLocation> RL = new ConcurrentHashMap<>();

    /** Stuns shortened by Stun Ward. */
    public static int STUN_WARDED;
    /** Stuns shrugged off entirely by Stun Ward. */
    public static int STUN_SHRUGGED;

    /**
     * Package prefix that started joins to procedure class names when it checks for hooks.
     */
    private static final String P = "net.mcreator.jujutsucraft.procedures.";

    /** Namespaced effect id → effect, cached; null if JJC is absent (graceful). */
    static MobEffect jjc(final String id) {
        // With the legacy performance flag set, each lookup goes straight to the registry and
        // skips the cache.
        if (VowData.PERF_LEGACY) {
            return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", id));
        }
        // A missing effect is cached as empty and unwrapped to null, so every caller must
        // null-check the result.
        return JJC.computeIfAbsent(id, k -> Optional
                .ofNullable(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jujutsucraft", k))))
                .orElse(null);
    }

    /**
     * Returns false when the effect is not registered; otherwise tests whether the player
     * currently has it.
     */
    private static boolean has(final Player p, final String id) {
        final MobEffect e = jjc(id);
        return e != null && p.m_21023_(e);
    }

    // ------------------------------------------------------- reset points

    private static void reset(final ServerPlayer sp) {
        // A one-shot notice stored in the vow data is shown once and then removed, so it does not
        // repeat on the next login or respawn.
        final String notice = VowData.root(sp).m_128461_("migrationNotice");
        if (!notice.isEmpty()) {
            sp.m_213846_(Component
                    .m_237113_("[Vow Forge] " + notice)
                    .m_130940_(ChatFormatting.GOLD));
            VowData.root(sp).m_128473_("migrationNotice");
        }
        // The returned names are used only for the chat line below; an empty list sends nothing.
        final List<String> rebalanced = VowData.refreshPremades(sp);
        if (!rebalanced.isEmpty()) {
            sp.m_213846_(Component
                    .m_237113_("[Vow Forge] Rebalanced in " + VowForge.version() + ": "
                            + String.join(", ", rebalanced)
                            + " (your active vow now uses the new values).")
                    .m_130940_(ChatFormatting.GRAY));
        }
        // The steps run in a fixed order: invalidate, reconcile, clear the baseline, strip the
        // modifier, clear and rebuild the effects, then sync. The sync is last, so the client
        // receives the final state.
        VowData.invalidate(sp);
        VowData.reconcile(sp, true);
        // With no baseline, cursedEnergy has no previous sample on its next pass and cannot read a
        // drop as a cast straight after a reset.
        PREV_CE.remove(sp.m_20148_());
        final AttributeInstance health = sp.m_21051_(Attributes.f_22276_);
        // The modifier is removed only when it is present; players who never had it are left
        // untouched.
        if (health != null && health.m_22111_(LEGACY_HEALTH_ID) != null) {
            health.m_22120_(LEGACY_HEALTH_ID); // strip the legacy health modifier
        }
        VowEffects.clearAll(sp);
        VowEffects.refresh(sp);
        Net.sync(sp);
    }

    /**
     * Catch admin /gamerule changes: a changed signature runs the same
     * invalidate+refresh+sync right away. Steady state costs one int compare
     * per call.
     */
    static void ruleSync(final ServerPlayer p) {
        final int sig = VowGameRules.clientSig(p);
        // put returns the previous signature. A player's first call only records the value, so a
        // login is not counted as a change.
        final Integer old = RULE_SIG.put(p.m_20148_(), sig);
        // old is unboxed for the compare. Example: 17 is stored and an admin change produces 23,
        // so RULE_SYNCS goes up by one and the player is re-synced; the next call sees 23 again
        // and does nothing.
        if (old != null && old != sig) {
            RULE_SYNCS++;
            VowData.invalidate(p);
            VowEffects.refresh(p);
            Net.sync(p);
        }
    }

    @SubscribeEvent
    public static void login(final PlayerEvent.PlayerLoggedInEvent e) {
        // Only server players are reset; the pattern match skips every other player type.
        if (e.getEntity() instanceof ServerPlayer sp) reset(sp);
    }

    @SubscribeEvent
    public static void respawn(final PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            reset(sp);
            // VowRules is told about the respawn only after the full reset has finished.
            VowRules.respawned(sp);
        }
    }

    @SubscribeEvent
    public static void dim(final PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Unlike reset, a dimension change neither reconciles nor clears effects; it only
            // drops the cache, rebuilds effects and re-syncs.
            VowData.invalidate(sp);
            VowEffects.refresh(sp);
            Net.sync(sp);
        }
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent e) {
        // Clears the CE baseline and the per-player state held by the data, condition,
        // effect-totals, limit and rule modules.
        VowData.invalidate(e.getEntity());
        PREV_CE.remove(e.getEntity().m_20148_());
        VowConditions.forget(e.getEntity());
        VowEffects.forgetTotals(e.getEntity());
        VowLimits.forget(e.getEntity().m_20148_());
        VowRules.forget(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void commands(final RegisterCommandsEvent e) {
        // Adds the vow commands to the dispatcher each time commands are registered.
        VowCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public static void started(final ServerStartedEvent e) {
        // Each flag reports whether the named host class declares a method containing the marker,
        // so the log shows which hooks are in place at start-up.
        VowForge.LOG.info("Vow Forge {}: pact combat-XP hooks: JJC kills={}, Slop aberrations={}, Slop CSM absorbs={}",
                VowForge.version(),
                hooked("net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure", "vowforge$killLine")
                        && hooked("net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure", "vowforge$observeFame"),
                hooked("com.stovetoptoad.jujutsuslop.progression.VanillaHostileExperience", "vowforge$aberration"),
                hooked("com.stovetoptoad.jujutsuslop.csm.CsmCaptureRewards", "vowforge$absorb"));
        // Report which limit-break hooks are installed.
        VowForge.LOG.info("Vow Forge {}: limit-break hooks: Granite Blast={}/{}, Granite size={}, "
                + "Piercing Blood={} (width {}), Hollow Purple={}, Hairpin={}",
                VowForge.version(),
                hooked(P + "GraniteBlastProcedure", "vowforge$chargeHead"),
                hooked(P + "GraniteBlast2Procedure", "vowforge$chargeHead"),
                hooked(P + "CannonHitProcedure", "vowforge$cannonRange"),
                hooked(P + "PiercingBloodProcedure", "vowforge$chargeHead"),
                hooked(P + "PiercingBloodProcedure", "vowforge$bloodRange"),
                hooked(P + "HollowPurpleProcedure", "vowforge$chargeHead"),
                hooked(P + "HairpinProcedure", "vowforge$hairpin"));
        // Black Flash state is reset at every server start, before its hooks are reported.
        VowBlackFlash.reset();
        VowForge.LOG.info("Vow Forge {}: Black Flash hooks: rolls={}, multiplier={}; mob loot: {} ({})",
                VowForge.version(),
                hooked(P + "RangeAttackProcedure", "vowforge$bfRolls"),
                hooked(P + "RangeAttackProcedure", "vowforge$bfMult"),
                VowConfig.mobLoot() ? "on" : "off",
                VowLoot.load());
    }

    /** Feature flag: does a host proc carry a Vow Forge hook? */
    public static boolean hooked(final String procClass, final String methodPart) {
        // Any failure while loading the class, including a LinkageError, is caught and reported as
        // false so that start-up continues.
        try {
            for (final Method method
                    : Class.forName(procClass).getDeclaredMethods()) {
                // A substring match, so any declared method whose name contains the marker counts.
                if (method.getName().contains(methodPart)) return true;
            }
        } catch (final Throwable ignored) {
            return false;
        }
        return false;
    }

    // --------------------------------------------------- periodic work

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent e) {
        // Work runs once per tick, in the END phase, and only for living server players.
        if (e.phase != TickEvent.Phase.END
                || !(e.player instanceof ServerPlayer p) || !p.m_6084_()) return;

        // Latch creative-mode flips and re-sync.
        creativeSwitch(p);

        // Vow-condition state (position/ground/zone).
        VowConditions.tick(p);

        // Live-ops cadence (1/s): setting changes take effect and re-sync
        // while the player is connected.
        if (p.f_19797_ % 20 == 0) {
            // This block runs when the tick counter is a multiple of 20. ruleSync comes first, so
            // a gamerule change is applied before reconcile and the gates below run.
            ruleSync(p);                           // /gamerule change → instant re-sync
            VowData.reconcile(p, true); // defaults/requirements react to config edits
            prerequisites(p);           // advancements/inventory → sub-vow grants
            suspension(p);              // prerequisite/grade gates
            VowPacts.second(p);
            VowEnhance.second(p);
        }
        // Effects are rebuilt on their own cadence, set by VowEffects.REFRESH, which is separate
        // from the once-a-second block.
        if (p.f_19797_ % VowEffects.REFRESH == 0) VowEffects.refresh(p);

        // Totals are read once here and shared by the rules, the CE step and the heals below.
        final Totals t = VowEffects.totals(p);
        final boolean second = p.f_19797_ % 20 == 0;
        // Five-tick rules run before the per-second ones, using the same totals.
        if (p.f_19797_ % 5 == 0) VowRules.fiveTicks(p, t);
        if (second) {
            VowRules.second(p, t);
            VowLimits.second(p);
            ShadowSovereign.second(p);
            SpiritSovereign.second(p);
            if (!p.m_6084_()) return; // the per-second rules may have killed the player
        }
        // Runs every tick so that each CE drop is seen on the next sample; second limits regen to
        // once a second.
        cursedEnergy(p, t, second);

        // Reverse cursed technique healing is applied once a second, and only while that host
        // effect is active.
        if (second && t.rctHeal > 0 && has(p, "reverse_cursed_technique")) {
            p.m_5634_((float) t.rctHeal);
        }
        // Second Wind heals its magnitude every 80 ticks, and only while the player is below full
        // health.
        if (p.f_19797_ % 80 == 0 && t.mag(Comp.SECOND_WIND) > 0
                && p.m_21223_() < p.m_21233_()) {
            p.m_5634_(t.mag(Comp.SECOND_WIND));
        }
    }

    /**
     * Grants unlocks whose prerequisite is met: a completed advancement or an
     * item in the inventory. Kill-gated unlocks are granted at the kill
     * directly (see death), not here.
     */
    static void prerequisites(final ServerPlayer p) {
        // Unlocks are not granted while creative.
        if (VowData.creative(p)) return;
        // Unlocks already held are skipped, and so are kill unlocks, which death grants.
        final Set<String> have = VowData.unlocks(p);
        for (final Unlocks.Unlock u : Unlocks.ALL.values()) {
            if (have.contains(u.id())) continue;
            if (u.kind() == Unlocks.Kind.KILL) continue;
            boolean ok = false;
            // Targets are alternatives: the first one satisfied grants the unlock and ends the
            // loop.
            for (final String t : u.targets()) {
                // Each target string is parsed once and then reused from the cache.
                final ResourceLocation rl = RL.computeIfAbsent(t, ResourceLocation::new);
                if (u.kind() == Unlocks.Kind.ADVANCEMENT) {
                    // A missing server or an unknown advancement counts as not met.
                    final Advancement adv =
                            p.f_8924_ == null ? null : p.f_8924_.m_129889_().m_136041_(rl);
                    ok = adv != null
                            && p.m_8960_().m_135996_(adv)
                                    .m_8193_();
                } else {
                    final Item item = ForgeRegistries.ITEMS.getValue(rl);
                    if (item != null && item != Items.f_41852_) {
                        final Inventory inv = p.m_150109_();
                        // The slot scan stops at the first slot that holds the item.
                        for (int i = 0, n = inv.m_6643_(); i < n && !ok; i++) {
                            ok = inv.m_8020_(i).m_150930_(item);
                        }
                    }
                }
                if (ok) break;
            }
            if (ok) {
                // Granted at most once per pass, because held unlocks are skipped at the top of
                // the loop.
                VowData.grantUnlock(p, u.id(), true);
            }
        }
    }

    @SubscribeEvent
    public static void death(final LivingDeathEvent e) {
        // Only kills credited to a server player other than the victim count.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer killer)
                || killer == e.getEntity()) {
            return;
        }
        final ResourceLocation id =
                ForgeRegistries.ENTITY_TYPES.getKey(e.getEntity().m_6095_());
        // A cancelled death grants nothing. deathPact runs earlier at HIGH priority and can cancel
        // it.
        if (id == null || VowData.creative(killer) || e.isCanceled()) return; // unlocks are invisible while creative
        // Every matching kill unlock is granted, so one entity type can satisfy several unlocks.
        for (final Unlocks.Unlock u : Unlocks.ALL.values()) {
            if (u.kind() == Unlocks.Kind.KILL
                    && u.targets().contains(id.toString())) {
                VowData.grantUnlock(killer, u.id(), true);
            }
        }
    }

    /**
     * Latch creative-mode flips: tell the player what changed, re-check
     * suspensions and re-sync. Flipping out of creative lists the vows that
     * need edits for the player's grade.
     */
    static void creativeSwitch(final ServerPlayer p) {
        final boolean creative = VowData.creative(p);
        final CompoundTag root = VowData.root(p);
        // The last-seen mode is stored in the vow data, so each flip is handled once and repeated
        // calls in the same mode return here.
        if (root.m_128471_("wasCreative") == creative) return;
        root.m_128379_("wasCreative", creative);
        if (creative) {
            p.m_213846_(Component
                    .m_237113_("[Vow Forge] Creative mode: all vows visible, "
                            + "requirements bypassed (testing).")
                    .m_130940_(ChatFormatting.AQUA));
        } else {
            // Only a flip out of creative checks vows against the grade; the list is shown only
            // when it is not empty.
            final List<String> flagged = VowData.flagOverGrade(p);
            if (!flagged.isEmpty()) {
                p.m_213846_(Component
                        .m_237113_("[Vow Forge] Needs edits for your grade: "
                                + String.join(", ", flagged) + ".")
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        // Runs after both branches, so the gates are re-checked and the client is re-synced in
        // either direction.
        suspension(p);
        VowData.invalidate(p);
        VowEffects.refresh(p);
        Net.sync(p);
    }

    /**
     * Pact suspension: prerequisite/grade gates suspend a vow. This sends one
     * notice per status change plus a forced sync so the menu shows the gate
     * immediately.
     */
    static void suspension(final ServerPlayer p) {
        // The signature combines the creative flag, grade, technique and every suspended source,
        // each followed by ';'. Example: grade 2, technique 5 and one suspended source X give
        // g2t5|X;.
        final StringBuilder sig = new StringBuilder(
                (VowData.creative(p) ? "C" : "") + "g" + VowData.grade(p)
                + "t" + VowData.technique(p) + "|");
        for (final VowData.Active a : VowData.actives(p)) {
            if (VowData.suspended(p, a.src())) sig.append(a.src()).append(';');
        }
        final CompoundTag r = VowData.root(p);
        final String before = r.m_128461_("suspended");
        // Fast path: no gate changed a thing since the last pass.
        if (before.contentEquals(sig)) return;
        // The new signature is saved before any messages, so the next pass takes the fast path.
        r.m_128359_("suspended", sig.toString());
        for (final VowData.Active a : VowData.actives(p)) {
            // was is read from the stored signature and is from the new one. Only a change in
            // either direction sends a message; an unchanged source is silent.
            final boolean was = before.contains(a.src() + ";");
            final boolean is = sig.indexOf(a.src() + ";") >= 0;
            Premades.get(a.src().length() > 2 ? a.src().substring(2) : "");
            final String why = VowData.requirement(p, a.src(), a.spec());
            if (is && !was) {
                p.m_213846_(Component
                        .m_237113_("[Vow Forge] \"" + a.spec().name.trim()
                                + "\" is suspended (" + why + ").")
                        .m_130940_(ChatFormatting.GRAY));
            }
            if (was && !is) {
                p.m_213846_(Component
                        .m_237113_("[Vow Forge] \"" + a.spec().name.trim()
                                + "\" resumes.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
        }
        // Effects are rebuilt and the client synced only when the signature changed.
        VowEffects.refresh(p);
        Net.sync(p);
    }

    // ---------------------------------------------- cursed-energy regen

    private static void cursedEnergy(final ServerPlayer p, final Totals t, final boolean second) {
        final CompoundTag root = VowData.root(p);
        // ceMaxSet is present only while a lowered maximum written by this code is in force.
        final boolean capped = root.m_128441_("ceMaxSet");
        final boolean lockCe = p.m_21023_(VowEffects.CE_LOCK.get());
        final boolean sealedT = p.m_21023_(VowEffects.SEALED_TECHNIQUE.get());
        // Hollowed or a sealed technique limit the cap to 50%; otherwise the vow's own cap
        // applies. Example: a vow cap of 80 with Hollowed gives 50.
        final double capPct = Math.min(t.ceCapPct,
                (p.m_21023_(VowEffects.HOLLOWED.get()) || sealedT) ? 50.0 : 100.0);
        // pen holds when a lock or seal is active, or when an effect lowered the cap below the
        // vow's own.
        final boolean pen = lockCe || sealedT || capPct < t.ceCapPct;
        final boolean still = t.mag(Comp.STILL_REGEN) > 0;
        final boolean blood = VowLimits.has(p, Comp.T_BLOOD);
        // Rika's Covenant regen, sampled once per second.
        final int covenant = second ? RikaCovenant.regen(p) : 0;
        // When nothing can change CE, the baseline is dropped. The first sample after a modifier
        // returns then has no previous value, so a stale gap is not read as a spend.
        if (t.ceSpendPct == 0 && t.ceRegen == 0 && capPct >= 100 && !capped
                && t.mag(Comp.CE_SIPHON) == 0 && !pen && !still && !blood
                && !VowLimits.has(p, Comp.T_COVENANT)) {
            PREV_CE.remove(p.m_20148_());
            return;
        }

        // When the host capability is absent, nothing is adjusted and the baseline is left as it
        // was.
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(given -> {
            final JujutsucraftModVariables.PlayerVariables cap = given;
            boolean dirty = false;

            // The cap lowers the maximum; the uncapped maximum is remembered
            // so it can be restored. A maximum changed from outside since our
            // last write becomes the new base.
            final double max = cap.PlayerCursePowerMAX;
            // Example: a base of 200 at 50% wrote a maximum of 100 and stored it. If the maximum
            // still reads 100, the stored base of 200 is used; if something else set it to 150,
            // then 150 becomes the new base.
            final double base = capped
                    && Math.abs(max - root.m_128459_("ceMaxSet")) < 1e-6
                            ? root.m_128459_("ceMaxBase")
                            : max;
            if (capPct < 100.0) {
                // Example: a base of 200 at 80% gives a target maximum of 160.
                final double want = base * capPct / 100.0;
                if (Math.abs(max - want) > 1e-6) {
                    cap.PlayerCursePowerMAX = want;
                    dirty = true;
                }
                // Both keys are rewritten on every tick while capped, so the next tick can tell
                // our write from an outside one.
                root.m_128347_("ceMaxBase", base);
                root.m_128347_("ceMaxSet", want);
            } else if (capped) {
                // With the cap lifted, the remembered base is written back and both keys are
                // removed, so capped is false on the next tick.
                if (Math.abs(max - base) > 1e-6) {
                    cap.PlayerCursePowerMAX = base;
                    dirty = true;
                }
                root.m_128473_("ceMaxBase");
                root.m_128473_("ceMaxSet");
            }

            final double cur = cap.PlayerCursePower;
            double out = cur;
            // A drop since the last sample is a spend; adjust it by the vow's
            // spend modifier.
            final Double prev = PREV_CE.get(p.m_20148_());
            // A drop since the last sample is passed to ceAdjustment, and out is lowered by what
            // it returns. Example: 100 then 80 passes a drop of 20.
            if (prev != null && prev > cur) {
                out -= t.ceAdjustment(prev - cur);
            }
            // Cursed Blood refunds part of what was spent.
            if (blood && prev != null && prev > out) {
                // The refund is based on the drop after that adjustment, prev minus out.
                out += VowLimits.bloodRefund(p, prev - out);
            }
            if (second && t.ceRegen + covenant > 0) {
                // Vow regen plus covenant is capped at Totals.MAX_REGEN per second.
                out += Math.min(Totals.MAX_REGEN, t.ceRegen + covenant);
            }
            // Still regen: no gain while the player moved recently.
            if (still && prev != null && out > prev
                    && p.m_9236_().m_46467_()
                            - VowConditions.state(p).lastMoved <= 5) {
                // Within 5 game ticks of the last move, any gain over the previous sample is
                // undone.
                out = prev;
            }
            // Gains never lift CE above the maximum.
            if (out > cur) out = Math.min(out, Math.max(cur, cap.PlayerCursePowerMAX));
            // The line above clamps only gains; taking the larger of cur and the maximum keeps CE
            // that was already over the maximum where it was. Under a cap, this step also pulls
            // any value above the lowered maximum down to it.
            if (capPct < 100.0 && out > cap.PlayerCursePowerMAX) {
                out = cap.PlayerCursePowerMAX;
            }
            // CE lock: no gain above the last sample.
            if (lockCe && prev != null && out > prev) {
                // With the lock, out may not rise above the previous sample, and a negative
                // previous sample is treated as 0.
                out = Math.min(out, Math.max(prev, 0.0));
            }
            // A sealed technique forces CE to zero after every other step.
            if (sealedT) out = 0.0;
            out = Math.max(0.0, out); // never negative

            // Writes only when the change exceeds 1e-6, and syncs the client only when the maximum
            // or the value changed.
            if (Math.abs(out - cur) > 1e-6) {
                cap.PlayerCursePower = out;
                dirty = true;
            }
            if (dirty) {
                // Push the changed values to the client.
                cap.syncPlayerVariables(p);
            }
            // The final value becomes the baseline, so changes made here are not read as a cast on
            // the next tick.
            PREV_CE.put(p.m_20148_(), out);
        });
    }

    /**
     * Record a deliberate server spend as the new CE baseline, so it is not
     * read as a cast drop on the next sample.
     */
    static void notePaid(final ServerPlayer p, final double now) {
        // Setting the baseline to the post-spend value means the next sample sees no drop for that
        // spend.
        PREV_CE.put(p.m_20148_(), now);
    }

    /** A capped server-originated gain: never above the maximum. */
    static void gainCe(final ServerPlayer p, final double amt) {
        p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(given -> {
            final JujutsucraftModVariables.PlayerVariables cap = given;
            // Example: maximum 100, current 95 and amount 10 give 100. At or above the maximum, n
            // cannot exceed the current value, so nothing is written and the baseline is left as
            // it was.
            final double n = Math.min(cap.PlayerCursePowerMAX,
                    cap.PlayerCursePower + amt);
            if (n > cap.PlayerCursePower) {
                cap.PlayerCursePower = n;
                cap.syncPlayerVariables(p);
                // The baseline tracks what is real: a bonus must not read as
                // a free cast on the next drain tick.
                PREV_CE.put(p.m_20148_(), n);
            }
        });
    }

    // ------------------------------------------------ breach detection

    /** Direct attack damage types. */
    public static boolean isMelee(final DamageSource s) {
        // True when the source is of either of the two listed damage types.
        return s.m_276093_(DamageTypes.f_268464_)
                || s.m_276093_(
                        DamageTypes.f_268566_);
    }

    /**
     * Technique damage: has a causing entity, is not melee and is not of the
     * excluded damage type.
     */
    public static boolean isTechnique(final DamageSource s) {
        // A source with no causing entity is never technique damage.
        return s.m_7639_() != null
                && !HitKind.isMelee(s)
                && !s.m_276093_(DamageTypes.f_268511_);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attackPact(final LivingAttackEvent e) {
        // Only player-versus-player attacks reach the pact check; cancelling at HIGHEST priority
        // stops the attack before normal listeners run.
        if (e.getSource().m_7639_() instanceof ServerPlayer att
                && e.getEntity() instanceof ServerPlayer v && att != v) {
            if (VowPacts.onAttack(att, v)) e.setCanceled(true);
        }
    }

    // Condition tracking, before our damage modifiers run.
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurtTrack(final LivingHurtEvent e) {
        // Runs at HIGH, before the LOW-priority hurt modifiers, so conditions record the hit
        // before any amounts change.
        VowConditions.onHurt(e.getEntity(), e.getSource());
    }

    // Runs last so the pact sees the final amount.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurtLink(final LivingHurtEvent e) {
        if (e.getEntity() instanceof ServerPlayer v) {
            // The pact result is clamped at zero before it replaces the amount.
            e.setAmount(Math.max(0f,
                    PactFixes.onHurt(v, e.getSource(), e.getAmount())));
        }
    }

    // Rule bookkeeping for a death that was not cancelled.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void deathOath(final LivingDeathEvent e) {
        // deathPact may have cancelled the death earlier, so rule bookkeeping runs only for deaths
        // that still happen.
        if (!e.isCanceled() && e.getEntity() instanceof ServerPlayer v) {
            VowRules.died(v);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void deathPact(final LivingDeathEvent e) {
        // A pact that saves the player cancels the death, and the kill-unlock and deathOath
        // handlers then skip it.
        if (e.getEntity() instanceof ServerPlayer v
                && VowPacts.onDeath(v, e.getSource())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(final LivingHurtEvent e) {
        float amt = e.getAmount();
        final DamageSource src = e.getSource();
        // Victim multipliers apply only when the victim has vow effect levels. The limit factor
        // receives the amount already scaled by the vow's taken multiplier.
        if (e.getEntity() instanceof ServerPlayer vic && !VowEffects.levelsOn(vic).isEmpty()) {
            amt *= VowEffects.totals(vic).takenMultiplier(isTechnique(src));
            amt *= VowLimits.taken(vic, src, amt);
        }
        // Attacker modifiers stack on the victim's result; self-inflicted damage is excluded.
        if (src.m_7639_() instanceof ServerPlayer att && att != e.getEntity()
                && !VowEffects.levelsOn(att).isEmpty()) {
            final Totals t = VowEffects.totals(att);
            // Strict melee (source IS the attacker).
            final boolean melee = HitKind.isType(src, DamageTypes.f_268464_)
                    && src.m_7640_() == att;
            final LivingEntity tgt = e.getEntity();
            // The flags passed are: domain expansion active, strict melee, target below 30% of its
            // maximum health, attacker below 50%. Example: 10 damage with factors 1.2 and then 1.5
            // gives 18.
            amt *= t.dealtMultiplier(has(att, "domain_expansion"), melee,
                    tgt.m_21223_() < tgt.m_21233_() * 0.3f,
                    att.m_21223_() < att.m_21233_() * 0.5f);
            amt *= LimitCaps.dealt(att, tgt, src, isTechnique(src), melee);
            amt *= Awareness.dealt(att, tgt, t);

            // Zone triggers when the random value times 100 falls below zoneChancePct, and lasts
            // 200 ticks; a missing host effect skips it.
            if (melee && t.zoneChancePct > 0
                    && att.m_217043_().m_188500_() * 100.0 < t.zoneChancePct) {
                final MobEffect zone = jjc("zone");
                if (zone != null) {
                    att.m_7292_(new MobEffectInstance(zone,
                            200, 0));
                }
            }
            if (melee && t.mag(Comp.VAMPIRIC_STRIKES) > 0) {
                // Heals a percentage of the modified damage. Example: 20 damage at 10% heals 2.
                att.m_5634_(amt * t.mag(Comp.VAMPIRIC_STRIKES) / 100.0f);
            }
            // Siphon earns CE on every melee hit.
            if (melee && t.mag(Comp.CE_SIPHON) > 0) {
                gainCe(att, t.mag(Comp.CE_SIPHON));
            }
            if (melee && t.mag(Comp.BACKLASH) > 0) {
                // Backlash is a percentage of the modified damage. Example: 20 damage at 25% gives
                // 5.
                HitKind.noMeleeBacklash(att, amt * t.mag(Comp.BACKLASH) / 100.0f);
            }
        }
        // Negative products are clamped to zero before the amount is set.
        e.setAmount(Math.max(0f, amt));
    }

    @SubscribeEvent
    public static void heal(final LivingHealEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Withered Healing scales every heal by the totals' heal factor.
            if (VowEffects.level(p, Comp.WITHERED_HEALING
                    .effectId) > 0) {
                e.setAmount((float) (e.getAmount()
                        * VowEffects.totals(p).healFactor()));
            }
            if (VowEffects.level(p, Comp.HEALTH_CAP.effectId) > 0) {
                // The health cap works on the already-scaled amount; a result of zero or less
                // cancels the heal.
                e.setAmount(VowRules.healCap(p, e.getAmount(),
                        VowEffects.totals(p)));
                if (e.getAmount() <= 0) e.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void jump(final LivingEvent.LivingJumpEvent e) {
        if (e.getEntity() instanceof Player p) {
            final MobEffect eff = VowEffects.get(Comp.SPRING_STEP
                    .effectId);
            // Adds 0.1 upward velocity per effect level, counted from one. Example: amplifier 2
            // adds 0.3.
            final MobEffectInstance inst = eff == null ? null : p.m_21124_(eff);
            if (inst != null) {
                p.m_20256_(p.m_20184_().m_82520_(0,
                        0.1 * (inst.m_19564_() + 1), 0));
            }
            final MobEffect grounded = VowEffects.get(Comp.GROUNDED
                    .effectId);
            if (grounded != null && p.m_21023_(grounded)) {
                final Vec3 vel = p.m_20184_();
                // Grounded keeps the horizontal velocity and zeroes only upward motion.
                if (vel.f_82480_ > 0) p.m_20334_(vel.f_82479_, 0, vel.f_82481_);
            }
        }
    }

    @SubscribeEvent
    public static void attack(final AttackEntityEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Under the unarmed oath, any attack while holding a non-empty item is a breach named
            // after that item.
            if (VowEffects.totals(p).unarmedOath && !p.m_21205_().m_41619_()) {
                VowData.breach(p, "struck while holding "
                        + p.m_21205_().m_41786_().getString());
            }
            // A cursed tool breaches the No Cursed Tools vow separately, so one swing can record
            // two breaches.
            if (VowEffects.totals(p).mag(Comp.NO_CURSED_TOOLS) > 0
                    && VowConditions.cursedTool(p.m_21205_())) {
                VowData.breach(p, Comp.NO_CURSED_TOOLS,
                        "struck with the cursed tool "
                        + p.m_21205_().m_41786_().getString());
            }
        }
    }

    @SubscribeEvent
    public static void applicable(final MobEffectEvent.Applicable e) {
        // Ignores non-server players and events that carry no instance.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getEffectInstance() == null) return;
        final MobEffect eff = e.getEffectInstance().m_19544_();
        final Totals t = VowEffects.totals(p);
        // Only the first matching branch applies. Because jjc returns null for an unregistered
        // effect, a branch for a missing host effect never matches a real effect.
        if (t.sealedDomain && eff == jjc("domain_expansion")) {
            e.setResult(Event.Result.DENY);
            warn(p, "Your vow seals your Domain Expansion.");
        } else if (t.noReversal && eff == jjc("reverse_cursed_technique")) {
            e.setResult(Event.Result.DENY);
            warn(p, "Your vow forbids Reverse Cursed Technique.");
        } else if (eff == jjc("simple_domain")
                && t.mag(Comp.NO_SIMPLE_DOMAIN) > 0) {
            e.setResult(Event.Result.DENY);
            warn(p, "Open Stance: no Simple Domain.");
        } else if (eff == jjc("guard") && t.mag(Comp.NO_GUARD) > 0) {
            e.setResult(Event.Result.DENY);
            warn(p, "No Guard: you can't guard.");
        } else if (eff == jjc("brain_damage")
                && VowLimits.reboot(p)) {
            // This branch and the next, the Infinity branch and the Stun Ward branch deny without
            // sending a warning.
            e.setResult(Event.Result.DENY);
        } else if (eff == MobEffects.f_19607_
                && VowLimits.has(p, Comp.T_VOLCANO)) {
            e.setResult(Event.Result.DENY);
        } else if (eff == jjc("reverse_cursed_technique")
                && VowLimits.has(p, Comp.T_DISMANTLE)
                && VowLimits.st(p).stacks >= 5) {
            e.setResult(Event.Result.DENY); // Dismantle Unbound: no healing
            warn(p, "Dismantle Unbound: no healing at 5+ stacks.");
        } else if (eff == jjc("infinity_effect")
                && VowLimits.infinityBlocked(p)) {
            e.setResult(Event.Result.DENY);
        } else if (eff == jjc("stun")
                && t.mag(Comp.STUN_WARD) > 0
                && stunWard(p, e.getEffectInstance(),
                        t.mag(Comp.STUN_WARD))) {
            e.setResult(Event.Result.DENY);
        }
    }

    /**
     * Stun Ward shortens a stun by up to 60%. A stun that would end up very
     * short is shrugged off entirely, at most once every 80 ticks.
     * Returns true when the stun should be denied.
     */
    static boolean stunWard(final ServerPlayer p, final MobEffectInstance inst, final int pct) {
        // Nothing changes for a non-positive duration or when the instance's own flag check holds.
        if (inst.m_19557_() <= 0 || inst.m_267577_()) return false;
        // The reduction is capped at 60% and the result is at least 1 tick. Example: 40 ticks at
        // 30% gives 28; at 90% the cap of 60 gives 16.
        final int duration = Math.max(1, inst.m_19557_() * (100 - Math.min(60, pct)) / 100);
        final long now = p.m_9236_().m_46467_();
        final long last = p.getPersistentData().m_128454_("vowforgeStunShrug");
        // Example: 15 ticks at 60% gives 6, under 10, so the stun is denied if 80 ticks have
        // passed since the last shrug.
        if (duration < 10 && now - last >= 80L) {
            p.getPersistentData().m_128356_("vowforgeStunShrug", now);
            STUN_SHRUGGED++;
            return true; // one full-immunity window per cooldown span
        }
        // Otherwise the stun is shortened but kept at 10 ticks or more unless it was already
        // shorter. Example: 15 ticks inside the cooldown becomes 10, and a 5-tick stun stays 5.
        inst.f_19503_ = Math.max(duration, Math.min(inst.m_19557_(), 10));
        STUN_WARDED++;
        return false;
    }

    @SubscribeEvent
    public static void added(final MobEffectEvent.Added e) {
        if (e.getEffectInstance() == null) return;
        final MobEffect eff = e.getEffectInstance().m_19544_();
        if (eff == jjc("zone")
                && e.getEntity().m_9236_() instanceof ServerLevel sl) {
            VowConditions.zoneAdded(e.getEntity(), sl.m_6907_());
        }
        // Cast-time mechanics: a new cooldown_time effect marks a cast;
        // CastTracker filters out prior instances and non-cast applications.
        if (e.getEntity() instanceof ServerPlayer p) {
            // Only a new cooldown_time effect on a server player counts as a cast here.
            if (eff != jjc("cooldown_time")) return;
            // A non-null result from CastTracker means this is a prior instance or a non-cast
            // application, so it is skipped.
            if (CastTracker.priorOrNonCast(e) != null) return;
            final Totals t = VowEffects.totals(p);
            if (t.cooldownCutPct > 0 || t.mag(Comp.SLOW_RECOVERY) > 0) {
                // The cooldown is rewritten in place from the original duration.
                e.getEffectInstance().f_19503_ =
                        t.cooldownDuration(e.getEffectInstance().m_19557_());
            }
            // The blood price is charged as non-lethal damage on each cast.
            if (t.bloodPrice > 0) VowData.hurtNonLethal(p, t.bloodPrice);
            if (t.mag(Comp.EXHAUSTING_CASTS) > 0) {
                // Exhausting Casts lasts its magnitude in seconds. Example: 3 gives 60 ticks.
                p.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_,
                        t.mag(Comp.EXHAUSTING_CASTS) * 20, 0, true, true));
            }
            // Rules are updated before limits; both receive this cast's totals or instance.
            VowRules.cast(p, t);
            VowLimits.cast(p, e.getEffectInstance());
            return;
        }
    }

    private static void warn(final ServerPlayer p, final String msg) {
        final long now = p.m_9236_().m_46467_();
        final Long last = LAST_MSG.get(p.m_20148_());
        // Throttles to one warning per 40 game ticks. Example: after a warning at 100, one at 130
        // is dropped and one at 140 is sent.
        if (last != null && now - last < 40) return;
        LAST_MSG.put(p.m_20148_(), now);
        p.m_5661_(Component.m_237113_(msg)
                .m_130940_(ChatFormatting.RED), true);
    }
}
