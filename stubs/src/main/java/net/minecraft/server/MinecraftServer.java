// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * The game server: its levels by dimension, its players, advancements and commands. Work handed
 * to execute() waits for the server's own thread, which runs it in runAllTasks() between ticks.
 */
public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /** Adds a level under its dimension key, replacing any level of that dimension. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel: null when the server has no level of that dimension. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }

    /** isPublished: whether the world is open to other players; a plain server is not. */
    public boolean m_6992_() { return false; }

    public Commands getCommands() { return commands; }

    /** Queues work for the server thread. */
    @Override
    public void execute(Runnable task) { pendingTasks.add(task); }

    /** Runs the queued work, including work queued while running. */
    public void runAllTasks() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
    }

    /** sendSystemMessage: the server console logs what it is told. */
    @Override
    public void m_213846_(Component message) { LOGGER.info(message.getString()); }
}
