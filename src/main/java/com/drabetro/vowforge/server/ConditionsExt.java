package com.drabetro.vowforge.server;

import com.drabetro.vowforge.core.Comp;
import com.drabetro.vowforge.core.VowSpec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The C_* leaves that need event-tracked state; everything else is
 * passed on to VowConditions.
 */
@Mod.EventBusSubscriber(modid = "vowforge")
public final class ConditionsExt {
    private ConditionsExt() {}

    /** "Right after dealing finishing blow" window (3 seconds). */
    public static final long FINISHER_TICKS = 60;
    /**
     * Maps a player's UUID to the tick of their last qualifying hit. It is cleared on logout.
     */
    private static final Map<UUID, Long> FINISHED = new HashMap<>();

    /** Routing seam for the components this class owns. */
    public static boolean met(ServerPlayer p, VowSpec v, Comp c, int d) {
        // A stamp at tick 500 satisfies the condition through tick 560.
        if (c == Comp.C_FINISHER) {
            Long t = FINISHED.get(p.m_20148_());
            return t != null
                    && p.m_9236_().m_46467_() - t <= FINISHER_TICKS;
        }
        // Every other component is decided by VowConditions.
        return VowConditions.met(p, v, c, d);
    }

    /**
     * Stamps the attacking player when a hit leaves its victim alive at
     * 30% health or less.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hurt(LivingHurtEvent e) {
        // Canceled hits never stamp. LOWEST priority reads the amount after other handlers have
        // changed it.
        if (e.isCanceled()) return;
        if (!(e.getSource().m_7639_() instanceof ServerPlayer p)
                || p == e.getEntity()) return;
        LivingEntity v = e.getEntity();
        // With max 20 and health 10, a 5-damage hit leaves 5 ≤ 6 and stamps. A 10-damage hit
        // leaves 0, which is a kill and does not stamp.
        float hp = v.m_21223_() - e.getAmount();
        if (hp > 0 && hp <= v.m_21233_() * 0.3f) {
            FINISHED.put(p.m_20148_(), p.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        FINISHED.remove(e.getEntity().m_20148_());
    }
}
