// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * How an effect shows on the client. An effect hands its own in MobEffect.initializeClient;
 * otherwise these defaults apply: visible everywhere, drawn the usual way.
 */
public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {};

    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        return of(instance.m_19544_());
    }

    static IClientMobEffectExtensions of(MobEffect effect) {
        return effect.getEffectRendererInternal() instanceof IClientMobEffectExtensions e ? e : DEFAULT;
    }

    default boolean isVisibleInInventory(MobEffectInstance instance) { return true; }

    default boolean isVisibleInGui(MobEffectInstance instance) { return true; }

    /** Draws the entry's icon itself; false leaves it to the screen. */
    default boolean renderInventoryIcon(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
                                        GuiGraphics g, int x, int y, int blitOffset) {
        return false;
    }

    /** Draws the entry's text itself; false leaves it to the screen. */
    default boolean renderInventoryText(MobEffectInstance instance, EffectRenderingInventoryScreen<?> screen,
                                        GuiGraphics g, int x, int y, int blitOffset) {
        return false;
    }
}
