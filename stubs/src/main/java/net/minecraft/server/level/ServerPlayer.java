// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;

/**
 * A player on the server: its connection (what is sent to it goes there; none means nothing is
 * sent), its game mode and advancements. A new player cannot be hurt for its first 60 ticks.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player implements CommandSource {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    /** spawnInvulnerableTime */
    private int f_8921_ = 60;
    private PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0f, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    /** The operator level the server gives this player (single-player with cheats: 4 for the world's owner). */
    public int permissionLevel;

    @Override
    protected int getPermissionLevel() { return permissionLevel; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_284548_(), permissionLevel, this, f_8924_);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }

    /** setGameMode: false when the player already was in that mode. */
    public boolean m_143403_(GameType type) { return f_8941_.changeGameModeForPlayer(type); }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    @Override
    public void tick() {
        super.tick();
        if (f_8921_ > 0) f_8921_--;
    }

    /**
     * hurt: refused while the spawn protection lasts, except for the generic damage that kill()
     * uses here (the game's kill damage passes through any protection).
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (f_8921_ > 0 && !"generic".equals(source.m_19385_())) return false;
        return super.m_6469_(source, amount);
    }

    /**
     * restoreFrom: a respawned player takes over from the old one what survives: the game mode,
     * the operator level, the advancements and Forge's persisted data; all of it when keepEverything
     * (back from the End).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) m_20258_(that.m_20240_(new CompoundTag()));
        m_143403_(that.f_8941_.m_9290_());
        permissionLevel = that.permissionLevel;
        advancements = that.advancements;
        CompoundTag persisted = that.getPersistentData().m_128469_(PERSISTED_NBT_TAG);
        getPersistentData().m_128365_(PERSISTED_NBT_TAG, persisted.copy());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) m_143403_(GameType.values()[tag.m_128451_("playerGameType")]);
    }

    /** sendSystemMessage: shown in the player's chat. */
    @Override
    public void m_213846_(Component message) { m_5661_(message, false); }

    /** displayClientMessage: chat, or the action bar when actionBar is true. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (f_8906_ != null) f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar));
    }

    /** playNotifySound: a sound only this player hears, at its position. */
    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (f_8906_ != null)
            f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, m_20185_(), m_20186_(), m_20189_(), volume, pitch));
    }
}
