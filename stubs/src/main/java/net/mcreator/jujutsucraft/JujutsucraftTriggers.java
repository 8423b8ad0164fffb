// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.GraniteBlast2Procedure;
import net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure;
import net.mcreator.jujutsucraft.procedures.HairpinProcedure;
import net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure;
import net.mcreator.jujutsucraft.procedures.LiquidMetalProcedure;
import net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.TechniquePureLoveProcedure;
import net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When JujutsuCraft's procedures run: a death runs WhenEntityDieProcedure, a player's attack runs
 * the melee strike (RangeAttackProcedure) at its target, and each tick of a player's domain effect
 * runs the domain's tick; while the cursed technique effect is on, the technique named by the
 * player's "skill" runs each tick. The mod names no skill number for Yorozu's liquid metal; 9905
 * is the stand-in's own pick.
 */
@Mod.EventBusSubscriber(modid = "jujutsucraft")
public final class JujutsucraftTriggers {
    private JujutsucraftTriggers() {
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent e) {
        Entity entity = e.getEntity();
        WhenEntityDieProcedure.execute(entity.m_9236_(), entity, e.getSource().m_7639_());
    }

    /** LOWEST: the strike follows only an attack no one canceled. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void attacked(AttackEntityEvent e) {
        Entity target = e.getTarget();
        RangeAttackProcedure.execute(target.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), e.getEntity());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || !p.m_6084_()) return;
        Level level = p.m_9236_();
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        if (p.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
            DomainExpansionOnEffectActiveTickProcedure.execute(level, x, y, z, p);
        if (!p.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) return;
        switch ((int) p.getPersistentData().m_128459_("skill")) {
            case 215 -> HollowPurpleProcedure.execute(level, x, y, z, p);
            case 515 -> TechniquePureLoveProcedure.execute(level, p);
            case 1007 -> PiercingBloodProcedure.execute(level, x, y, z, p);
            case 1205 -> GraniteBlastProcedure.execute(level, x, y, z, p);
            case 1206 -> GraniteBlast2Procedure.execute(level, x, y, z, p);
            case 3406, 3407 -> HairpinProcedure.execute(level, x, y, z, p);
            case 9905 -> LiquidMetalProcedure.execute(level, x, y, z, p);
            default -> { }
        }
    }
}
