// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The items the mod names, registered under "jujutsucraft". */
public class JujutsucraftModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "jujutsucraft");

    public static final RegistryObject<Item> COPIED_CURSED_TECHNIQUE = REGISTRY.register("copied_cursed_technique", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SUKUNA_FINGER = REGISTRY.register("sukuna_finger", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DEATH_PAINTING = REGISTRY.register("death_painting", () -> new Item(new Item.Properties()));
}
