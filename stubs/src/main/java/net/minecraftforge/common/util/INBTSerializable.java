// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

/** Something that writes itself to a tag and reads itself back (capabilities saved with their entity). */
public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
