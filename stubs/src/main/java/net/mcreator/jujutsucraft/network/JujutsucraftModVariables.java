// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.network;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.LazyOptional;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-player variables, carried on every player as a capability and saved with it; a respawned
 * player keeps them.
 */
public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            CapabilityManager.get(new CapabilityToken<PlayerVariables>() {});

    /** Attaches the variables to each new player, and copies them over to the respawned one. */
    @Mod.EventBusSubscriber(modid = "jujutsucraft")
    public static class Attach {
        @SubscribeEvent
        public static void attach(AttachCapabilitiesEvent<?> e) {
            if (e.getObject() instanceof Player) e.addCapability(new ResourceLocation("jujutsucraft", "player_variables"), new Provider());
        }

        @SubscribeEvent
        public static void clone(PlayerEvent.Clone e) {
            e.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(old ->
                    e.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(now -> now.deserializeNBT(old.serializeNBT())));
        }
    }

    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerVariables vars = new PlayerVariables();
        private final LazyOptional<PlayerVariables> value = LazyOptional.of(() -> vars);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return PLAYER_VARIABLES_CAPABILITY.orEmpty(cap, value); }

        @Override
        public CompoundTag serializeNBT() { return vars.serializeNBT(); }

        @Override
        public void deserializeNBT(CompoundTag nbt) { vars.deserializeNBT(nbt); }
    }

    /** The variables one player carries; fields are read and written directly. */
    public static class PlayerVariables implements INBTSerializable<CompoundTag> {
        public double PlayerCurseTechnique = 0;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerFame = 0;

        /** Sends these variables to the player's client (single process: the values are already shared). */
        public void syncPlayerVariables(Entity entity) {
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag t = new CompoundTag();
            t.m_128347_("PlayerCurseTechnique", PlayerCurseTechnique);
            t.m_128347_("PlayerCursePower", PlayerCursePower);
            t.m_128347_("PlayerCursePowerMAX", PlayerCursePowerMAX);
            t.m_128347_("PlayerFame", PlayerFame);
            return t;
        }

        @Override
        public void deserializeNBT(CompoundTag t) {
            PlayerCurseTechnique = t.m_128459_("PlayerCurseTechnique");
            PlayerCursePower = t.m_128459_("PlayerCursePower");
            PlayerCursePowerMAX = t.m_128459_("PlayerCursePowerMAX");
            PlayerFame = t.m_128459_("PlayerFame");
        }
    }
}
