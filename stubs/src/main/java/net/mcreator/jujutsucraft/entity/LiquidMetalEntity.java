// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.entity;

import java.util.List;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A liquid metal bullet, owned (OWNER_UUID) by the creation that fired it: each tick its life
 * ("cnt_life") counts up and it moves by its velocity, in steps of at most half a block so it
 * passes through nothing unseen; the first living entity its box touches that the creation may
 * attack takes 5 damage (from the creation's owner) and the bullet is gone. At 100 it is gone.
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
        Entity creation = GetEntityFromUUIDProcedure.execute(m_9236_(), data.m_128461_("OWNER_UUID"));
        Entity shooter = creation == null ? this : creation;
        Vec3 v = m_20184_();
        int steps = Math.max(1, (int) Math.ceil(v.m_82553_() / 0.5));
        for (int i = 0; i < steps; i++) {
            m_6034_(m_20185_() + v.f_82479_ / steps, m_20186_() + v.f_82480_ / steps, m_20189_() + v.f_82481_ / steps);
            List<LivingEntity> hit = m_9236_().m_6443_(LivingEntity.class, m_20191_(),
                    e -> e.m_6084_() && LogicAttackProcedure.execute(m_9236_(), shooter, e));
            if (!hit.isEmpty()) {
                Entity by = creation == null ? null : GetEntityFromUUIDProcedure.execute(m_9236_(),
                        creation.getPersistentData().m_128461_("OWNER_UUID"));
                hit.get(0).m_6469_(m_269291_().m_269104_(this, by == null ? shooter : by), 5.0f);
                m_146870_();
                return;
            }
        }
        if (life >= 100) m_146870_();
    }
}
