// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla creative tabs the mod names. */
public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    public static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));

    /** tools_and_utilities */
    public static final ResourceKey<CreativeModeTab> f_256869_ =
            ResourceKey.create(REGISTRY, new ResourceLocation("tools_and_utilities"));
}
