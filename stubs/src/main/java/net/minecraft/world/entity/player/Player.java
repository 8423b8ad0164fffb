// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

/** A player: profile, inventory, abilities and experience levels. */
public abstract class Player extends LivingEntity {
    /** Forge: the persistent-data key whose contents survive death (copied to the respawned player). */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    /** experienceLevel */
    public int f_36078_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        if (profile != null && profile.getId() != null) this.uuid = profile.getId();
        m_6034_(pos.m_123341_() + 0.5, pos.getY(), pos.m_123343_() + 0.5);
        setYRot(yRot);
    }

    @Override
    protected void defineAttributes() {
        super.defineAttributes();
        attribute(Attributes.f_22281_, 1.0);
        attribute(Attributes.f_22279_, 0.1);
        attribute(Attributes.f_22283_, 4.0);
    }

    @Override public float getEyeHeight() { return 1.62f; }

    /** getGameProfile */
    public GameProfile m_36316_() { return gameProfile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** isCreative: the game mode decides in the game; here the creative ability flag. */
    public boolean m_7500_() { return abilities.instabuild; }

    /** giveExperienceLevels: PlayerXpEvent.LevelChange may change the levels or cancel; never below zero. */
    public void m_6749_(int levels) {
        PlayerXpEvent.LevelChange event = new PlayerXpEvent.LevelChange(this, levels);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        f_36078_ = Math.max(0, f_36078_ + event.getLevels());
    }

    /** displayClientMessage: chat, or the action bar when actionBar is true; shown by the client player. */
    public void m_5661_(Component message, boolean actionBar) {}

    /** playNotifySound: a sound only this player hears; played by the server player. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** The main hand is the selected hotbar slot; the offhand its own slot. */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.selected, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** Players stay in the level when dead, until they respawn. */
    @Override protected void tickDeath() { deathTime++; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36078_ = tag.m_128451_("XpLevel");
    }
}
