// Stand-in for the host (JEI): plain, written from the mod's calls; not JEI itself.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;

/** A recipe-viewer plugin: an id and the registration callback the mod overrides. */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) {
    }
}
