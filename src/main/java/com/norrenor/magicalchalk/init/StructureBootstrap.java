/*
 * Rebuilds the server's structure catalogue from the config folder and from data pack resources,
 * storing everything in the overworld's saved data. loadAll clears the runtime index and biome
 * bindings, moves JSON out of the legacy subfolders into the flat folder, loads flat files and
 * then pack resources, fires the register event, and finally indexes every structure the saved
 * data holds. registerFromFile adds one imported structure and indexes it without a full reload. A
 * file or resource that fails to read is logged and skipped, so the rest still load.
 */
package com.norrenor.magicalchalk.init;

import com.norrenor.magicalchalk.MagicalChalk;
import com.norrenor.magicalchalk.api.BiomeBindingRegistry;
import com.norrenor.magicalchalk.api.MagicalChalkAPI;
import com.norrenor.magicalchalk.api.StructureRegistry;
import com.norrenor.magicalchalk.chalk.ChalkBinaryCodec;
import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class StructureBootstrap {
    /**
     * Subfolders from the older layout; each JSON inside is moved to the root as
     * "<sub>_<name>.json", e.g. vanilla/house.json becomes vanilla_house.json.
     */
    private static final List<String> LEGACY_SUBFOLDERS = List.of("vanilla", "import", "biomes", "custom");

    private StructureBootstrap() {}

    /** Loads on-disk structures and mod data, then fires the register event and indexes everything. */
    public static void loadAll(MinecraftServer server) {
        // Both caches are emptied first so a reload keeps no index entries or bindings from the
        // previous load.
        StructureRegistry.clearRuntimeCache();
        BiomeBindingRegistry.clear();

        var saved = ChalkStructureSavedData.get(server.overworld().getDataStorage());

        // Migration must run before loadConfigFolder so the moved files are picked up by the flat
        // scan in this same call.
        migrateLegacySubfolders();

        // The count covers only structures read by the two loaders below, not those already in the
        // saved data.
        int count = 0;
        count += loadConfigFolder(saved);
        count += loadModDataResources(server, saved);

        // Indexing runs after the event and walks the whole saved data, so it also covers
        // structures stored there before this load.
        MagicalChalkAPI.fireRegisterEvent(server);
        for (ChalkStructure structure : saved.getStructures().values()) {
            StructureRegistry.indexLoaded(structure);
        }

        MagicalChalk.LOGGER.info(
                "[MagicalChalk] Loaded {} structures (flat config + mod data)", count);
    }

    /**
     * Returns false when the import yields null or throws IOException; on success the structure is
     * stored and indexed at once. Other exceptions are not caught here.
     */
    public static boolean registerFromFile(MinecraftServer server, String structureId) {
        try {
            ChalkStructure structure = ChalkShareManager.importStructure(structureId);
            if (structure == null) {
                return false;
            }
            var saved = ChalkStructureSavedData.get(server.overworld().getDataStorage());
            saved.put(structure);
            StructureRegistry.indexLoaded(structure);
            return true;
        } catch (IOException e) {
            MagicalChalk.LOGGER.warn("[MagicalChalk] registerFromFile {}: {}", structureId, e.getMessage());
            return false;
        }
    }

    /**
     * Moves JSON from old {@code structures/vanilla/} etc. into the flat {@code structures/} folder.
     */
    private static void migrateLegacySubfolders() {
        try {
            Path root = ChalkShareManager.getStructuresFolder();
            for (String sub : LEGACY_SUBFOLDERS) {
                Path subDir = root.resolve(sub);
                if (!Files.isDirectory(subDir)) {
                    continue;
                }
                try (Stream<Path> files = Files.list(subDir)) {
                    List<Path> jsonFiles = files
                            .filter(p -> p.toString().endsWith(".json"))
                            .toList();
                    for (Path file : jsonFiles) {
                        // Strips ".json" to get the base name that is prefixed with the subfolder
                        // name.
                        String base = file.getFileName().toString().replace(".json", "");
                        Path target = root.resolve(sub + "_" + base + ".json");
                        // An existing target is left alone and the source stays put, which also
                        // keeps its folder from being deleted below.
                        if (!Files.exists(target)) {
                            Files.move(file, target);
                        }
                    }
                }
                // Remove empty legacy folder
                try (Stream<Path> remaining = Files.list(subDir)) {
                    // The folder is deleted only when nothing is left in it, so non-JSON files or
                    // clashing names keep it in place.
                    if (remaining.findAny().isEmpty()) {
                        Files.delete(subDir);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException here ends the whole migration; subfolders not yet reached are handled
            // on the next load.
            MagicalChalk.LOGGER.warn("[MagicalChalk] Legacy folder migration: {}", e.getMessage());
        }
    }

    private static int loadConfigFolder(ChalkStructureSavedData saved) {
        int count = 0;
        try {
            Path dir = ChalkShareManager.getStructuresFolder();
            // With no structures folder, nothing is loaded and zero is returned.
            if (!Files.isDirectory(dir)) {
                return 0;
            }
            try (Stream<Path> files = Files.list(dir)) {
                List<Path> structureFiles = files
                        .filter(p -> {
                            String name = p.getFileName().toString().toLowerCase();
                            // The extension check is case-insensitive, and sorting by path fixes
                            // the load order between runs.
                            return name.endsWith(".json") || name.endsWith(".chalk");
                        })
                        .sorted()
                        .toList();
                for (Path file : structureFiles) {
                    ChalkStructure structure;
                    try {
                        structure = ChalkShareManager.importFromFile(file);
                    } catch (IOException | RuntimeException e) {
                        // An unreadable or malformed file is skipped, so the others still load.
                        MagicalChalk.LOGGER.warn("[MagicalChalk] Config load {}: {}", file.getFileName(), e.getMessage());
                        continue;
                    }
                    // A null import is neither stored nor counted.
                    if (structure != null) {
                        saved.put(structure);
                        count++;
                    }
                }
            }
        } catch (IOException e) {
            MagicalChalk.LOGGER.warn("[MagicalChalk] Config load failed: {}", e.getMessage());
        }
        return count;
    }

    private static int loadModDataResources(MinecraftServer server, ChalkStructureSavedData saved) {
        int count = 0;
        ResourceManager manager = server.getResourceManager();
        // Both listings use the same prefix; JSON stacks are loaded before binary ones.
        var jsonStacks = manager.listResourceStacks(
                "magicalchalk/structures",
                location -> location.getPath().endsWith(".json"));
        var chalkStacks = manager.listResourceStacks(
                "magicalchalk/structures",
                location -> location.getPath().endsWith(".chalk"));

        count += loadModDataStack(saved, jsonStacks);
        count += loadModDataStack(saved, chalkStacks);
        return count;
    }

    private static int loadModDataStack(
            ChalkStructureSavedData saved,
            Map<ResourceLocation, List<Resource>> stacks) {
        int count = 0;
        for (var entry : stacks.entrySet()) {
            ResourceLocation location = entry.getKey();
            List<Resource> resources = entry.getValue();
            if (resources.isEmpty()) {
                continue;
            }
            // Only the last resource of each stack, from the highest-priority pack, is read. Lower
            // packs that provide the same path are ignored.
            Resource resource = resources.getLast();
            try (InputStream stream = resource.open()) {
                ChalkStructure structure;
                // The extension picks the decoder: ".chalk" is read as binary, anything else as
                // UTF-8 JSON.
                if (location.getPath().endsWith(".chalk")) {
                    structure = ChalkBinaryCodec.read(new DataInputStream(stream));
                } else {
                    try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                        structure = ChalkShareManager.importFromReader(reader);
                    }
                }
                if (structure == null) {
                    continue;
                }
                // A missing name, or one without a colon, is replaced by namespace plus file name,
                // with subfolders dropped: path magicalchalk/structures/sub/tower.chalk in
                // namespace "foo" gives "foo:tower".
                if (structure.getName() == null || !structure.getName().contains(":")) {
                    String fileName = location.getPath().substring(location.getPath().lastIndexOf('/') + 1)
                            .replace(".chalk", "")
                            .replace(".json", "");
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(location.getNamespace(), fileName);
                    structure.setName(id.toString());
                }
                saved.put(structure);
                count++;
            } catch (IOException | RuntimeException e) {
                MagicalChalk.LOGGER.warn("[MagicalChalk] Mod data load {}: {}", location, e.getMessage());
            }
        }
        return count;
    }
}
