// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.sounds;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Sounds played: kept in order until the host reports them; there is no audio. */
public class SoundManager {
    private final Deque<SimpleSoundInstance> played = new ArrayDeque<>();

    /** play */
    public void m_120367_(SimpleSoundInstance sound) { played.addLast(sound); }

    /** Takes the next sound played and not yet reported, or null. */
    public SimpleSoundInstance poll() { return played.pollFirst(); }
}
