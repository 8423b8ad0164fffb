// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.entity;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A liquid metal creation, owned (OWNER_UUID) by its caster: every 5 ticks of its life ("cnt_life")
 * it fires a {@link LiquidMetalEntity} bullet, owned by the creation, from where it floats straight
 * along its owner's look at 2 blocks a tick; after the third shot, or without its owner, it is gone.
 */
public class LiquidMetalCreationEntity extends Entity {
    public LiquidMetalCreationEntity(EntityType<? extends LiquidMetalCreationEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        CompoundTag data = getPersistentData();
        double life = data.m_128459_("cnt_life");
        data.m_128347_("cnt_life", life + 1);
        Entity owner = GetEntityFromUUIDProcedure.execute(m_9236_(), data.m_128461_("OWNER_UUID"));
        if (owner == null || life >= 15) {
            m_146870_();
            return;
        }
        if (life % 5 != 0) return;
        LiquidMetalEntity bullet = JujutsucraftModEntities.LIQUID_METAL.get().m_20615_(m_9236_());
        bullet.m_6034_(m_20185_(), m_20186_(), m_20189_());
        bullet.m_20256_(owner.m_20252_(1.0f).m_82490_(2.0));
        bullet.getPersistentData().m_128359_("OWNER_UUID", m_20149_());
        m_9236_().m_7967_(bullet);
    }
}
