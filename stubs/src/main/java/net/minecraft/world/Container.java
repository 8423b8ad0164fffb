// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Something holding numbered slots of item stacks. */
public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** clearContent */
    void m_6211_();
}
