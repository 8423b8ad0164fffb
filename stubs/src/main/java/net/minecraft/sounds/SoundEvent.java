// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its id. */
public class SoundEvent {
    private final ResourceLocation location;
    public SoundEvent(ResourceLocation location) { this.location = location; }
    public ResourceLocation location() { return location; }
    @Override public String toString() { return location.toString(); }
}
