// Stand-in for the host (JEI): plain, written from the mod's calls; not JEI itself.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.network.chat.Component;

/** What a plugin may register with the recipe viewer. */
public interface IRecipeRegistration {
    /** Adds an info page (one line per component) for an ingredient. */
    <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents);
}
