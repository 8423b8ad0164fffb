// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names; each enters the item registry as "minecraft:<name>". */
public final class Items {
    private Items() {}

    /** air */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** iron_sword */
    public static final Item f_42383_ = register("iron_sword", new Item(new Item.Properties().m_41487_(1)));
    /** stick */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    // The materials the mod's default mob loot table names by id.
    static {
        for (String name : new String[] {"coal", "iron_ingot", "gold_ingot", "redstone", "lapis_lazuli", "diamond",
                "emerald", "netherite_scrap", "ancient_debris"})
            register(name, new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
