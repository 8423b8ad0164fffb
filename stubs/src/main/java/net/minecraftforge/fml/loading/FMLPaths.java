// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The game's folders: the game folder (./run unless the launcher sets another) and those inside it. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path root = Path.of("run").toAbsolutePath().normalize();

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the game folder the others are resolved in. */
    public static void loadAbsolutePaths(Path gameDir) { root = gameDir.toAbsolutePath().normalize(); }

    /** The folder, created if missing. */
    public Path get() {
        Path p = relative.isEmpty() ? root : root.resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
