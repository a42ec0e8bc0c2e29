/**
 * Stand-in helper (no single Minecraft counterpart): a ResourceManager over the assets/ or data/ files on the class
 * path, with resource pack folders (each holding assets/ or data/) laid over it, the first pack on top.
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Looks up assets/ or data/ files in the pack folders, in the order given, and then on the class
 * path. getResource returns the first match, and listResources keeps the first file found for each
 * id, so a pack's file overrides any later pack's file and the class path copy.
 */
public class ClassPathResourceManager implements ResourceManager {
    private final String root;
    private final List<Path> packs;

    public ClassPathResourceManager(PackType type) {
        this(type, List.of());
    }

    public ClassPathResourceManager(PackType type, List<Path> packs) {
        this.root = type.getDirectory();
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        for (Path pack : packs) {
            Path file = pack.resolve(root).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(pack.toString(), () -> Files.newInputStream(file)));
        }
        URL url = getClass().getClassLoader().getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(u -> new Resource("classpath", u::openStream));
    }

    /** Every file ROOT/NAMESPACE/directory/... in the packs and on the class path, keyed NAMESPACE:directory/...; the first root wins. */
    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        try {
            List<Path> bases = new ArrayList<>();
            for (Path pack : packs) if (Files.isDirectory(pack.resolve(root))) bases.add(pack.resolve(root));
            for (URL url : Collections.list(getClass().getClassLoader().getResources(root))) bases.add(path(url.toURI()));
            for (Path base : bases) {
                List<Path> namespaces;
                try (Stream<Path> s = Files.list(base)) {
                    namespaces = s.filter(Files::isDirectory).toList();
                }
                for (Path ns : namespaces) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String namespace = ns.getFileName().toString().replace("/", "");
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace,
                                    ns.relativize(file).toString().replace('\\', '/'));
                            if (filter.test(id)) found.putIfAbsent(id, new Resource("classpath", () -> Files.newInputStream(file)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** A class path directory as a Path, opening the jar's file system for a jar URI. */
    private static Path path(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened before
            }
        }
        return Path.of(uri);
    }

    /** The resource's contents parsed as JSON. */
    public static JsonElement readJson(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
