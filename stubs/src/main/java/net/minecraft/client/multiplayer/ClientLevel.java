// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

/** The client's copy of the level the player is in. */
public class ClientLevel extends Level {
    public ClientLevel(LevelData levelData, ResourceKey<Level> dimension) {
        super(levelData, dimension, true);
    }
}
