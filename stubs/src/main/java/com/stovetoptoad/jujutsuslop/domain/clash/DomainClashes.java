// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.domain.clash;

import net.minecraft.world.entity.LivingEntity;

/** Domain clashes: each side's power, here its max health. */
public final class DomainClashes {
    private DomainClashes() {
    }

    public static double power(LivingEntity entity) {
        return entity.m_21233_();
    }
}
