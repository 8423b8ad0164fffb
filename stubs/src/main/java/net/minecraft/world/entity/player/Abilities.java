// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.entity.player;

/** What a player may do: fly, build instantly (creative). */
public class Abilities {
    /** flying */
    public boolean f_35935_;
    public boolean mayfly;
    public boolean instabuild;
}
