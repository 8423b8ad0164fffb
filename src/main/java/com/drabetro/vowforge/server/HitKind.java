package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hit classification for vow effects: melee is vanilla melee or a JJC
 * basic attack (read from the attacker's "skill" value); a technique hit
 * has an attacker and is neither melee nor of the excluded damage type.
 * Also applies BACKLASH to players' technique hits.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class HitKind {
    private HitKind() {}

    /**
     * Is a JJC "skill" value a basic attack: rounded, its remainder mod
     * 100 is 0–2, and it is neither 0–99 nor below -100.
     */
    public static boolean basicSkill(double raw) {
        // Compare the rounded value.
        long v = Math.round(raw);
        // For example, 100, 101, 102 and 201 pass, while 0 to 99, 150 and anything below -100
        // fail. Among negatives, only -100 passes.
        if (v == 0 || v < -100) return false;
        // Java's remainder keeps the sign. So negative values that are not whole multiples of 100
        // fail the next test.
        long i = v % 100;
        if (i < 0 || i > 2) return false;
        // 1 and 2 pass the remainder test and are rejected only here.
        if (v >= 0 && v < 100) return false;
        return true;
    }

    /**
     * A "damage_curse" / "damage_combat" hit dealt directly by its
     * attacker while the attacker's skill value is a basic attack.
     */
    public static boolean jjcBasic(DamageSource s) {
        var att = s.m_7639_();
        // Indirect hits, where the direct source differs from the attacker, never count as basic
        // attacks.
        if (att == null || s.m_7640_() != att) return false;
        String id = s.m_19385_();
        boolean c = "damage_curse".equals(id)
                || "damage_combat".equals(id);
        if (!c || att.getPersistentData() == null) return false;
        return basicSkill(att.getPersistentData().m_128459_("skill"));
    }

    /** Vanilla melee, or a JJC basic-attack hit. */
    public static boolean isMelee(DamageSource s) {
        return VowEvents.isMelee(s) || jjcBasic(s);
    }

    /**
     * Does the hit carry damage type {@code t}? A JJC basic-attack hit
     * also matches {@link DamageTypes#f_268464_}.
     */
    public static boolean isType(DamageSource s,
                                 net.minecraft.resources.ResourceKey<DamageType> t) {
        // && binds tighter than ||, so only the basic-attack fallback is limited to
        // DamageTypes.f_268464_.
        return s.m_276093_(t)
                || t == DamageTypes.f_268464_ && jjcBasic(s);
    }


    /** Intentionally empty. */
    public static void noMeleeBacklash(ServerPlayer p, float dmg) {
    }

    /**
     * A hit with an attacker that is neither melee nor of the excluded
     * damage type.
     */
    public static boolean technique(DamageSource s) {
        // Hits with no attacker, melee hits and the excluded type are never technique hits.
        return s.m_7639_() != null
                && !isMelee(s)
                && !s.m_276093_(DamageTypes.f_268511_);
    }

    /** Technique hits that backlashed onto their player. */
    public static int BACKLASHED;

    /**
     * BACKLASH: a player's technique hit on another entity hurts the
     * player for mag% of the damage, never lethally.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void backlash(LivingHurtEvent e) {
        try {
            DamageSource s = e.getSource();
            // Self-hits and zero-damage hits never backlash. LOWEST priority uses the final
            // amount.
            if (s.m_7639_() instanceof ServerPlayer p
                    && p != e.getEntity()
                    && e.getAmount() > 0
                    && technique(s)) {
                int mag = VowEffects.totals(p).mag(Comp.BACKLASH);
                if (mag > 0) {
                    // For example, a 20-damage hit with magnitude 25 sends 5 damage back onto the
                    // player.
                    VowData.hurtNonLethal(p, e.getAmount() * mag / 100f);
                    BACKLASHED++;
                }
            }
        } catch (RuntimeException ignore) {
            // a failed lookup never breaks the hit
        }
    }
}
