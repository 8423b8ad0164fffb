// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Keys of the registries the mod names. */
public final class Registries {
    private Registries() {}
    /** entity types */
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ =
            ResourceKey.createRegistryKey(new ResourceLocation("entity_type"));
}
