// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A liquid metal bullet, owned (OWNER_UUID) by the creation that fired it: each tick its life
 * ("cnt_life") counts up and it moves by its velocity; at 100 it is gone.
 */
public class LiquidMetalEntity extends Entity {
    public LiquidMetalEntity(EntityType<? extends LiquidMetalEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        CompoundTag data = getPersistentData();
        double life = data.m_128459_("cnt_life") + 1;
        data.m_128347_("cnt_life", life);
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        if (life >= 100) m_146870_();
    }
}
