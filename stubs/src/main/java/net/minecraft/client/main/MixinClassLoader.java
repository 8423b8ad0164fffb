// Stand-in for the host (Minecraft 1.20.1 with Forge): plain, written from the mod's calls; not the game.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * The class loader the game's classes load through, as Forge's does: the project's own classes
 * (the mod and the stand-ins: everything on the class path outside the library jars) are defined
 * here, children first, after the real Mixin has transformed them; the libraries (Mixin,
 * MixinExtras, gson, asm, slf4j, ..., JUnit) and java.* come from the parent, one copy each.
 */
public class MixinClassLoader extends URLClassLoader {
    private static final Logger LOG = LoggerFactory.getLogger("mixin");
    /** The launcher's own classes: they stay in the parent, where Mixin found its service. */
    private static final List<String> PARENT_ONLY = List.of(
            Main.class.getName(), MixinClassLoader.class.getName(), MixinHostService.class.getName());

    private IMixinTransformer transformer;

    private MixinClassLoader(URL[] ownRoots, ClassLoader parent) {
        super("mixin", ownRoots, parent);
    }

    /**
     * Builds the loader over the project's roots of the class path, boots Mixin and MixinExtras
     * on it and adds the mixin configs named by the mod's manifest (MixinConfigs). Once per JVM.
     */
    static MixinClassLoader create(ClassLoader parent) throws Exception {
        List<URL> own = new ArrayList<>();
        for (Path root : classPath(parent)) if (isOwn(root)) own.add(root.toUri().toURL());
        MixinClassLoader loader = new MixinClassLoader(own.toArray(URL[]::new), parent);
        MixinHostService.loader = loader;

        MixinBootstrap.init();
        // MixinExtras registers itself with the transformer, so the transformer comes first.
        if (MixinHostService.factory == null) throw new IllegalStateException("Mixin offered no transformer");
        loader.transformer = MixinHostService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        for (String config : loader.mixinConfigs()) Mixins.addConfiguration(config);
        // Forge moves Mixin to its DEFAULT phase before the game's classes load.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        return loader;
    }

    /** Entries of java.class.path (with the Class-Path of manifest-only jars) and of URL loaders. */
    private static Set<Path> classPath(ClassLoader parent) {
        Set<Path> out = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) add(out, Path.of(entry));
        }
        for (ClassLoader l = parent; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    try { add(out, Path.of(url.toURI())); } catch (Exception ignored) { }
                }
            }
        }
        return out;
    }

    private static void add(Set<Path> out, Path path) {
        Path p = path.toAbsolutePath().normalize();
        if (!out.add(p)) return;
        String cp = manifestClassPath(p);
        if (cp == null) return;
        try {
            URL base = p.toUri().toURL();
            for (String s : cp.trim().split("\\s+")) {
                try { add(out, Path.of(new URL(base, s).toURI())); } catch (Exception ignored) { }
            }
        } catch (IOException ignored) {
            // no URL for this path
        }
    }

    /** The Class-Path attribute of a jar's manifest, or null (also for directories). */
    private static String manifestClassPath(Path p) {
        if (!Files.isRegularFile(p)) return null;
        try (JarFile jar = new JarFile(p.toFile())) {
            Manifest m = jar.getManifest();
            return m == null ? null : m.getMainAttributes().getValue("Class-Path");
        } catch (IOException notAJar) {
            return null;
        }
    }

    /**
     * A root of the project's own: an output directory, or a jar outside the Maven repository and
     * the JDK. Jars with a Class-Path (surefire's manifest-only booter) only point at other roots.
     */
    private static boolean isOwn(Path root) {
        if (Files.isDirectory(root)) return true;
        if (!Files.isRegularFile(root) || !root.toString().endsWith(".jar")) return false;
        Path repo = Path.of(System.getProperty("maven.repo.local",
                System.getProperty("user.home") + "/.m2/repository")).toAbsolutePath().normalize();
        Path jdk = Path.of(System.getProperty("java.home")).toAbsolutePath().normalize();
        return !root.startsWith(repo) && !root.startsWith(jdk) && !root.toString().contains("/.m2/")
                && manifestClassPath(root) == null;
    }

    /**
     * MixinConfigs of the mod's manifest: the META-INF/MANIFEST.MF beside each META-INF/mods.toml,
     * and the one under the root holding the mod's main class.
     */
    private List<String> mixinConfigs() throws IOException {
        Set<String> manifests = new LinkedHashSet<>();
        for (URL toml : Collections.list(getResources("META-INF/mods.toml"))) {
            String s = toml.toString();
            manifests.add(s.substring(0, s.length() - "mods.toml".length()) + "MANIFEST.MF");
        }
        String main = "com/drabetro/vowforge/VowForge.class";
        URL mainClass = findResource(main);
        if (mainClass != null) {
            String s = mainClass.toString();
            manifests.add(s.substring(0, s.length() - main.length()) + "META-INF/MANIFEST.MF");
        }
        Set<String> configs = new LinkedHashSet<>();
        for (String manifest : manifests) {
            try (InputStream in = new URL(manifest).openStream()) {
                String value = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (value == null) continue;
                for (String name : value.split(",")) if (!name.isBlank()) configs.add(name.trim());
            } catch (IOException missing) {
                // a root without a manifest names no configs
            }
        }
        if (configs.isEmpty()) LOG.warn("No MixinConfigs found in the mod's manifest");
        return new ArrayList<>(configs);
    }

    private static boolean parentOnly(String name) {
        for (String p : PARENT_ONLY) if (name.equals(p) || name.startsWith(p + "$")) return true;
        return false;
    }

    /** The class file as it is on the class path (own roots first, then the parent's), or null. */
    byte[] rawBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null) url = getParent().getResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = parentOnly(name) ? null : findResource(name.replace('.', '/') + ".class");
                if (url == null) return super.loadClass(name, resolve);
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                c = define(name, bytes);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Classes Mixin generates (no class file anywhere). */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = transformer == null ? null
                : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private Class<?> define(String name, byte[] bytes) {
        try {
            bytes = transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable t) {
            // As in the game, a mixin that fails to apply is fatal for the class it targets: logged
            // here, then thrown to whoever loads the class.
            LOG.error("Mixin failed to transform {}", name, t);
            throw t;
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
