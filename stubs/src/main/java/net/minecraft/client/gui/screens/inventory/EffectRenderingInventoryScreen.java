// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A container screen that lists the player's effects beside it; T is its menu type. */
public class EffectRenderingInventoryScreen<T> extends Screen {
    /** The top edge of the container panel. */
    protected int topPos;

    public EffectRenderingInventoryScreen(Component title) {
        super(title);
    }

    public int getGuiTop() { return topPos; }
}
