// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.advancements;

/** One player's progress on one advancement. */
public class AdvancementProgress {
    private boolean done;
    /** isDone */
    public boolean m_8193_() { return done; }
    public void setDone(boolean done) { this.done = done; }
}
