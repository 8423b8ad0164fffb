// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One resource file, opened on demand. */
public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(IoSupplier<InputStream> streamSupplier) { this.streamSupplier = streamSupplier; }

    /** open */
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); }
}
