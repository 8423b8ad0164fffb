// Stand-in for the host (JujutsuCraft): plain, written from the mod's calls; not the mod itself.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/** Per-player variables, carried on players as a capability. */
public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            CapabilityManager.get(new CapabilityToken<PlayerVariables>() {});

    /** The variables one player carries; fields are read and written directly. */
    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerFame = 0;

        /** Sends these variables to the player's client (single process: the values are already shared). */
        public void syncPlayerVariables(Entity entity) {
        }
    }
}
