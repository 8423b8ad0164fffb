// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.domain.clash;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Domain clashes: each side's power, here its max health. */
public final class DomainClashes {
    private DomainClashes() {
    }

    public static double power(LivingEntity entity) {
        return entity.m_21233_();
    }

    /** One tick of a clash: a player in it sees both sides' power on the action bar, their own first. */
    public static void clash(LivingEntity self, LivingEntity other) {
        if (self instanceof Player p)
            p.m_5661_(Component.m_237113_(String.format(Locale.ROOT, "Domain clash: %.1f vs %.1f", power(self), power(other))), true);
    }
}
