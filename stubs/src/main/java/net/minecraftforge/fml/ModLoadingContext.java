// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The mod being loaded right now; the launcher sets it before constructing each mod. */
public class ModLoadingContext {
    private static ModLoadingContext current = new ModLoadingContext(null);

    /** Null when no launcher has set a mod (the registrations below are then dropped). */
    private final ModContainer activeContainer;

    public ModLoadingContext(ModContainer activeContainer) { this.activeContainer = activeContainer; }

    public static ModLoadingContext get() { return current; }

    public static void set(ModLoadingContext context) { current = context; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (activeContainer != null) activeContainer.addConfig(new ModConfig(type, spec, activeContainer.getModId()));
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        if (activeContainer != null) activeContainer.registerExtensionPoint(point, extension);
    }
}
