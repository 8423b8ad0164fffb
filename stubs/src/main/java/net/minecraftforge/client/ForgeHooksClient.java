// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/** Client hooks the mod calls. */
public final class ForgeHooksClient {
    private ForgeHooksClient() {}

    /** Whether the effect shows in the inventory, as its client extensions say. */
    public static boolean shouldRenderEffect(MobEffectInstance effect) {
        return IClientMobEffectExtensions.of(effect).isVisibleInInventory(effect);
    }
}
