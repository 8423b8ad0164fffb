// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.eventbus.api;

/** Base of every event: can be canceled and can carry a result. */
public class Event {
    public enum Result { DENY, DEFAULT }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {}

    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) { canceled = cancel; }

    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
}
