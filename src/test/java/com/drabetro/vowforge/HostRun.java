package com.drabetro.vowforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.main.Main;

/** Starts the game through the stand-in launcher on a fresh world and types lines into it. */
public final class HostRun {
    private final Function<String, List<String>> host;
    /** What the start printed (the mod's load and hook reports among it). */
    public final String start;

    public HostRun(String name) throws IOException {
        Path dir = Path.of("target", "host-runs", name);
        if (Files.exists(dir)) try (var files = Files.walk(dir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        host = Main.start(dir);
        start = String.join("\n", host.apply(null));
    }

    /** Everything the player saw after typing these lines. */
    public String type(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String l : lines) host.apply(l).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    public static void assertHas(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing \"" + p + "\" in:\n" + out);
    }
}
