// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.narration;

/** Where a widget writes its narration; narration is not modelled, so nothing is asked of it. */
public interface NarrationElementOutput {
}
