// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The mod list's config button: each mod may register a factory for its config screen. */
public final class ConfigScreenHandler {
    private ConfigScreenHandler() {}

    /** Builds a mod's config screen from the client and the screen to return to. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
