package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Technique CASTS vs other cooldowns.
 *
 * A cast puts the cursed-technique effect and the combat cooldown on the
 * player in the SAME server tick, so a fresh combat cooldown on the tick
 * the technique effect started counts as a cast. Such a cast gets the
 * vow's cooldown cut/penalty and its cast costs.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class CastTracker {
    private CastTracker() {}

    /** server tick each player's cursed-technique effect last started. */
    private static final Map<UUID, Long> TECHNIQUE_TICK = new HashMap<>();

    /** Most a vow can cut or add to a cast's cooldown, in percent. */
    public static final double PHYSICAL_CAP_PCT = 50.0;

    /** stats: casts seen, casts that set the combat cooldown, cooldowns applied outside a cast. */
    public static int CASTS, PHYSICAL_CASTS, NON_CAST_COOLDOWNS;

    /** Stamp the tick a player's cursed-technique effect goes on. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void techniqueApplied(MobEffectEvent.Added e) {
        MobEffectInstance inst = e.getEffectInstance();
        if (inst != null && e.getEntity() instanceof ServerPlayer p
                && inst.m_19544_() == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()) {
            // The match at the cast check needs exact tick equality. So the technique effect must
            // go on before the cooldown within the same tick.
            TECHNIQUE_TICK.put(p.m_20148_(), p.m_9236_().m_46467_());
        }
    }

    /**
     * The instance that makes this application NOT a cast: the prior
     * instance when one is already running, else the new one unless the
     * cursed technique started this same tick. Null means a fresh cast.
     */
    public static MobEffectInstance priorOrNonCast(MobEffectEvent.Added e) {
        // Replacing a cooldown that is already running is never a fresh cast.
        MobEffectInstance prior = e.getOldEffectInstance();
        if (prior != null) return prior;
        if (e.getEntity() instanceof ServerPlayer p) {
            Long tick = TECHNIQUE_TICK.get(p.m_20148_());
            // A cooldown one tick after the technique stamp counts as a non-cast.
            if (tick != null && tick == p.m_9236_().m_46467_()) {
                // This counter or NON_CAST_COOLDOWNS changes on every call without a prior
                // instance. Calling this twice for one event counts it twice.
                CASTS++;
                return null;
            }
        }
        NON_CAST_COOLDOWNS++;
        return e.getEffectInstance();
    }

    /** A cast's combat cooldown: apply the vow's cooldown changes and cast costs. */
    @SubscribeEvent
    public static void physicalCast(MobEffectEvent.Added e) {
        MobEffectInstance inst = e.getEffectInstance();
        if (inst == null || !(e.getEntity() instanceof ServerPlayer p)
                || inst.m_19544_() != JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) return;
        if (priorOrNonCast(e) != null) return;
        PHYSICAL_CASTS++;
        Totals t = VowEffects.totals(p);
        // Cut and penalty are each capped at 50 separately. With cut 30 and penalty 10, a 200-tick
        // cooldown becomes round(200 × 0.8) = 160. Both at cap cancel out to 1×.
        double cut = Math.min(PHYSICAL_CAP_PCT, t.cooldownCutPct);
        double penalty = Math.min(PHYSICAL_CAP_PCT, t.cooldownPenaltyPct());
        if (cut > 0 || penalty > 0) {
            // The duration is written straight onto the instance being added, with a floor of 1
            // tick.
            inst.f_19503_ = Math.max(1,
                    (int) Math.round(inst.m_19557_() * (1.0 - cut / 100.0 + penalty / 100.0)));
        }
        if (t.bloodPrice > 0) {
            VowData.hurtNonLethal(p, t.bloodPrice);
        }
        if (t.mag(Comp.EXHAUSTING_CASTS) > 0) {
            // Each point of magnitude gives 20 ticks. For example, magnitude 3 gives 60 ticks at
            // amplifier 0.
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    t.mag(Comp.EXHAUSTING_CASTS) * 20, 0, true, true));
        }
        VowRules.cast(p, t);
        if (VowLimits.has(p, Comp.T_VOLCANO)) {
            p.m_20254_(4);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the stamp so the map does not keep logged-out players.
        TECHNIQUE_TICK.remove(e.getEntity().m_20148_());
    }
}
