package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Compatibility with jslop.
 *
 * - No Guard: blocks guarding while the player's vows carry Comp.NO_GUARD.
 * - Rika boost: jslop stashes a base CE max when its Rika boost starts. While
 *   vowforge's ceMaxSet cap is engaged, that stash could capture the capped value,
 *   so the uncapped max is remembered before the boost and restored into jslop's
 *   base on the first boosted tick. While the cap applies (or was just released),
 *   the current max is written to jslop's last-set record.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class SlopCompat {
    /**
     * Static members only; never instantiated.
     */
    private SlopCompat() {}

    /**
     * Keyed by UUID, so the message throttle carries across respawns.
     */
    private static final Map<UUID, Long> LAST_GUARD_MSG = new HashMap<>();
    private static final String RIKA_BOOSTED = "jslop_rika_ce_boosted";
    private static final String RIKA_BASE = "jslop_rika_base_ce_max";
    // jslop's record of the max it last set
    private static final String RIKA_LAST_SET = "jslop_rika_last_set_max";
    // the uncapped max, kept while no Rika boost is active
    private static final String PRE_BOOST_BASE = "vowforgeRikaPreBase";
    // set once the current boost's base has been checked
    private static final String BOOST_SEEN = "vowforgeRikaSeen";
    // whether ceMaxSet was engaged on the previous tick
    private static final String WAS_CAPPING = "vowforgeRikaCapping";
    public static int GUARD_BLOCKS;
    public static int RIKA_BASE_FIXES;

    /**
     * True when No Guard forbids this player from guarding; tells them so,
     * at most once every 40 ticks.
     */
    public static boolean guardBlocked(ServerPlayer player) {
        if (player == null) return false;
        if (VowEffects.totals(player).mag(Comp.NO_GUARD) <= 0) return false;
        GUARD_BLOCKS++;
        long now = player.m_9236_().m_46467_();
        Long last = LAST_GUARD_MSG.get(player.m_20148_());

        if (last == null || now - last >= 40L) {
            LAST_GUARD_MSG.put(player.m_20148_(), now);
            player.m_5661_(Component.m_237113_("No Guard: you can't guard.")
                    .m_130940_(ChatFormatting.RED), true);
        }
        return true;
    }

    /**
     * END phase and LOWEST priority, so this sees the max after handlers of higher priority on
     * this event have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void afterTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        JujutsucraftModVariables.PlayerVariables cap = player.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (cap == null) return;

        CompoundTag pd = player.getPersistentData();
        CompoundTag vf = VowData.root(player);
        boolean engaged = vf.m_128441_("ceMaxSet");
        double effective = cap.PlayerCursePowerMAX;
        // Capping means the current max sits on our stored ceMaxSet value. If it is engaged but
        // the max has moved elsewhere, it counts as not capping.
        final boolean capping = engaged
                && Math.abs(effective - vf.m_128459_("ceMaxSet")) < 1e-6; // our own clamp is in effect

        // A boost counts only when the flag is set and jslop's base is positive.
        boolean rikaBoosted = pd.m_128471_(RIKA_BOOSTED) && pd.m_128459_(RIKA_BASE) > 0;
        if (!rikaBoosted) {
            // no boost yet: remember the uncapped max as the base for the next one
            pd.m_128347_(PRE_BOOST_BASE, capping ? vf.m_128459_("ceMaxBase") : effective);
            // Cleared so the next boost gets its first-tick check again.
            pd.m_128473_(BOOST_SEEN);
            pd.m_128473_(WAS_CAPPING);
            return;
        }
        if (!pd.m_128471_(BOOST_SEEN)) {
            // first boosted tick: replace a base jslop took from our capped max
            double preBase = pd.m_128459_(PRE_BOOST_BASE);
            // A small drift is left alone. With a pre-boost base of 100, a jslop base of 80 is
            // replaced but 100.5 is kept.
            if (preBase > 0.0 && Math.abs(pd.m_128459_(RIKA_BASE) - preBase) > 1.0) {
                pd.m_128347_(RIKA_BASE, preBase);
                RIKA_BASE_FIXES++;
            }
            pd.m_128379_(BOOST_SEEN, true);
        }
        boolean wasCapping = pd.m_128471_(WAS_CAPPING);
        // while our cap applies, or on the tick it was cleared, record the max as last set
        if (capping || wasCapping && !engaged) {
            pd.m_128347_(RIKA_LAST_SET, effective);
        }
        // Stores engaged rather than capping, so the release test above follows the ceMaxSet tag
        // itself.
        pd.m_128379_(WAS_CAPPING, engaged);
    }
}
