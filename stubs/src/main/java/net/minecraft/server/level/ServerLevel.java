// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A level on the server: it belongs to a server, keeps saved data, and sends what happens in it to its players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final DimensionDataStorage dataStorage;

    /** dataFolder holds the level's saved data; null keeps it in memory. */
    public ServerLevel(MinecraftServer server, ServerLevelData levelData, ResourceKey<Level> dimension, File dataFolder) {
        super(levelData, dimension, false);
        this.server = server;
        this.serverLevelData = levelData;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    /** setDayTime */
    public void m_8615_(long time) { serverLevelData.setDayTime(time); }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getEntity: the entity in this level with that id, or null. */
    public Entity m_8791_(UUID id) {
        for (Entity e : getAllEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * sendParticles: particles are not drawn here, so this only counts the players within 32 blocks
     * who would see them.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double xDist, double yDist, double zDist, double speed) {
        int seen = 0;
        for (ServerPlayer p : m_6907_()) if (distanceSqr(p, x, y, z) <= 32 * 32) seen++;
        return seen;
    }

    /** playSound: heard by every player in range (16 blocks, more for louder sounds) but except. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        double range = volume > 1.0f ? 16.0 * volume : 16.0;
        for (ServerPlayer p : m_6907_()) {
            if (p == except || p.f_8906_ == null || distanceSqr(p, x, y, z) > range * range) continue;
            p.f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
        }
    }

    private static double distanceSqr(Entity e, double x, double y, double z) {
        double dx = e.m_20185_() - x, dy = e.m_20186_() - y, dz = e.m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
