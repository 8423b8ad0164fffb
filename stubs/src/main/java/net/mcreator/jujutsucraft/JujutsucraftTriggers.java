// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.GraniteBlast2Procedure;
import net.mcreator.jujutsucraft.procedures.GraniteBlastProcedure;
import net.mcreator.jujutsucraft.procedures.HairpinProcedure;
import net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure;
import net.mcreator.jujutsucraft.procedures.LiquidMetalProcedure;
import net.mcreator.jujutsucraft.procedures.PiercingBloodProcedure;
import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.mcreator.jujutsucraft.procedures.StrawDollNailProcedure;
import net.mcreator.jujutsucraft.procedures.TechniquePureLoveProcedure;
import net.mcreator.jujutsucraft.procedures.WhenEntityDieProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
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
 * is the stand-in's own pick, as are 3405 for a Straw Doll nail and a cast's cost and cooldown.
 */
@Mod.EventBusSubscriber(modid = "jujutsucraft")
public final class JujutsucraftTriggers {
    /** Cursed energy a cast costs, and the ticks of the technique cooldown it starts. */
    public static final double CAST_COST = 20;
    public static final int COOLDOWN = 100;

    private JujutsucraftTriggers() {
    }

    /**
     * The technique key pressed for a skill: out of cooldown and with the cursed energy to pay, the
     * cast begins (the cursed technique effect and its cooldown in one tick, the key held, a reach
     * "Range" of 1 block). Returns why it can't, or null.
     */
    public static String pressTechnique(ServerPlayer p, double skill) {
        JujutsucraftModVariables.PlayerVariables vars =
                p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (p.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) return "the technique is cooling down";
        if (vars == null || vars.PlayerCursePower < CAST_COST) return "too little cursed energy";
        vars.PlayerCursePower -= CAST_COST;
        vars.syncPlayerVariables(p);
        CompoundTag data = p.getPersistentData();
        data.m_128347_("skill", skill);
        data.m_128379_("PRESS_Z", true);
        data.m_128347_("cnt1", 0);
        data.m_128347_("cnt6", 0);
        data.m_128347_("Range", 1.0);
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 2000, 0, false, false));
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), COOLDOWN, 0, false, false));
        return null;
    }

    /** The technique key let go. */
    public static void releaseTechnique(ServerPlayer p) {
        p.getPersistentData().m_128379_("PRESS_Z", false);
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
            case 3405 -> StrawDollNailProcedure.execute(level, x, y, z, p);
            case 3406, 3407 -> HairpinProcedure.execute(level, x, y, z, p);
            case 9905 -> LiquidMetalProcedure.execute(level, x, y, z, p);
            default -> { }
        }
    }
}
