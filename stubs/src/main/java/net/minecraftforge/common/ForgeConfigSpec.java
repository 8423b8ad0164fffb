// Stand-in for the host (Minecraft 1.20.1): plain, written from the mod's calls; not the game.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A config spec: named values with defaults (and ranges for numbers), nested in sections, read from
 * and written to a TOML file (night-config) once the host has loaded it from one.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = Collections.unmodifiableList(values);
        this.levelComments = levelComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    private Path file;
    private Runnable onSave = () -> {};

    /**
     * Reads the values from a TOML file; a missing file, or a value missing or out of range, is
     * written back with the default. onSave runs after each later save, as the game's file watcher
     * reloads a changed config.
     */
    public void load(Path file, Runnable onSave) {
        this.file = file;
        boolean fix = !Files.exists(file);
        if (fix) for (ConfigValue<?> v : values) v.setRaw(v.getDefault());
        else {
            CommentedConfig c = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
            for (ConfigValue<?> v : values) {
                Object o = c.get(v.getPath());
                if (o instanceof Number n && v.getDefault() instanceof Double) o = n.doubleValue();
                if (o instanceof Long n && v.getDefault() instanceof Integer) o = n.intValue();
                // Here a value outside its range falls back to the default; Forge corrects an
                // out-of-range number by clamping it to the nearer bound.
                if (v.test(o)) v.setRaw(o); else { v.setRaw(v.getDefault()); fix = true; }
            }
        }
        if (fix) write();
        this.onSave = onSave;
    }

    private void write() {
        if (file == null) return;
        CommentedConfig c = TomlFormat.newConfig();
        for (ConfigValue<?> v : values) {
            c.set(v.getPath(), v.get());
            if (v.getComment() != null) c.setComment(v.getPath(), " " + v.getComment().replace("\n", "\n "));
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) c.setComment(e.getKey(), " " + e.getValue());
        try {
            Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(c, file, WritingMode.REPLACE);
    }

    /** Writes the values to the spec's file (nothing before it is loaded). */
    public void save() {
        write();
        if (file != null) onSave.run();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new HashMap<>();
        private String comment;

        /** The comment for the next value or section; several lines join with newlines. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) levelComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop without push");
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(pathOf(name), defaultValue, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), defaultValue, comment, min, max));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("push without pop: " + path);
            return new ForgeConfigSpec(new ArrayList<>(values), new HashMap<>(levelComments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private T value;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public String getComment() { return comment; }

        /** Whether a value read from a file fits this entry (its default's type, and the range). */
        public boolean test(Object v) {
            return v != null && defaultValue.getClass().isInstance(v);
        }

        @Override
        public T get() { return value; }

        /**
         * Only the field changes, with no check that the spec is loaded; Forge's set throws before
         * loading and writes the value into the loaded config.
         */
        public void set(T v) { value = v; }

        @SuppressWarnings("unchecked")
        void setRaw(Object v) { value = (T) v; }

        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object v) { return v instanceof Integer i && i >= min && i <= max; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object v) { return v instanceof Double d && d >= min && d <= max; }
    }
}
