package com.drabetro.vowforge.server;

import net.minecraftforge.registries.RegistryObject;

/**
 * Null-safe reads of RegistryObjects: null when the object is missing
 * or not registered.
 */
public final class RegSafe {
    private RegSafe() {}

    public static <T> T get(RegistryObject<T> ro) {
        // isPresent is checked first, so get() is only reached for a bound object.
        return ro == null || !ro.isPresent() ? null : ro.get();
    }
}
