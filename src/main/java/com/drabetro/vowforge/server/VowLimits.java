package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.net.Net;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DamageFixProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Server-side state for the limit comps. One St per player, held in memory
 *  only. */
public final class VowLimits {

    /** cnt6 level at which a charge is held. */
    public static final double KEEP = 4.5;

    /**
     * Keyed by player UUID. Entries are created lazily by st() and leave only through forget(), so
     * each player keeps one St across charges.
     */
    private static final Map<UUID, St> ST = new HashMap<>();

    /** Comp effects, resolved once and cached. */
    private static final EnumMap<Comp, MobEffect> EFF = new EnumMap<>(Comp.class);

    /**
     * Running totals, bumped by release, collapse, the Hairpin chain and reboot. Nothing in this
     * class resets them.
     */
    public static int RELEASES;
    public static int COLLAPSES;
    public static int HAIRPIN_CHAINS;
    public static int REBOOTS;

    public static St st(ServerPlayer p) {
        // Creates the state on first use. Read-only paths use ST.get instead, so they don't
        // allocate for players who never used a comp.
        return ST.computeIfAbsent(p.m_20148_(), k -> new St());
    }

    /** Drops a player's state. */
    public static void forget(UUID id) {
        ST.remove(id);
    }

    public static boolean has(LivingEntity e, Comp c) {
        // Only a resolved effect is cached. A null from VowEffects is looked up again on every
        // call, so an effect registered late is still picked up.
        MobEffect m = EFF.get(c);
        if (m == null) {
            m = VowEffects.get(c.effectId);
            if (m == null)
                return false;
            EFF.put(c, m);
        }
        return e.m_21023_(m);
    }

    /** Chargeable limit techniques: id, gating comp, burst window in ticks
     *  and CE drain rate. */
    public enum Kind {
        /**
         * Window is in ticks: 70 is 3.5 s of boosted damage after release. Drain is multiplied by
         * overSeconds every tick.
         */
        GRANITE(1, Comp.T_GRANITE, 70, 0.5),
        PIERCING(2, Comp.T_PIERCING, 60, 0.25),
        PURPLE(3, Comp.T_PURPLE, 100, 1.0);

        public final int id;
        public final Comp comp;
        final int window;
        /** CE drained per tick for each overcharge second. */
        final double drain;

        Kind(int id, Comp comp, int window, double drain) {
            this.id = id;
            this.comp = comp;
            this.window = window;
            this.drain = drain;
        }
    }

    public static final class St {
        public Kind kind;
        public boolean charging;
        /** Charge accumulated past KEEP (see overSeconds). */
        public double over;
        /** Damage multiplier fixed at release. */
        public double mult = 1.0;
        public long start;
        /** End of the burst window in game ticks. */
        public long until;
        /** Applied Slowness amplifier while charging; -1 = none. */
        int slowAmp = -1;

        // T_FEVER.
        public int feverExt;
        long feverLast;
        // T_ENCORE.
        long encoreLast;
        // T_CLAP.
        public int strain;
        long lastCast;
        // T_BLOOD.
        double bloodDebt;
        long anaemicUntil;
        // T_FRAMES.
        public int frames;
        long lastSprint;
        // T_DISMANTLE.
        public int stacks;
        /**
         * An id that no real hit matches, so the first Dismantle hit always starts a fresh run of
         * stacks.
         */
        public int stackTarget = Integer.MIN_VALUE;
        long stackLast;
        long lastStackAt;
        // T_REBOOT: times of recent reboots.
        final long[] reboots = new long[8];
        // T_VOLCANO.
        public int heat;
    }

    /**
     * values() returns a new array on each call, so dealt() iterates this cached copy.
     */
    private static final Kind[] KINDS = Kind.values();
    private static final UUID FRAMES_ID = UUID.fromString("5f1b0c2e-1d77-4b42-9d3a-7e0f6a2b9c01");

