package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mechanical backstops for the limit system: caps the dealt multiplier,
 * the Fever extension of the jackpot effect and the encore extensions of
 * the amber effect.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class LimitCaps {
    private LimitCaps() {}

    /** Highest dealt-damage multiplier the limit system may give. */
    public static final double MAX_MULT = 3.0;

    /**
     * Most seconds of Fever extension kept; anything past it is taken
     * back off the jackpot effect.
     */
    public static final int MAX_EXTENSION_S = 30;

    /** Per player: hits that extended the amber effect, capped at 30. */
    private static final java.util.Map<java.util.UUID, Integer> ENCORE = new java.util.HashMap<>();

    /** Stats: times the dealt multiplier was clamped. */
    public static int CLAMPED;

    /** VowLimits' dealt multiplier with the caps above applied. */
    public static float dealt(ServerPlayer p, LivingEntity target,
                              DamageSource src, boolean technique,
                              boolean melee) {
        MobEffect amber = VowConditions.jjc(
                "mythical_beast_amber_effect");
        MobEffectInstance mi = amber == null
                ? null : p.m_21124_(amber);
        // The timer is read before VowLimits.dealt runs, so an extension made during that call
        // shows up as growth.
        final int timer = mi == null
                ? 0 : mi.m_19557_();
        float d = VowLimits.dealt(p, target, src, technique, melee);
        if (VowLimits.has(p, Comp.T_FEVER)) {
            VowLimits.St st = VowLimits.st(p);
            // For example, feverExt 40 takes 10 s × 20 = 200 ticks off the jackpot effect, with a
            // floor of 1 tick.
            if (st.feverExt > MAX_EXTENSION_S) {
                MobEffect jackpot = VowConditions.jjc("jackpot");
                MobEffectInstance ji = jackpot == null
                        ? null : p.m_21124_(jackpot);
                if (ji != null) {
                    ji.f_19503_ = Math.max(1,
                            ji.f_19503_ - 20 * (st.feverExt - MAX_EXTENSION_S));
                }
                // The counter is reset even when the jackpot effect is absent.
                st.feverExt = MAX_EXTENSION_S;
            }
        }
        // The hit extended the amber effect: count it, and past 30
        // extensions put the timer back.
        if (mi != null && mi.m_19557_() > timer
                && ENCORE.merge(p.m_20148_(), 1, Integer::sum) > 30) {
            mi.f_19503_ = timer;
            ENCORE.put(p.m_20148_(), 30);
        }
        // The clamp comes last, so the effect adjustments above still happen on clamped hits.
        if (d > MAX_MULT) {
            CLAMPED++;
            return (float) MAX_MULT;
        }
        return d;
    }

    /** VowLimits' multiplier, capped at MAX_MULT. */
    public static double multFor(double x) {
        return Math.min(MAX_MULT, VowLimits.multFor(x));
    }

    /** Forget a player's encore count once the amber effect is gone. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // This is checked once per second. The count lasts until the amber effect is gone.
        if (e.phase == TickEvent.Phase.END
                && e.player instanceof ServerPlayer p
                && p.f_19797_ % 20 == 0
                && ENCORE.containsKey(p.m_20148_())) {
            MobEffect amber = VowConditions.jjc(
                    "mythical_beast_amber_effect");
            if (amber == null || !p.m_21023_(amber)) {
                ENCORE.remove(p.m_20148_());
            }
        }
    }
}
