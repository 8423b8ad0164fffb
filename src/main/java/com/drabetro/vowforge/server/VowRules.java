package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Premades;
import com.drabetro.vowforge.core.Totals;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Periodic vow enforcement: no-sprint, veiled eyes, health cap, leaking, curse magnet, anchored
 *  and fleeting oaths, self-rend, announcing, heal capping and the death vows. */
public final class VowRules {

    /**
     * Not a concurrent map. Entries are removed only through forget().
     */
    private static final Map<UUID, Long> LAST_ANNOUNCE = new HashMap<>();

    public static int ANNOUNCES;
    public static int MAGNET_PULLS;

    // ---- 5-tick ----

    /** No-sprint: stop sprinting and apply slowness. */
    static void fiveTicks(ServerPlayer p, Totals t) {
        // The 30-tick slowness outlasts the 5-tick check interval, so it stays on while sprinting
        // is attempted.
        if (t.mag(Comp.NO_SPRINT) > 0 && p.m_20142_()) {
            p.m_6858_(false);
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 3, false, false, true));
        }
    }

    // ---- 1 s ----

    static void second(ServerPlayer p, Totals t) {
        // Veiled eyes: keep darkness applied (refreshed when it runs low).
        if (t.mag(Comp.VEILED_EYES) > 0) {
            MobEffectInstance d = p.m_21124_(MobEffects.f_216964_);
            // Refreshed to 200 ticks once under 60. With a check every second (20 ticks), the
            // effect never lapses.
            if (d == null || d.m_19557_() < 60)
                p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0, false, false, false));
        }

        // Health cap: clamp current health to the capped share of max health.
        int cap = t.mag(Comp.HEALTH_CAP);
        if (cap > 0) {
            // Cap is a percentage removed from max health. Max 20 with cap 25 allows 15.
            float max = p.m_21233_() * (100 - cap) / 100.0f;
            if (p.m_21223_() > max) p.m_21153_(max);
        }

        // Leaking: drain cursed energy and record the new value in PREV_CE.
        int leak = t.mag(Comp.LEAKING);
        if (leak > 0) p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(c -> {
                    if (c.PlayerCursePower > 0) {
                        // Drains leak per second, never below 0. PREV_CE is updated only when a
                        // drain happened, so it matches the drained value.
                        c.PlayerCursePower = Math.max(0, c.PlayerCursePower - leak);
                        c.syncPlayerVariables(p);
                        VowEvents.PREV_CE.put(p.m_20148_(), c.PlayerCursePower);
                    }
                });

        // Curse magnet: curses within the radius that have no target and are not the player's
        // own start targeting the player.
        int mag = t.mag(Comp.CURSE_MAGNET);
        // Runs only when f_19797_ is a multiple of 40. The radius in blocks is the magnitude.
        if (mag > 0 && p.f_19797_ % 40 == 0 && !p.m_7500_() && !p.m_5833_()) {
            for (Mob m : p.m_9236_().m_6443_(Mob.class, p.m_20191_().m_82400_(mag),
                    VowRules::livingCurse)) {
                // Mobs that already have a target are left alone.
                if (m.m_5448_() != null) continue;
                // Compared as the string form of the player's UUID.
                if (p.m_20149_().equals(m.getPersistentData().m_128461_("OWNER_UUID"))) continue;
                m.m_6710_(p);
                MAGNET_PULLS++;
            }
        }

        // Per-vow checks run only when the totals show an anchored or fleeting component.
        if (t.mag(Comp.ANCHORED) > 0 || t.mag(Comp.FLEETING) > 0) perVow(p);
    }

    /**
     * Per-vow oaths: a fleeting vow expires after its duration; an anchored vow breaks when the
     * player strays beyond its radius from the stored anchor or leaves its dimension.
     */
    private static void perVow(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        for (VowData.Active a : VowData.actives(p)) {
            if (VowData.suspended(p, a.src())) continue;
            CompoundTag meta = VowData.meta(p, a.src());
            if (meta.m_128456_()) continue; // no anchor recorded: inert
            int fl = a.spec().mag(Comp.FLEETING);
            // 1200 ticks is one minute, so a magnitude of 5 expires 6000 ticks after "at".
            if (fl > 0 && now - meta.m_128454_("at") >= fl * 1200L) {
                VowData.expire(p, a);
                // Stops after one expiry because the active list has changed. Other vows are
                // checked next second.
                return;
            }
            int an = a.spec().mag(Comp.ANCHORED);
            if (an > 0) {
                boolean sameDim = meta.m_128461_("dim").equals(p.m_9236_()
                        .m_46472_().m_135782_().toString());
                double dx = p.m_20185_() - meta.m_128459_("x");
                double dz = p.m_20189_() - meta.m_128459_("z");
                // Horizontal distance only; height is ignored.
                double d = Math.sqrt(dx * dx + dz * dz);
                if (!sameDim || d > an) {
                    // match by source id
                    final String src = a.src();
                    // Breaches every active vow with the same source, not only this one.
                    VowData.breachWhere(p, x -> x.src().equals(src), sameDim
                            ? "strayed " + Math.round(d) + " blocks from your anchor"
                            : "left your anchor's dimension");
                    return;
                }
                // Warns past 85% of the radius. A radius of 100 warns beyond 85 blocks.
                if (d > an * 0.85) p.m_5661_(Component.m_237113_(
                        "Anchored Oath: " + Math.round(d) + "/" + an + " blocks from your anchor")
                        .m_130940_(ChatFormatting.YELLOW), true);
            }
        }
    }

    // ---- off the cast hook ----

    /** Self rend and announce, applied when a technique is cast. */
    static void cast(ServerPlayer p, Totals t) {
        int rend = t.mag(Comp.SELF_REND);
        // Capped at 20% of max health per cast. Max 20 with rend 30 deals 4.
        if (rend > 0) VowData.hurtNonLethal(p, p.m_21233_() * Math.min(20, rend) / 100f);

        if (t.mag(Comp.ANNOUNCE) > 0) {
            long now = p.m_9236_().m_46467_();
            Long last = LAST_ANNOUNCE.get(p.m_20148_());
            // glowing on every cast; the chat message is throttled
            p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false, true));
            // 100 ticks is 5 seconds. The 60-tick glow is applied on every cast regardless.
            if (last == null || now - last >= 100) { // 5 seconds
                LAST_ANNOUNCE.put(p.m_20148_(), now);
                ANNOUNCES++;
                MutableComponent msg = Component
                        .m_237113_(p.m_36316_().getName() + " declares their technique: " + techName(p) + "!")
                        .m_130940_(ChatFormatting.DARK_PURPLE);
                // everyone within 48 blocks
                for (ServerPlayer o : p.m_284548_().m_6907_())
                    if (o.m_20280_(p) <= 48 * 48) o.m_213846_(msg);
            }
        }
    }

    /** The server-side technique name for the announce, best effort. */
    static String techName(ServerPlayer p) {
        int tech = VowData.technique(p);
        // The first matching premade in Premades.ALL iteration order supplies the name.
        for (Premades.Premade pm : Premades.ALL.values()) {
            if (pm.techniques().contains(tech) && pm.techName() != null && !pm.techName().isEmpty())
                return pm.techName();
        }
        return "cursed technique #" + tech;
    }

    // ---- heal interception ----

    /** Health cap: clamp incoming heals so health never exceeds the capped maximum. */
    static float healCap(ServerPlayer p, float amount, Totals t) {
        int cap = t.mag(Comp.HEALTH_CAP);
        if (cap <= 0) return amount;
        float max = p.m_21233_() * (100 - cap) / 100.0f;
        // Returns 0 when health is already at or above the cap. Max 15, health 14, heal 4 gives 1.
        return Math.max(0, Math.min(amount, max - p.m_21223_()));
    }

    // ---- the death vows ----

    /** On death: mark a pending mortal-oath breach, and a pending break of all vows when the
     *  death-breaks-vows game rule applies. */
    static void died(ServerPlayer p) {
        boolean oath = VowData.actives(p).stream().anyMatch(a -> a.spec().has(Comp.MORTAL_OATH));
        if (oath) VowData.root(p).m_128379_("mortalPending", true);
        // Both flags can be set by one death. respawned() gives the death-break precedence.
        if (VowGameRules.deathBreaks(p) && !VowData.actives(p).isEmpty())
            VowData.root(p).m_128379_("deathBreakPending", true);
    }

    /**
     * On respawn: a pending death-break breaches every vow (and supersedes the mortal oath);
     * otherwise a pending mortal oath is breached.
     */
    static void respawned(ServerPlayer p) {
        CompoundTag r = VowData.root(p);
        if (r.m_128471_("deathBreakPending")) {
            r.m_128473_("deathBreakPending");
            // Cleared too, so the mortal oath is not breached a second time on a later respawn.
            r.m_128473_("mortalPending");
            VowData.breachWhere(p, a -> true, "you died (vowforgeDeathBreaksVows)");
            return;
        }
        if (!r.m_128471_("mortalPending")) return;
        r.m_128473_("mortalPending");
        VowData.breach(p, Comp.MORTAL_OATH, "you died");
    }

    static void forget(UUID u) {
        LAST_ANNOUNCE.remove(u);
    }

    static boolean livingCurse(LivingEntity e) {
        return VowConditions.isCurse(e);
    }

    private VowRules() {}
}
