// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.common.capabilities;

/** A named kind of data an object (an entity, say) can expose through getCapability. */
public final class Capability<T> {
    private final String name;

    Capability(String name) { this.name = name; }

    /** The given optional when the asked-for capability is this one, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
