// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data, by name. Each entry is read from {@code <folder>/<name>.dat} the first
 * time it is asked for and written back by save() when dirty. A null folder keeps it in memory.
 */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) { this.folder = folder; }

    private File file(String name) { return new File(folder, name + ".dat"); }

    /** computeIfAbsent: the loaded or cached data, or a new one from create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            if (folder != null && file(name).isFile()) {
                try {
                    d = load.apply(NbtIo.readCompressed(file(name)).m_128469_("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not load saved data " + name, e);
                }
            } else {
                d = create.get();
            }
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        if (folder == null) return;
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                folder.mkdirs();
                NbtIo.writeCompressed(root, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
