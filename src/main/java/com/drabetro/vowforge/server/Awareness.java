package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the awareness materials (UNSEEN_BLADE / SPOTTED) from how combat
 * actually unfolds: a combatant becomes aware of you when you hit it,
 * when it hits you, or when a mob picks you as its target.
 * Awareness expires after WINDOW ticks.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class Awareness {
    private Awareness() {}

    /** ~10 seconds of enemy awareness after a provoking interaction. */
    public static final int WINDOW = 200;
    /** Scan radius for {@link #anyAware}. */
    public static final int SCAN = 24;

    private static final String KEY = "vf_aware";

    /** Record that {@code aware} knows about you, right now. */
    public static void mark(net.minecraft.world.entity.LivingEntity aware,
                            ServerPlayer you) {
        // The tag under KEY maps a player's id to the last tick this entity noticed that player.
        // It is written back at the end of this method.
        CompoundTag seen = aware.getPersistentData().m_128469_(KEY);
        long now = you.m_9236_().m_46467_();
        // Prune stale entries so the map never grows unbounded.
        for (String id : seen.m_128431_().toArray(new String[0])) {
            // An entry exactly WINDOW ticks old is kept. This matches the <= test in aware().
            if (now - seen.m_128454_(id) > WINDOW) seen.m_128473_(id);
        }
        // The stamp is written after pruning, so this player's entry is never dropped in the same
        // call.
        seen.m_128356_(you.m_20149_(), now);
        aware.getPersistentData().m_128365_(KEY, seen);
    }

    /** Is {@code aware} currently aware of {@code you}? */
    public static boolean aware(net.minecraft.world.entity.LivingEntity aware,
                                ServerPlayer you) {
        // A mob's current target counts as aware even without any stamp.
        if (aware instanceof Mob m && m.m_5448_() == you) return true;
        CompoundTag seen = aware.getPersistentData().m_128469_(KEY);
        String id = you.m_20149_();
        // A missing id means unaware. For example, a stamp at tick 1000 stays aware through tick
        // 1200 but not at 1201.
        return seen.m_128441_(id)
                && you.m_9236_().m_46467_() - seen.m_128454_(id) <= WINDOW;
    }

    /** Is SOME living thing near {@code you} already aware of you. */
    public static boolean anyAware(ServerPlayer you) {
        // The search box is the player's box grown by SCAN blocks on every side. The player itself
        // and dead entities never count.
        return !you.m_9236_().m_6443_(
                net.minecraft.world.entity.LivingEntity.class,
                you.m_20191_().m_82400_(SCAN),
                e -> e != you && e.m_6084_() && aware(e, you)).isEmpty();
    }

    /* ---- damage payoffs ---- */

    /** Sneak hits that got the UNSEEN_BLADE bonus. */
    public static int SNEAK_HITS;

    /**
     * Damage multiplier a swing lands with. Sneak-attacks = UNSEEN_BLADE
     * when the target is unaware; open-combat penalty = SPOTTED when the
     * target is aware. Neither key present ⇒ 1×, so vows without them
     * are untouched.
     */
    public static float dealt(ServerPlayer attacker,
                              net.minecraft.world.entity.LivingEntity target,
                              Totals t) {
        int sneak = t.mag(Comp.UNSEEN_BLADE);
        int spot = t.mag(Comp.SPOTTED);
        // With neither key present, the hit stays at 1× and no awareness lookup is done.
        if (sneak == 0 && spot == 0) return 1f;
        boolean unseen = !aware(target, attacker);
        if (unseen) {
            if (sneak > 0) SNEAK_HITS++;
            // With sneak 50 the hit lands at 1.5×. With only SPOTTED set, an unseen hit lands at
            // 1× and is not counted.
            return 1f + sneak / 100f;
        }
        // With spot 30 the hit lands at 0.7×. Spot of 100 or more gives 0, never a negative
        // multiplier.
        return Math.max(0f, 1f - spot / 100f);
    }

    /* ---- awareness marking ---- */

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent e) {
        var victim = e.getEntity();
        // Damage dealt → you picked the fight.
        if (e.getSource().m_7639_() instanceof ServerPlayer p
                && p != victim) {
            mark(victim, p);
        }
        // Victim being hit → they're now engaged with their attacker.
        if (victim instanceof ServerPlayer p
                && e.getSource().m_7639_() instanceof
                        net.minecraft.world.entity.LivingEntity att
                && att != p) {
            mark(att, p);
        }
    }

    /** A mob choosing to target you == you reading as a threat. */
    @SubscribeEvent
    public static void target(net.minecraftforge.event.entity.living
            .LivingChangeTargetEvent e) {
        // Any entity switching its target to a player marks awareness, whatever its previous
        // target was.
        if (e.getNewTarget() instanceof ServerPlayer p) {
            mark(e.getEntity(), p);
        }
    }
}
