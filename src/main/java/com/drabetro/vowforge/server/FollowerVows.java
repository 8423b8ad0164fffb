package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.Totals;
import com.drabetro.vowforge.core.VowFollowers;
import com.drabetro.vowforge.core.VowNeeds;
import com.drabetro.vowforge.core.VowSpec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The follower vows, enforced in TWO directions:
 *
 *   dealt  FOLLOWER_FURY / FOLLOWER_FRAILTY scale the hits a player's
 *          followers deal.
 *   taken  FOLLOWER_FRAGILITY / FOLLOWER_WARD scale the hits a player's
 *          followers take.
 *
 * "Follower" is identity-tested, not assumed: a live non-player entity
 * whose owner tag names an online player and whose type VowFollowers
 * accepts.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class FollowerVows {
    private FollowerVows() {}

    /** uuid string → player; followers resolve by their owner tag. */
    private static final Map<String, ServerPlayer> ONLINE = new HashMap<>();

    /* ---------------- lifecycle ---------------- */

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // The key is the UUID in string form, so it can be looked up directly from the owner tags.
        if (e.getEntity() instanceof ServerPlayer p)
            ONLINE.put(p.m_20148_().toString(), p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p)
            ONLINE.remove(p.m_20148_().toString());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Re-registering once a second keeps the map pointing at the player's current object if it
        // changes after login. The entry is at most 20 ticks stale.
        if (e.phase == TickEvent.Phase.END
                && e.player instanceof ServerPlayer p
                && p.f_19797_ % 20 == 0) {
            ONLINE.put(p.m_20148_().toString(), p);
        }
    }

    /* ---------------- identity ---------------- */

    /**
     * The OWNING player if {@code e} is a live follower whose owner is
     * online; null for everyone else. Entities tagged {@code Ambush}
     * never count.
     */
    public static Player ownerOf(Entity e) {
        if (!(e instanceof LivingEntity le)) return null;
        // Players and dead entities are never followers.
        if (e instanceof Player || !le.m_6084_()) return null;
        var tag = e.getPersistentData();
        if (tag == null || tag.m_128471_("Ambush")) return null;
        // OWNER_UUID first, the CSM owner tag as fallback.
        String owner = tag.m_128461_("OWNER_UUID");
        // An empty OWNER_UUID falls back to the other owner tag.
        if (owner.isEmpty()) {
            owner = tag.m_128461_("JSLOP_CSM_OWNER");
        }
        // A follower whose owner is offline gets no scaling in either direction.
        ServerPlayer p = owner.isEmpty() ? null : ONLINE.get(owner);
        if (p == null) return null;
        // The entity type id plus the spirit markers decide whether it
        // counts as a follower.
        var key = ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_());
        // A non-empty JSLOP_CSM_OWNER tag marks a spirit even when OWNER_UUID names the owner.
        boolean spirit = tag.m_128471_("CursedSpirit")
                || tag.m_128471_("CSM_DEPLOYED")
                || !tag.m_128461_("JSLOP_CSM_OWNER").isEmpty();
        // An unregistered type is passed as an empty namespace and path.
        return VowFollowers.follower(key == null ? "" : key.m_135827_(),
                key == null ? "" : key.m_135815_(), spirit)
                ? p : null;
    }

    /* ---------------- damage factors ---------------- */

    /** Dealt-damage multiplier for the FOLLOWER'S (attacking) side. */
    public static double dealtFactor(ServerPlayer owner) {
        return dealtFactor(VowEffects.totals(owner));
    }

    /** Same factor from caller-supplied Totals. */
    public static double dealtFactor(Totals t) {
        int fury = t.mag(Comp.FOLLOWER_FURY);
        // The bonus is capped at limDealt, lifted by however far fury
        // runs past its own cap.
        int excess = Math.max(0,
                fury - Comp.FOLLOWER_FURY.cap);
        // For example, if the cap were 50 and limDealt 100, fury 80 with frailty 10 gives excess
        // 30 and a limit of 130. Then eff = min(130, 70) = 70, giving 1.7×. The limit never
        // exceeds 10000.
        double eff = Math.min(Math.min(Totals.SAFE_DEALT, Totals.limDealt + excess),
                fury - t.mag(Comp.FOLLOWER_FRAILTY));
        // When frailty outruns fury by 95, 1 − 0.95 = 0.05 is raised to the floor of 0.1.
        return Math.max(0.1, 1 + eff / 100.0);
    }

    /** taken-damage multiplier for the FOLLOWER's side. */
    public static double takenFactor(ServerPlayer owner) {
        Totals t = VowEffects.totals(owner);
        // Only the reduction side is bounded. If limDR were 60, ward 80 with no fragility gives 1
        // − 0.6 = 0.4. Fragility has no upper bound here.
        return 1 + Math.max(-Totals.limDR,
                t.mag(Comp.FOLLOWER_FRAGILITY)
                        - t.mag(Comp.FOLLOWER_WARD)) / 100.0;
    }

    /** Scales hits dealt by followers and hits taken by followers. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent e) {
        try {
            // When one follower hits another, both factors multiply together.
            double mult = 1;
            if (ownerOf(e.getSource().m_7639_()) instanceof ServerPlayer o) {
                mult *= dealtFactor(o);
            }
            if (ownerOf(e.getEntity()) instanceof ServerPlayer o) {
                mult *= takenFactor(o);
            }
            if (mult != 1) {
                SCALED++;
                e.setAmount((float) (e.getAmount() * mult));
            }
        } catch (RuntimeException ignore) {
            // a failed lookup never breaks the hit
        }
    }

    /** Follower hits actually scaled. */
    public static int SCALED;

    /* ---------------- requirements ---------------- */

    /**
     * VowData's strict requirement, or else the vow's requirement for
     * the player's technique.
     */
    public static String requirementStrict(Player p, String keeper, VowSpec v) {
        // A null strict result falls through to the requirement for the player's technique.
        String strict = VowData.requirementStrict(p, keeper, v);
        return strict != null ? strict : VowNeeds.requirement(
                v, VowData.technique(p));
    }

}
