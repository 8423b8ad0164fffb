// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Settles the "Damage" value a technique is about to deal: a negative or NaN value becomes 0. */
public class DamageFixProcedure {
    public static void execute(Entity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        double damage = data.m_128459_("Damage");
        if (Double.isNaN(damage) || damage < 0) data.m_128347_("Damage", 0);
    }
}
