// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.core;

/** Holds a registry value. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** A holder for a registered value. */
    class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        @Override public T m_203334_() { return value; }
        @Override public String toString() { return "Reference{" + value + "}"; }
    }
}
