// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A reference by id to a registry entry, which exists once the registry has been filled. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;

    private RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    /** The entry; throws when it is not registered (yet). */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object v = registry.getValue(name);
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return (T) v;
    }

    public ResourceLocation getId() { return name; }

    public boolean isPresent() { return registry.containsKey(name); }
}
