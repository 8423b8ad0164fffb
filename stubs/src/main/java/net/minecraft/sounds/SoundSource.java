// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    PLAYERS
}
