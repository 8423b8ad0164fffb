// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

/** Reflection on fields by their names (the names here are the ones the code is written against). */
public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    public static <T, E> void setPrivateValue(Class<? super T> classToAccess, T instance, E value, String fieldName) {
        try {
            Field f = classToAccess.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(instance, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to set field " + fieldName + " of " + classToAccess.getName(), e);
        }
    }
}
