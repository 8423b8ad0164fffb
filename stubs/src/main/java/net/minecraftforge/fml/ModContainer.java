// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod: its info, its configs and the extensions it registered (such as a config screen). */
public class ModContainer {
    private final IModInfo modInfo;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId, String version) {
        IModInfo.Version v = new IModInfo.Version(version);
        modInfo = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public Version getVersion() { return v; }
        };
    }

    public String getModId() { return modInfo.getModId(); }

    public IModInfo getModInfo() { return modInfo; }

    public void addConfig(ModConfig config) { configs.put(config.getType(), config); }

    public Map<ModConfig.Type, ModConfig> getConfigs() { return configs; }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<? extends T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.ofNullable((T) s.get());
    }
}
