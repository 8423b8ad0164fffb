// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this process runs as; set by the launcher before the mod loads. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
