// Stand-in for the host (JEI): plain, written from the mod's calls; not JEI itself.
package mezz.jei.api.ingredients;

/** A kind of ingredient, known by its class. */
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
