// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners subscribe by event type and receive posted events in priority order. */
public interface IEventBus {
    /** A Class subscribes its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** The event type is the consumer's parameter type. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Removes what register or addListener added for this object, class or consumer. */
    void unregister(Object object);

    /** Runs the listeners and returns whether the event ended up canceled. */
    boolean post(Event event);
}
