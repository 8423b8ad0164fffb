package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Pacts;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Pact mechanics around signing and damage:
 *
 * 1. BOUNTY COOLDOWN. Every ended bounty is remembered here and a
 *    repeat signing between the same pair is refused for 10 minutes in
 *    either direction. In-memory only: a restart forgets it.
 *
 * 2. HP-LINK. A linked partner takes its share of the victim's damage
 *    only while that keeps the partner at or above 20% of max HP.
 *
 * 3. POWER POOL. Both players' cursed energy is set to the pair's
 *    combined current/max proportion.
 */
public final class PactFixes {

    /** Bounty cooldown per pair. */
    public static final long BOUNTY_COOLDOWN_MS = 10 * 60_000L;
    /** HP-link forwarding stops when the partner would drop below this
     *  fraction of max HP. */
    public static final float LINK_FLOOR = 0.20f;
    /** Reentrancy guard: damage forwarded to a linked partner must not
        be routed again. */
    private static boolean busy;

    /**
     * Maps a pair() key to the System.currentTimeMillis() at which the bounty ended.
     */
    private static final Map<String, Long> BOUNTY_ENDED = new HashMap<>();

    private PactFixes() {}

    /** Canonical pair key, independent of argument order. */
    private static String pair(UUID a, UUID b) {
        // The lower UUID always comes first, so pair(x, y) and pair(y, x) give the same key.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static boolean bounty(Pacts.Pact d) {
        // A null definition is never a bounty.
        return d != null && d.mech().containsKey(Pacts.Mech.BOUNTY);
    }

    /** The bounty cooldown refusal (with the wait in the reply), then
        ordinary pact rules. */
    static String check(ServerPlayer a, ServerPlayer b, Pacts.Pact d, boolean ignoreOwn) {
        if (bounty(d)) {
            // The key does not depend on order, so the cooldown binds either player signing.
            Long ended = BOUNTY_ENDED.get(pair(a.m_20148_(), b.m_20148_()));
            // With no record, left is 0 and nothing is refused. For example, 1 ms left rounds up
            // to 1 tick, and 360000 ms becomes 7200 ticks.
            long left = ended == null ? 0 : ended + BOUNTY_COOLDOWN_MS - System.currentTimeMillis();
            // milliseconds to ticks, rounded up
            if (left > 0) return "You and " + b.m_36316_().getName()
                    + " can sign another bounty in " + VowLog.mmss((int) ((left + 49) / 50));
        }
        // Non-bounty pacts, and bounties past their cooldown, fall through to the ordinary rules.
        return VowPacts.check(a, b, d, ignoreOwn);
    }

    /** Removes the pact; a bounty end starts the cooldown. */
    static void ended(VowPacts.Inst i) {
        // The end time is stamped only for bounty definitions, and before the pact is removed.
        if (bounty(i.def()))
            BOUNTY_ENDED.put(pair(i.a, i.b), System.currentTimeMillis());
        VowPacts.remove(i);
    }

    /** Sets both players' cursed energy to the same fraction of their
        maximum, taken from the pair's combined current and max. */
    static void sharePool(ServerPlayer a, ServerPlayer b) {
        JujutsucraftModVariables.PlayerVariables ca = VowPacts.cap(a);
        JujutsucraftModVariables.PlayerVariables cb = VowPacts.cap(b);
        if (ca == null || cb == null) return;
        // Written as !(x > 0), this also rejects a NaN maximum. Either side failing leaves both
        // pools unchanged.
        if (!(ca.PlayerCursePowerMAX > 0) || !(cb.PlayerCursePowerMAX > 0)) return;
        // A negative current value counts as 0.
        double total = Math.max(0, ca.PlayerCursePower) + Math.max(0, cb.PlayerCursePower);
        double maxTotal = ca.PlayerCursePowerMAX + cb.PlayerCursePowerMAX;
        // Capped at 1 so an overfull pair never exceeds max. For example, 50/100 and 250/300 give
        // 300/400 = 0.75, so the players end at 75 and 225.
        double proportion = Math.min(1.0, total / maxTotal);
        ca.PlayerCursePower = proportion * ca.PlayerCursePowerMAX;
        cb.PlayerCursePower = proportion * cb.PlayerCursePowerMAX;
        ca.syncPlayerVariables(a);
        cb.syncPlayerVariables(b);
        // PREV_CE receives the pooled values just synced.
        VowEvents.PREV_CE.put(a.m_20148_(), ca.PlayerCursePower);
        VowEvents.PREV_CE.put(b.m_20148_(), cb.PlayerCursePower);
    }

    /**
     * Bounty + HP-link damage routing. Returns the damage the victim
     * keeps. The bounty bonus is applied first, then each linked
     * partner in range takes its share of the result as non-lethal
     * damage, unless that would drop the partner below the floor.
     */
    static float onHurt(ServerPlayer victim, DamageSource ds, float dmg) {
        // While a share is being forwarded, the partner's own hurt call passes through unchanged,
        // so it is neither boosted nor linked again.
        if (busy) return dmg;
        // Bounty: the pact's initiator deals bonus damage to the partner
        if (ds.m_7639_() instanceof ServerPlayer attacker && attacker != victim) {
            var it = VowPacts.between(attacker, victim, Pacts.Mech.BOUNTY);
            // Only the pact's A side gets the bonus, never its partner.
            if (it != null && it.isA(attacker.m_20148_())) {
                int pc = it.def().mech().get(Pacts.Mech.BOUNTY);
                // For example, a bounty of 25 turns 10 damage into 12.5.
                dmg *= 1f + pc / 100f;
            }
        }
        for (var it : VowPacts.of(victim.m_20148_())) {
            Integer link = it.def().mech().get(Pacts.Mech.DAMAGE_LINK);
            if (link == null) continue;
            // On a one-way link, a victim on the A side keeps all of its damage.
            if (it.isA(victim.m_20148_()) && !it.def().symmetric()) continue;
            ServerPlayer partner = VowPacts.online(it.partner(victim.m_20148_()));
            if (partner == null || !VowPacts.near(partner, victim, 64.0)) continue;
            if (partner == ds.m_7639_()) continue; // the attacker takes no linked share
            // Each share is taken from what remains after earlier partners. With two 50% links, 10
            // damage sends 5, then 2.5, and the victim keeps 2.5.
            float carve = dmg * link / 100f;
            // forwarding stops at the partner's health floor
            if (partner.m_21223_() - carve < partner.m_21233_() * LINK_FLOOR) continue;
            dmg -= carve;
            // The finally block resets the guard even if the forwarded damage throws.
            busy = true;
            try {
                VowData.hurtNonLethal(partner, carve);
            } finally {
                busy = false;
            }
        }
        return dmg;
    }
}
