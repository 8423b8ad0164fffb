// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;

/** Something that offers capabilities: the value for one it has, else empty. */
public interface ICapabilityProvider {
    <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side);
}
