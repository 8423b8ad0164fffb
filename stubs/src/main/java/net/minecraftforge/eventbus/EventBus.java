// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A plain event bus. Listeners are kept in priority order (registration order within one
 * priority); a posted event reaches every listener whose type it is an instance of, skipping a
 * canceled event unless the listener receives canceled ones.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final Object owner;
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> call;

        Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
            this.owner = owner; this.type = type; this.priority = priority;
            this.receiveCanceled = receiveCanceled; this.call = call;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> c = isClass ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // A method whose static-ness does not fit the argument (a Class with an instance
            // method, or an object with a static one) is skipped silently here, while Forge's bus
            // throws IllegalArgumentException for it.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            try { m.setAccessible(true); } catch (RuntimeException ignored) {}
            Object instance = isClass ? null : target;
            add(new Listener(target, params[0], sub.priority(), sub.receiveCanceled(), e -> invoke(m, instance, e)));
        }
    }

    private static void invoke(Method m, Object instance, Event e) {
        try {
            m.invoke(instance, e);
        } catch (InvocationTargetException ex) {
            throw EventBus.<RuntimeException>sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X { throw (X) t; }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, typeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, eventType, priority, receiveCancelled, (Consumer<Event>) consumer));
    }

    /** The event type a consumer (a lambda too) accepts, read from its class as Forge does. */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> typeOf(Consumer<?> consumer) {
        Class<?> t = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (t == TypeResolver.Unknown.class) throw new IllegalStateException("Cannot tell the event type of " + consumer);
        return (Class<T>) t;
    }

    private synchronized void add(Listener l) {
        int i = listeners.size();
        while (i > 0 && listeners.get(i - 1).priority.ordinal() > l.priority.ordinal()) i--;
        listeners.add(i, l);
    }

    @Override
    public synchronized void unregister(Object object) {
        listeners.removeIf(l -> l.owner == object);
    }

    @Override
    public boolean post(Event event) {
        Listener[] now;
        synchronized (this) { now = listeners.toArray(new Listener[0]); }
        for (Listener l : now) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCanceled();
    }
}
