// Stand-in for the host (Jujutsu Slop): plain, written from the mod's calls; not the mod itself.
package com.stovetoptoad.jujutsuslop.progression;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The dimensions currently serving as mission instances. */
public final class MissionInstances {
    public static final Set<ResourceKey<Level>> ACTIVE = new HashSet<>();

    private MissionInstances() {
    }

    public static boolean isInstance(ResourceKey<Level> dimension) {
        return ACTIVE.contains(dimension);
    }
}