    /** Per-tick hook while a limit technique charges. */
    public static void chargeHead(Kind kind, Entity e) {
        if (!(e instanceof ServerPlayer p) || !has(p, kind.comp))
            return;
        CompoundTag pd = p.getPersistentData();
        St s = st(p);

        // One charge at a time: the other kind breaks.
        if (s.charging && s.kind != kind)
            end(p, s);

        boolean held = pd.m_128471_("PRESS_Z");
        if (held) {
            double c6 = pd.m_128459_("cnt6");
            if (c6 < KEEP) {
                // Still winding up.
                return;
            }
            // Pinning cnt6 back to KEEP each tick makes c6 - KEEP the growth since the previous
            // tick. Over is therefore the running sum of that growth.
            pd.m_128347_("cnt6", KEEP); // hold the charge at KEEP
            if (!s.charging)
                start(p, s, kind);
            s.over += c6 - KEEP;
            overchargeTick(p, s, pd);
        } else if (s.charging && s.kind == kind) {
            // Releasing only when this kind was charging keeps a hook for another kind from firing
            // this kind's release.
            release(p, s);
        }
    }

    /** Ends a charge without penalty. */
    public static void resetCharge(ServerPlayer p) {
        St s = ST.get(p.m_20148_());
        if (s != null) {
            end(p, s);
            s.over = 0;
            // Zeroing until also closes any open burst window, so windowMult drops back to 1.0.
            s.until = 0;
        }
    }

    /** Seconds held past the floor. */
    public static double overSeconds(St s) {
        // For example, over = 6 gives 3 s.
        return s.over / 2.0;
    }

    /** x1.0 at the floor, rising with the overcharge. */
    public static double multFor(double over) {
        // At over = 0 this is (1 + 0.45) / 1.45 = 1.0. At over = 6 it is (1 + 1.05) / 1.45, about
        // 1.41.
        return (1.0 + (KEEP + over) * 0.1) / 1.45;
    }

