/*
 * Reads each mods.toml for modId lines, scans that toml's jar or class folder for class files
 * holding the @Mod descriptor, adds the ids to Platform's loaded mods, then constructs each
 * scanned class whose @Mod id was listed.
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import dev.architectury.platform.Platform;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * Stand-in for NeoForge's mod loading (not served here): each {@code META-INF/neoforge.mods.toml} on the class path
 * names its mods; the loader marks them loaded, finds the class annotated {@code @Mod(modId)} beside the toml and
 * constructs it, with {@link FMLEnvironment#dist} set first.
 */
public final class StandInLoader {

    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private StandInLoader() {}

    /** Loads every mod on the class path for {@code dist}; returns the constructed mod instances. */
    public static List<Object> loadMods(Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        List<String> ids = new ArrayList<>();
        List<String> classes = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            try (InputStream in = toml.openStream()) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
            classes.addAll(annotatedClasses(toml));
        }
        Platform.getLoadedMods().addAll(ids);
        List<Object> mods = new ArrayList<>();
        for (String name : classes) {
            Class<?> type = Class.forName(name, false, ClassLoader.getSystemClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            // Only a public no-argument constructor is called; NeoForge can also pass the mod
            // event bus, container or Dist.
            if (mod != null && ids.contains(mod.value())) mods.add(type.getConstructor().newInstance());
        }
        return mods;
    }

    /** The classes in the toml's own folder or jar whose bytes carry the {@code @Mod} annotation. */
    private static List<String> annotatedClasses(URL toml) throws IOException {
        List<String> found = new ArrayList<>();
        String url = toml.toString();
        if (url.startsWith("jar:file:")) {
            try (JarFile jar = new JarFile(url.substring("jar:file:".length(), url.indexOf("!/")))) {
                for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        if (contains(in.readAllBytes(), MOD_ANNOTATION)) found.add(className(entry.getName()));
                    }
                }
            }
            return found;
        }
        Path root = Path.of(java.net.URI.create(url)).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (contains(Files.readAllBytes(file), MOD_ANNOTATION)) {
                    found.add(className(root.relativize(file).toString().replace('\\', '/')));
                }
            }
        }
        return found;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
