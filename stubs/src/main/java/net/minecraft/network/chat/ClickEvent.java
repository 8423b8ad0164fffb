// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.network.chat;

/** What clicking styled text does. */
public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
