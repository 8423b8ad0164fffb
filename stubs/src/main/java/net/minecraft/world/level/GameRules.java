// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Game rules. Keys are registered once for the whole game (with the type that makes their
 * default value); each GameRules instance holds one value per key, made on first use.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {}

    /** register */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        if (TYPES.putIfAbsent(key, type) != null)
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** Every registered key, in registration order (for /gamerule). */
    public static synchronized Collection<Key<?>> keys() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(TYPES.keySet()));
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unregistered game rule " + k);
            return type.createRule();
        });
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).get(); }
    /** getInt */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).get(); }

    public enum Category { PLAYER }

    /** A rule's name; keys with one name are equal. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        Key(String id) { this.id = id; }
        public String getId() { return id; }
        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
        @Override public String toString() { return id; }
    }

    /** Makes a rule's value, with its default. */
    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;
        Type(Supplier<T> factory) { this.factory = factory; }
        public T createRule() { return factory.get(); }
    }

    /** A rule's current value. */
    public abstract static class Value<T extends Value<T>> {
        /** The value as /gamerule shows it. */
        public abstract String serialize();
        /** Sets the value from /gamerule's text; false when the text is not a valid value. */
        public abstract boolean deserialize(String text, MinecraftServer server);
        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        /** create: a boolean rule type with this default */
        public static Type<BooleanValue> m_46250_(boolean def) { return new Type<>(() -> new BooleanValue(def)); }
        public boolean get() { return value; }
        /** set */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Boolean.toString(value); }
        @Override public boolean deserialize(String text, MinecraftServer server) {
            if (!text.equals("true") && !text.equals("false")) return false;
            m_46246_(text.equals("true"), server);
            return true;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        IntegerValue(int value) { this.value = value; }
        /** create: an integer rule type with this default */
        public static Type<IntegerValue> m_46312_(int def) { return new Type<>(() -> new IntegerValue(def)); }
        public int get() { return value; }
        /** set */
        public void m_151489_(int value, MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Integer.toString(value); }
        @Override public boolean deserialize(String text, MinecraftServer server) {
            try {
                m_151489_(Integer.parseInt(text.trim()), server);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
