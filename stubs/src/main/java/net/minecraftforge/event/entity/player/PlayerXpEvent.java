// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Events about a player's experience. */
public class PlayerXpEvent extends PlayerEvent {
    public PlayerXpEvent(Player player) { super(player); }

    /** Posted when the player's experience points change. */
    public static class XpChange extends PlayerXpEvent {
        private final int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() { return amount; }
    }

    /** Posted when the player's experience level changes; canceling stops it. */
    public static class LevelChange extends PlayerXpEvent {
        private final int levels;

        public LevelChange(Player player, int levels) {
            super(player);
            this.levels = levels;
        }

        public int getLevels() { return levels; }
    }
}
