// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.forgespi.language;

/** What a mod declares about itself. */
public interface IModInfo {
    String getModId();

    Version getVersion();

    /** A mod's version; only its text is read. */
    record Version(String text) {
        @Override
        public String toString() { return text; }
    }
}
