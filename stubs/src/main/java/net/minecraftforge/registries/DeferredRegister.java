// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries of one mod for one registry: their suppliers run when that registry's RegisterEvent is posted. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot register " + name + " after the registry was filled");
        RegistryObject<I> ret = RegistryObject.create(new ResourceLocation(modid, name), registry);
        for (RegistryObject<? extends T> o : entries.keySet())
            if (o.getId().equals(ret.getId())) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put(ret, sup);
        return ret;
    }

    /** Subscribes to the bus's RegisterEvent. */
    public void register(IEventBus bus) {
        // A second call here just adds another listener, unlike Forge, which throws
        // IllegalStateException when a DeferredRegister is registered to more than one event bus.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        registered = true;
        entries.forEach((ro, sup) -> registry.register(ro.getId(), sup.get()));
    }
}
