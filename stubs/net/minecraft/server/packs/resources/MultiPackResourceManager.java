// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * The server's data packs: every classpath root (folder or jar) that holds a data/ folder is one
 * pack; data/<namespace>/<path> becomes the resource <namespace>:<path>.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final ClassLoader loader;

    /**
     * Unlike the game's manager, which is built from the list of selected packs, this stub counts
     * each classpath root holding a data folder as a pack, stacked in the order the loader returns
     * them; roots whose URL protocol is neither file nor jar add nothing.
     */
    public MultiPackResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<String, List<Resource>> byId = new TreeMap<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        try {
            Enumeration<URL> roots = loader.getResources("data");
            for (URL url : Collections.list(roots)) {
                scan(url, prefix, byId);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<ResourceLocation, List<Resource>> result = new LinkedHashMap<>();
        byId.forEach((id, resources) -> {
            ResourceLocation location;
            try {
                location = ResourceLocation.parse(id);
            } catch (RuntimeException invalid) {
                return;
            }
            if (filter.test(location)) {
                result.put(location, resources);
            }
        });
        return result;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> result = new LinkedHashMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> result.put(id, stack.getLast()));
        return result;
    }

    private static void scan(URL dataUrl, String prefix, Map<String, List<Resource>> out) throws IOException {
        String packId = dataUrl.toString();
        if ("file".equals(dataUrl.getProtocol())) {
            Path dataDir;
            try {
                dataDir = Path.of(dataUrl.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(dataDir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    String relative = dataDir.relativize(file).toString().replace('\\', '/');
                    add(packId, relative, () -> Files.newInputStream(file), prefix, out);
                }
            }
        } else if ("jar".equals(dataUrl.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) dataUrl.openConnection();
            Path jarPath;
            try {
                jarPath = Path.of(connection.getJarFileURL().toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                List<JarEntry> entries = new ArrayList<>(Collections.list(jar.entries()));
                for (JarEntry entry : entries) {
                    if (entry.isDirectory() || !entry.getName().startsWith("data/")) {
                        continue;
                    }
                    String name = entry.getName();
                    add(packId, name.substring("data/".length()), () -> {
                        JarFile open = new JarFile(jarPath.toFile());
                        return new java.io.FilterInputStream(open.getInputStream(open.getEntry(name))) {
                            @Override
                            public void close() throws IOException {
                                super.close();
                                open.close();
                            }
                        };
                    }, prefix, out);
                }
            }
        }
    }

    private static void add(String packId, String relative, Resource.IoSupplier opener, String prefix,
                            Map<String, List<Resource>> out) {
        int slash = relative.indexOf('/');
        if (slash <= 0) {
            return;
        }
        String namespace = relative.substring(0, slash);
        String path = relative.substring(slash + 1);
        if (!path.startsWith(prefix)) {
            return;
        }
        out.computeIfAbsent(namespace + ":" + path, k -> new ArrayList<>()).add(new Resource(packId, opener));
    }
}
