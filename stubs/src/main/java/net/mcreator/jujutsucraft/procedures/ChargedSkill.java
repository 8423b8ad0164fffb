// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * A technique charged while held. Per tick while the technique key is held ("PRESS_Z"), the charge
 * "cnt6" grows by 0.1; at 5.0 the charge is released by force. Once the key is up, the charge resets.
 */
final class ChargedSkill {
    private ChargedSkill() {}

    static void tick(Entity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_("PRESS_Z")) {
            double charge = data.m_128459_("cnt6") + 0.1;
            data.m_128347_("cnt6", charge);
            if (charge >= 5.0) data.m_128379_("PRESS_Z", false);
        } else {
            data.m_128347_("cnt6", 0);
        }
    }
}