    private static void start(ServerPlayer p, St s, Kind kind) {
        s.kind = kind;
        s.charging = true;
        s.over = 0;
        s.start = p.m_9236_().m_46467_();
        // Resetting to -1 makes the next setSlow call apply Slowness even if the amplifier matches
        // the last charge.
        s.slowAmp = -1;
        // The 12000-tick duration only has to outlast the charge. end() removes the effect.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12000, 0, false, false, false));
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11739_, SoundSource.PLAYERS, 2.0f, 0.5f);
        // Infinity is dropped for a Purple charge.
        if (kind == Kind.PURPLE) {
            MobEffect inf = VowConditions.jjc("infinity_effect");
            if (inf != null)
                p.m_21195_(inf);
        }
        // Piercing holds still while loaded.
        if (kind == Kind.PIERCING)
            setSlow(p, s, 9);
        Net.chargeFx(p, kind.id, s.start, true);
    }

    private static void overchargeTick(ServerPlayer p, St s, CompoundTag pd) {
        double sec = overSeconds(s);
        long now = p.m_9236_().m_46467_();
        // Overcharging drains CE each tick; running dry releases the charge.
        JujutsucraftModVariables.PlayerVariables cap = p
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (cap != null) {
            // Drain grows with overcharge time: Purple at 4 s costs 4 CE per tick, Piercing at 4 s
            // costs 1.
            double extra = s.kind.drain * sec;
            // The +2 margin releases the charge before CE would go negative. PRESS_Z is cleared so
            // the next tick cannot restart the charge.
            if (cap.PlayerCursePower <= extra + 2) {
                cap.PlayerCursePower = 0;
                cap.syncPlayerVariables(p);
                pd.m_128379_("PRESS_Z", false);
                release(p, s);
                return;
            }
            // Only Purple syncs during the drain. The other kinds reach the client through later
            // syncs.
            cap.PlayerCursePower -= extra;
            if (s.kind == Kind.PURPLE && (now - s.start) % 10 == 0)
                cap.syncPlayerVariables(p); // every 10 ticks
        }
        // Per-kind overcharge penalties.
        switch (s.kind) {
            // Granite adds one Slowness level every 2 s, up to 6. Purple adds one every 3 s, up to
            // 3.
            case GRANITE -> setSlow(p, s, Math.min(6, (int) (sec / 2)));
            case PURPLE -> setSlow(p, s, Math.min(3, (int) (sec / 3)));
            case PIERCING -> {
                // 1 HP every 10 ticks, released before it would kill.
                if ((now - s.start) % 10 == 0) {
                    // At 1.5 HP or less another point could kill, so the charge releases instead
                    // of paying.
                    if (p.m_21223_() <= 1.5f) {
                        pd.m_128379_("PRESS_Z", false);
                        release(p, s);
                        return;
                    }
                    VowData.hurtNonLethal(p, 1);
                }
            }
        }
    }

    private static void setSlow(ServerPlayer p, St s, int amp) {
        // Skipping an unchanged amplifier avoids re-adding the 12000-tick effect every tick.
        if (amp == s.slowAmp)
            return;
        s.slowAmp = amp;
        if (amp >= 0)
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12000, amp, false, false, true));
    }

    /** Stops a charge and clears its effects. */
    private static void end(ServerPlayer p, St s) {
        // Guarded on charging, so repeated calls (release after collapse, resetCharge) are
        // harmless.
        if (!s.charging)
            return;
        s.charging = false;
        p.m_21195_(MobEffects.f_19619_);
        if (s.slowAmp >= 0)
            p.m_21195_(MobEffects.f_19597_);
        s.slowAmp = -1;
        Net.chargeFx(p, s.kind.id, s.start, false);
    }

    private static void release(ServerPlayer p, St s) {
        // Read before any state changes. Over is only zeroed at the end of release, after the chat
        // message has used sec.
        double sec = overSeconds(s);
        end(p, s);
        RELEASES++;
        long now = p.m_9236_().m_46467_();
        // Mult and until are set after end(), so windowMult sees charging = false and the window
        // opens at once.
        s.mult = LimitCaps.multFor(s.over);
        s.until = now + s.kind.window;
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, (float) Math.min(4.0, 1 + sec / 5), 0.6f);

        // Release costs scale with the overcharge time.
        int burn = (int) Math.round((2 + sec) * 20);
        switch (s.kind) {
            case GRANITE -> {
                p.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), burn, 0, false, true, true));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, burn, 1));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, burn, 1));
                // Self-damage is 2% of max HP per second, capped at 40% from 20 s on.
                VowData.hurtNonLethal(p, p.m_21233_() * (float) Math.min(0.4, 0.02 * sec));
                // Recoil against the look direction.
                double k = Math.min(3.0, 0.3 + 0.1 * sec);
                Vec3 look = p.m_20154_();
                p.m_20334_(-look.f_82479_ * k, 0.2 + 0.05 * k, -look.f_82481_ * k);
                p.f_19864_ = true;
            }
            case PURPLE -> {
                MobEffect cd = VowConditions.jjc("cooldown_time");
                if (cd != null)
                    p.m_7292_(new MobEffectInstance(cd, s.kind.window + 120, 0, false, false, true));
                p.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), 60, 0, false, true, true));
            }
            case PIERCING -> {
                // At least 20 ticks. sec = 3 gives 120 ticks.
                int d = (int) Math.round(Math.max(1.0, 2 * sec) * 20);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, d, 0));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, d, 0));
            }
        }
        p.m_213846_(Component.m_237113_(
                String.format("[Vow Forge] Released at x%.2f damage (%.1f s past the limit).", s.mult, sec))
                        .m_130940_(ChatFormatting.GOLD));
        s.over = 0;
    }

    // Breaks a charge: clears the skill state and applies a short lockout.
    static void collapse(ServerPlayer p, St s) {
        CompoundTag pd = p.getPersistentData();
        // Clearing skill, PRESS_Z and the counters stops the technique from continuing or
        // re-entering the charge on the next tick.
        pd.m_128347_("skill", 0);
        pd.m_128379_("PRESS_Z", false);
        pd.m_128347_("cnt1", 0);
        pd.m_128347_("cnt6", 0);
        end(p, s);
        COLLAPSES++;
        s.over = 0;
        // A collapse grants no burst window.
        s.until = 0;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
        p.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), 60, 0, false, true, true));
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5f, 0.5f);
        p.m_213846_(Component.m_237113_("[Vow Forge] The overcharge collapses!")
                .m_130940_(ChatFormatting.RED));
    }

    /** The damage multiplier for the carrier's current burst window. */
    public static double windowMult(ServerPlayer p, Kind k) {
        St s = ST.get(p.m_20148_());
        // The until check is inclusive, so the last boosted tick is start-of-window + window.
        return (s != null && s.kind == k && !s.charging && p.m_9236_().m_46467_() <= s.until)
                ? s.mult : 1.0;
    }

    /** Scales the persistent-data value under key by sqrt of the window
     *  multiplier, capped at cap; returns the old value, or -1 when nothing
     *  was scaled. */
    public static double scaleRange(Kind k, Entity e, String key, double cap) {
        if (!(e instanceof ServerPlayer p))
            return -1;
        double m = windowMult(p, k);
        if (m <= 1)
            return -1;
        CompoundTag pd = p.getPersistentData();
        double old = pd.m_128459_(key);
        // The square root damps the range gain: m = 2.25 scales by 1.5 unless cap is lower.
        // Callers can use the returned old value to restore the key.
        pd.m_128347_(key, old * Math.min(cap, Math.sqrt(m)));
        return old;
    }

    /** Hairpin: at the impact tick every Nail-marked entity nearby erupts. */
    public static void hairpinHead(Entity e) {
        if (!(e instanceof ServerPlayer p) || !has(p, Comp.T_HAIRPIN))
            return;
        CompoundTag pd = p.getPersistentData();
        double skill = pd.m_128459_("skill");
        // Only the tick where cnt1 is exactly 5 in skill 3406 or 3407 triggers, so the chain fires
        // once per cast.
        if ((skill != 3406.0 && skill != 3407.0) || pd.m_128459_("cnt1") != 5)
            return;
        List<LivingEntity> targets = p.m_9236_().m_6443_(LivingEntity.class,
                p.m_20191_().m_82400_(64),
                t -> t != p && t.m_6084_() && t.getPersistentData().m_128459_("Nail") > 0);
        if (targets.isEmpty())
            return;
        HAIRPIN_CHAINS++;
        // Damage per target scales with sqrt of its Nail count; the player's
        // own Damage value is restored afterwards.
        double saved = pd.m_128459_("Damage");
        int n = 0;
        for (LivingEntity t : targets) {
            double nail = t.getPersistentData().m_128459_("Nail");
            // The mark is cleared before damage, so each Nail count erupts only once.
            t.getPersistentData().m_128347_("Nail", 0);
            // For example, 4 Nails gives 13 * 2 = 26 before DamageFixProcedure adjusts it.
            pd.m_128347_("Damage", 13.0 * Math.sqrt(nail));
            // Failures are swallowed so the loop goes on and the player's Damage is still restored
            // below.
            try {
                DamageFixProcedure.execute(p);
            } catch (Throwable ignored) {
            }
            float dmg = (float) pd.m_128459_("Damage");
            t.m_6469_(p.m_269291_().m_269104_(p, p), dmg);
            if (p.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123813_, t.m_20185_(),
                        t.m_20186_() + t.m_20206_() / 2.0f, t.m_20189_(), 1, 0, 0, 0, 0);
            n++;
        }
        pd.m_128347_("Damage", saved);
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11930_, SoundSource.PLAYERS, 2.0f, 0.8f);
        // The player pays 1 HP per target hit, without dying.
        VowData.hurtNonLethal(p, n);
        MobEffect cd = VowConditions.jjc("cooldown_time");
        if (cd != null)
            p.m_7292_(new MobEffectInstance(cd, 300, 0, false, false, true));
    }

    // --- damage and cast hooks ----------------------------------------------

    /** Outgoing-damage multiplier for the attacker. */
    static float dealt(ServerPlayer att, LivingEntity victim, DamageSource src,
            boolean technique, boolean melee) {
        St s = ST.get(att.m_20148_());
        long now = att.m_9236_().m_46467_();
        double m = 1.0;

        // Techniques get every active burst window.
        if (technique)
            for (Kind k : KINDS)
                m *= windowMult(att, k);

        // T_DISMANTLE: repeated hits on one target build stacks; at five
        // stacks reverse cursed technique is stripped.
        if (has(att, Comp.T_DISMANTLE) && technique) {
            s = s != null ? s : st(att);
            // Stacks continue only on the same target within 60 ticks of the last hit. Otherwise
            // they restart at 1.
            if (victim.m_19879_() == s.stackTarget && now - s.stackLast <= 60) {
                if (now - s.lastStackAt >= 4) { // at most one stack per 0.2 s
                    s.stacks++;
                    // lastStackAt holds the tick of the last added stack, enforcing the 4-tick gap.
                    s.lastStackAt = now;
                }
            } else {
                s.stackTarget = victim.m_19879_();
                s.stacks = 1;
                s.lastStackAt = now;
            }
            s.stackLast = now;
            if (s.stacks >= 5) {
                MobEffect r = VowConditions.jjc("reverse_cursed_technique");
                if (r != null && att.m_21023_(r))
                    att.m_21195_(r);
            }
            // Five stacks give x1.5 damage.
            m *= 1.0 + 0.1 * s.stacks;
        }

        // T_FRAMES: bonus per sprint frame.
        if (s != null && s.frames > 0 && has(att, Comp.T_FRAMES))
            m *= 1.0 + 0.06 * s.frames;

        // T_VOLCANO: technique bonus per second spent burning.
        if (s != null && s.heat > 0 && technique && has(att, Comp.T_VOLCANO))
            m *= 1.0 + 0.05 * s.heat;

        // T_FEVER / T_ENCORE: hits extend jackpot / amber by a second, at
        // most once every 10 ticks.
        if (melee || technique) {
            if (has(att, Comp.T_FEVER)) {
                MobEffect jp = VowConditions.jjc("jackpot");
                MobEffectInstance i = jp == null ? null : att.m_21124_(jp);
                if (i != null) {
                    s = s != null ? s : st(att);
                    if (now - s.feverLast >= 10) {
                        s.feverLast = now;
                        // Adds 20 ticks directly to the running effect instance. FeverExt counts
                        // these extensions for the payback in second().
                        i.f_19503_ += 20;
                        s.feverExt++;
                    }
                }
            }
            if (melee && has(att, Comp.T_ENCORE)) {
                MobEffect am = VowConditions.jjc("mythical_beast_amber_effect");
                MobEffectInstance i = am == null ? null : att.m_21124_(am);
                if (i != null) {
                    s = s != null ? s : st(att);
                    if (now - s.encoreLast >= 10) {
                        s.encoreLast = now;
                        i.f_19503_ += 20; // +1s per 0.5s
                    }
                }
            }
        }
        return (float) m;
    }

    /** Incoming-damage multiplier for the victim. */
    static float taken(ServerPlayer v, DamageSource src, float amount) {
        St s = ST.get(v.m_20148_());
        if (s == null)
            return 1.0f;
        long now = v.m_9236_().m_46467_();
        double m = 1.0;

        // A hit of 2 or more from another entity breaks a charge.
        if (s.charging && amount >= 2 && src.m_7639_() != null && src.m_7639_() != v)
            collapse(v, s);

        if (s.feverExt > 0)
            m *= 1.0 + 0.02 * s.feverExt;
        if (s.stacks > 0 && now - s.stackLast <= 60) {
            m *= 1.0 + 0.03 * s.stacks;
            // Big enough (>= 10% max HP) to break the stacks.
            if (amount * m >= v.m_21233_() * 0.1f)
                s.stacks = 0;
        }
        if (s.frames > 0 && src.m_7639_() != null && src.m_7639_() != v) {
            m *= 1.0 + 0.05 * s.frames; // a hit from another entity ends the frames
            s.frames = 0;
            // Removes the speed modifier now, not at the next per-second upkeep.
            frames(v, 0);
            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 9, false, false, true));
        }
        return (float) m;
    }

    /** Cast hook: adjusts the technique cooldown. */
    static void cast(ServerPlayer p, MobEffectInstance cooldown) {
        long now = p.m_9236_().m_46467_();
        if (has(p, Comp.T_CLAP)) {
            St s = st(p);
            // Eight casts, each within 3 s of the last, overload.
            s.strain = now - s.lastCast <= 60 ? s.strain + 1 : 1;
            s.lastCast = now;
            if (s.strain >= 8) {
                s.strain = 0;
                // Overwrites the cooldown duration: 3 ticks normally, 60 on overload.
                cooldown.f_19503_ = 60;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 2));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
                p.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), 60, 0, false, true, true));
                p.m_5661_(Component.m_237113_("Overclapped!").m_130940_(ChatFormatting.RED), true);
            } else {
                cooldown.f_19503_ = 3;
            }
        }
        if (has(p, Comp.T_VOLCANO))
            p.m_20254_(4);
    }

    /** Pays spent CE with health instead; returns the CE covered, or 0.
     *  Never bleeds to the killing blow. */
    static double bloodRefund(ServerPlayer p, double spent) {
        if (spent <= 0 || !has(p, Comp.T_BLOOD))
            return 0;
        MobEffect r = VowConditions.jjc("reverse_cursed_technique");
        if (r != null && p.m_21023_(r))
            return 0;
        St s = st(p);
        long now = p.m_9236_().m_46467_();
        // At 4 HP or below nothing is refunded. Anaemic is applied at most once per 60 ticks.
        if (p.m_21223_() <= 4.0f) {
            // Below two hearts the blood runs out: Anaemic.
            if (now >= s.anaemicUntil) {
                s.anaemicUntil = now + 60;
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0));
            }
            return 0;
        }
        // Fractional debt carries over: spending 30 CE adds 1.5, charges 1 HP and keeps 0.5.
        s.bloodDebt += spent / 20.0; // 20 CE per HP
        if (s.bloodDebt >= 1.0) {
            float hp = (float) Math.floor(s.bloodDebt);
            s.bloodDebt -= hp;
            VowData.hurtNonLethal(p, hp);
        }
        // The whole spend counts as covered even though health is taken only in whole points.
        return spent;
    }

    // --- T_FRAMES speed modifier -------------------------------------------

    private static void frames(ServerPlayer p, int n) {
        AttributeInstance a = p.m_21051_(Attributes.f_22279_);
        if (a == null)
            return;
        // 0.08 per frame on base speed, capped at 25 frames for +200%.
        double want = 0.08 * Math.min(25, n); // capped at +200%
        AttributeModifier cur = a.m_22111_(FRAMES_ID);
        // Leaving an equal modifier alone avoids removing and re-adding it every second.
        if (cur != null && Math.abs(cur.m_22218_() - want) < 1e-9)
            return;
        if (cur != null)
            a.m_22120_(FRAMES_ID);
        if (want > 0)
            a.m_22118_(
                    new AttributeModifier(FRAMES_ID, "vowforge frames", want,
                            AttributeModifier.Operation.MULTIPLY_BASE));
    }

    // --- per-second upkeep --------------------------------------------------

    static void second(ServerPlayer p) {
        St s = ST.get(p.m_20148_());
        long now = p.m_9236_().m_46467_();

        // A charge ends once the player leaves its skill or loses the comp.
        if (s != null && s.charging) {
            double sk = p.getPersistentData().m_128459_("skill");
            // The skill values tie each kind to the technique that feeds its charge. Any other
            // skill ends the charge without a release.
            boolean ok = has(p, s.kind.comp) && switch (s.kind) {
                case GRANITE -> sk == 1205 || sk == 1206;
                case PURPLE -> sk == 215;
                case PIERCING -> sk == 1007;
            };
            if (!ok) {
                end(p, s);
                s.over = 0;
            }
        }

        // T_FEVER: when jackpot ends, the extension is paid back.
        if (s != null && s.feverExt > 0) {
            MobEffect jp = VowConditions.jjc("jackpot");
            if (jp == null || !p.m_21023_(jp)) {
                int ext = s.feverExt;
                s.feverExt = 0;
                p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(c -> {
                            c.PlayerCursePower = 0;
                            c.syncPlayerVariables(p);
                        });
                // Keeps VowEvents' last seen CE in step with the zeroed value.
                VowEvents.PREV_CE.put(p.m_20148_(), 0d);
                // Integer division: 12 extensions give (10 + 2) * 20 = 240 ticks.
                p.m_7292_(new MobEffectInstance(VowEffects.CE_LOCK.get(), (10 + ext / 5) * 20, 0, false, true, true));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 1));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 1));
                p.m_213846_(Component.m_237113_(
                        "[Vow Forge] Bust! The fever breaks after " + ext + " extra seconds.")
                        .m_130940_(ChatFormatting.RED));
            }
        }

        // T_FRAMES: frames build while sprinting.
        boolean fr = has(p, Comp.T_FRAMES);
        // This also runs after the comp is lost, so leftover frames wind down to 0 and the
        // modifier is removed.
        if (fr || (s != null && s.frames > 0)) {
            s = s != null ? s : st(p);
            if (fr && p.m_20142_()) {
                s.frames++;
                s.lastSprint = now;
            } else if (!fr || now - s.lastSprint >= 20) {
                s.frames = 0; // a second without sprinting
            }
            if (s.frames > 0) {
                // Holding them costs one CE per frame each second; unpaid,
                // they end.
                int f = s.frames;
                JujutsucraftModVariables.PlayerVariables cap = p
                        .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
                if (cap != null) {
                    // Holding frames costs one CE per frame each second. Too little CE drops them
                    // all and takes nothing.
                    if (cap.PlayerCursePower < f)
                        s.frames = 0;
                    else {
                        cap.PlayerCursePower -= f;
                        cap.syncPlayerVariables(p);
                    }
                }
            }
            frames(p, s.frames);
        }

        // T_VOLCANO: heat builds while burning; fire resistance is stripped.
        if (has(p, Comp.T_VOLCANO)) {
            s = s != null ? s : st(p);
            // Heat counts consecutive seconds on fire and resets as soon as the player is not
            // burning.
            s.heat = p.m_6060_() ? s.heat + 1 : 0;
            if (p.m_21023_(MobEffects.f_19607_))
                p.m_21195_(MobEffects.f_19607_);
        } else if (s != null) {
            s.heat = 0;
        }

        if (s != null && !has(p, Comp.T_DISMANTLE))
            s.stacks = 0;
    }

    // --- T_REBOOT -----------------------------------------------------------

    static boolean reboot(ServerPlayer p) {
        if (!has(p, Comp.T_REBOOT))
            return false;
        long now = p.m_9236_().m_46467_();
        // Only right after the player's own domain.
        if (now - VowConditions.state(p).lastOwnDomain > 3)
            return false;
        St s = st(p);
        int n = 0;
        for (long t : s.reboots)
            if (t > 0 && now - t <= 6000)
                n++;
        // With 20 max HP and one recent reboot, the cost is 20 * 0.2 * 2 = 8 HP.
        float cost = p.m_21233_() * 0.2f * (n + 1); // 20% max HP per recent reboot, plus one
        // Refused unless at least 1 HP would remain after paying.
        if (cost >= p.m_21223_() - 1) {
            // Not when it would be lethal.
            p.m_213846_(Component.m_237113_("[Vow Forge] Too weak to reboot: the burnout lands.")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }
        VowData.hurtNonLethal(p, cost);
        // Overwrite the oldest slot.
        int slot = 0;
        // Empty slots hold 0 and are picked first. Once all are full, the oldest time is
        // overwritten.
        for (int i = 1; i < s.reboots.length; i++)
            if (s.reboots[i] < s.reboots[slot])
                slot = i;
        s.reboots[slot] = now;

        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
        REBOOTS++;
        p.m_213846_(Component.m_237113_(
                "[Vow Forge] Brain reboot #" + (n + 1) + " (cost " + Math.round(cost) + " HP).")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        return true;
    }

    /** True while a Purple charge is held. */
    static boolean infinityBlocked(ServerPlayer p) {
        St s = ST.get(p.m_20148_());
        return s != null && s.charging && s.kind == Kind.PURPLE;
    }

    private VowLimits() {
    }
}
