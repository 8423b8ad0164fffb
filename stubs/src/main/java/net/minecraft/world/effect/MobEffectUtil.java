// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

/** Effect display helpers. */
public final class MobEffectUtil {
    private MobEffectUtil() {}

    /** formatDuration: "m:ss" (or "h:mm:ss") of the remaining time scaled by the multiplier. */
    public static Component m_267641_(MobEffectInstance instance, float multiplier) {
        if (instance.m_267577_()) return Component.m_237115_("effect.duration.infinite");
        int seconds = (int) Math.floor(instance.m_19557_() * multiplier) / 20;
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return Component.m_237113_(h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s));
    }
}
