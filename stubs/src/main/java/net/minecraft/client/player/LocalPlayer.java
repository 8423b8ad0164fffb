// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The player this client controls. Messages shown to it wait in order until the host prints them. */
public class LocalPlayer extends Player {
    /** A message shown in chat, or on the action bar. */
    public record Message(Component text, boolean actionBar) {}

    private final Deque<Message> messages = new ArrayDeque<>();
    /** The permission level the server gave this player. */
    public int permissionLevel;

    public LocalPlayer(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(level, pos, yRot, profile);
    }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.addLast(new Message(message, actionBar));
    }

    @Override
    protected int getPermissionLevel() { return permissionLevel; }

    /** Takes the next message shown and not yet printed, or null. */
    public Message pollMessage() { return messages.pollFirst(); }
}
