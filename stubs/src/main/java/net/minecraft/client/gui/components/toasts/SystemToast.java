// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/** A title and message toast, one per id at a time. */
public class SystemToast {
    private final SystemToastIds id;
    private Component title;
    private Component message;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** addOrUpdate: a toast with this id still queued takes the new text; otherwise one is queued. */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        SystemToast t = toasts.getToast(id);
        if (t == null) {
            toasts.addToast(new SystemToast(id, title, message));
        } else {
            t.title = title;
            t.message = message;
        }
    }

    public SystemToastIds id() { return id; }

    /** As the toast reads: title, then message. */
    @Override
    public String toString() { return title.getString() + " / " + message.getString(); }

    public enum SystemToastIds { PERIODIC_NOTIFICATION }
}
