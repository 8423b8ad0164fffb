// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

/** One Capability per type name, the same object for every caller. */
public final class CapabilityManager {
    private static final Map<String, Capability<?>> BY_NAME = new HashMap<>();

    private CapabilityManager() {}

    @SuppressWarnings("unchecked")
    public static synchronized <T> Capability<T> get(CapabilityToken<T> type) {
        return (Capability<T>) BY_NAME.computeIfAbsent(type.getType(), Capability::new);
    }
}
