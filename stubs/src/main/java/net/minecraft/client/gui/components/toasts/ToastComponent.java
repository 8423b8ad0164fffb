// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayDeque;
import java.util.Deque;

/** The toast queue: toasts wait here until the host shows them. */
public class ToastComponent {
    private final Deque<SystemToast> queued = new ArrayDeque<>();

    public void addToast(SystemToast toast) { queued.addLast(toast); }

    /** The queued toast with this id, or null. */
    public SystemToast getToast(SystemToast.SystemToastIds id) {
        for (SystemToast t : queued) if (t.id() == id) return t;
        return null;
    }

    /** Takes the next toast to show, or null. */
    public SystemToast poll() { return queued.pollFirst(); }
}
