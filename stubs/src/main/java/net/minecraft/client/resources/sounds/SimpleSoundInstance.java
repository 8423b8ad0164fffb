// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound to play, by its id (nothing plays it, so volume and pitch are not kept). */
public class SimpleSoundInstance {
    private final ResourceLocation location;

    public SimpleSoundInstance(ResourceLocation location) { this.location = location; }

    /** forUI: a user-interface sound. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location());
    }

    @Override
    public String toString() { return location.toString(); }
}
