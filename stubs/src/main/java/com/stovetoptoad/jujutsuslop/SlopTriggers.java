// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop;

import com.stovetoptoad.jujutsuslop.csm.CsmCaptureRewards;
import com.stovetoptoad.jujutsuslop.domain.clash.DomainClashes;
import com.stovetoptoad.jujutsuslop.progression.VanillaHostileExperience;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * When Jujutsu Slop's rewards and clashes run: a player's kill of a vanilla hostile mob pays its
 * Combat XP, a curse killed by a Cursed Spirit Manipulation user (technique 18 or 51) is captured,
 * a curse summoned by such a user is deployed as theirs, and a player's open domain clashes with every other domain within 10 blocks at the start of each
 * tick.
 */
@Mod.EventBusSubscriber(modid = "jujutsuslop")
public final class SlopTriggers {
    private SlopTriggers() {
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent e) {
        if (!(e.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        LivingEntity victim = e.getEntity();
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (victim instanceof Enemy && type != null && type.m_135827_().equals("minecraft"))
            VanillaHostileExperience.killed(killer, victim);
        if (victim.getPersistentData().m_128471_("CursedSpirit") && csm(killer)) CsmCaptureRewards.award(killer, victim);
    }

    /** A curse summoned by a Cursed Spirit Manipulation user carries Slop's deployment marks. */
    public static void summoned(Entity summon, Entity owner) {
        if (!summon.getPersistentData().m_128471_("CursedSpirit") || !csm(owner)) return;
        summon.getPersistentData().m_128379_("CSM_DEPLOYED", true);
        summon.getPersistentData().m_128359_("JSLOP_CSM_OWNER", owner.m_20149_());
    }

    private static boolean csm(Entity e) {
        double technique = e.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> v.PlayerCurseTechnique).orElse(0.0);
        return technique == 18 || technique == 51;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.START || !(e.player instanceof ServerPlayer p) || !p.m_6084_()) return;
        MobEffect domain = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
        if (!p.m_21023_(domain)) return;
        for (LivingEntity other : p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(10.0),
                o -> o != p && o.m_21023_(domain)))
            DomainClashes.clash(p, other);
    }
}
