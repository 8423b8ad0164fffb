// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

/**
 * The stand-in game's main class. The game and the mod load through {@link MixinClassLoader}, so
 * nothing here links {@code Host} directly: it is made by reflection inside that loader.
 */
public class Main {
    private static MixinClassLoader loader;

    /**
     * A new host for {@code runDir}: {@code apply(line)} runs a console line and returns the lines
     * printed since the last call, {@code apply(null)} only the pending ones. The loader (and with
     * it every loaded class and its static state) is made once per JVM and shared by all hosts.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Function<String, List<String>> start(Path runDir) {
        // Log lines as the console shows them: "LEVEL Logger - message".
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        try {
            if (loader == null) loader = MixinClassLoader.create(Main.class.getClassLoader());
            Class<?> host = Class.forName("net.minecraft.client.main.Host", true, loader);
            return (Function<String, List<String>>) host.getConstructor(Path.class).newInstance(runDir);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error r) throw r;
            throw new IllegalStateException("Host failed to start", cause);
        } catch (Exception e) {
            throw new IllegalStateException("Host failed to start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        PrintStream console = System.out;
        Function<String, List<String>> host;
        try {
            host = start(Path.of(args.length > 0 ? args[0] : "run"));
        } catch (Throwable t) {
            // The host routes the error stream into its own log lines, so a failed start is shown here.
            t.printStackTrace(console);
            System.exit(1);
            return;
        }
        print(host.apply(null));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> out;
            try {
                out = host.apply(line);
            } catch (Throwable t) {
                // A failing line is reported, not fatal: the console keeps reading.
                System.out.println("[log] " + t);
                t.printStackTrace();
                continue;
            }
            print(out);
            if (out.contains("[host] bye")) break;
        }
    }

    private static void print(List<String> lines) {
        for (String line : lines) System.out.println(line);
        System.out.flush();
    }
}
