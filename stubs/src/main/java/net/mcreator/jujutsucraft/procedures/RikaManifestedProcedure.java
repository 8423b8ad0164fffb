// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/** Is the entity's Rika manifested: a living jujutsucraft:rika it owns ("OWNER_UUID") within 16 blocks (the stand-in's own rule). */
public class RikaManifestedProcedure {
    public static boolean execute(LevelAccessor world, Entity entity) {
        return !world.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(16), e -> e.m_6084_()
                && "jujutsucraft:rika".equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
                && entity.m_20149_().equals(e.getPersistentData().m_128461_("OWNER_UUID"))).isEmpty();
    }
}
