// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.item;

/** A tab of the creative inventory; the host fills its contents through Forge's tab-contents event. */
public class CreativeModeTab {
}
