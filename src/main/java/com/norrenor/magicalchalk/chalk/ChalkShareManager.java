/*
 * Moves structures between memory and files under the config directory: magicalchalk/structures
 * holds binary .chalk files and legacy JSON, and magicalchalk/mcstructures holds
 * McStructureExporter output. Every folder helper creates its folder before returning a path.
 * Import tries a fixed list of candidate file names in the structures folder and returns the first
 * that parses. Delete removes that same candidate set but leaves mcstructure files alone. JSON is
 * written by streaming with JsonWriter and read back as a Gson tree, with metadata written by
 * writeMetadata and read by ChalkStructureMetadata.fromJson.
 */
package com.norrenor.magicalchalk.chalk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.library.McStructureExporter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class ChalkShareManager {

    /**
     * Only the reading side uses this instance; JSON export sets its own indent on a JsonWriter.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ChalkShareManager() {
    }

    public static Path getStructuresFolder() throws IOException {
        Path folder = FMLPaths.CONFIGDIR.get().resolve("magicalchalk").resolve("structures");
        // createDirectories does nothing when the folder already exists and throws IOException if
        // it cannot be made.
        Files.createDirectories(folder);
        return folder;
    }

    /**
     * A name or an id both go through StructureIds.parse, so either form maps to the same JSON
     * file.
     */
    public static Path getStructureFile(String nameOrId) throws IOException {
        ResourceLocation id = StructureIds.parse(nameOrId);
        return getStructuresFolder().resolve(StructureIds.toFileName(id));
    }

    public static Path getStructureFile(ResourceLocation id) throws IOException {
        return getStructuresFolder().resolve(StructureIds.toFileName(id));
    }

    public static Path getChalkFile(String nameOrId) throws IOException {
        ResourceLocation id = StructureIds.parse(nameOrId);
        return getChalkFile(id);
    }

    /**
     * Uses the same folder as the JSON files; only the file-name rule differs.
     */
    public static Path getChalkFile(ResourceLocation id) throws IOException {
        return getStructuresFolder().resolve(StructureIds.toChalkFileName(id));
    }

    public static Path getMcStructuresFolder() throws IOException {
        Path folder = FMLPaths.CONFIGDIR.get().resolve("magicalchalk").resolve("mcstructures");
        Files.createDirectories(folder);
        return folder;
    }

    public static Path getMcStructureFile(ResourceLocation id) throws IOException {
        return getMcStructuresFolder().resolve(StructureIds.toMcStructureFileName(id));
    }

    /** Exporte le format natif binaire (.chalk). */
    public static void exportChalk(ChalkStructure structure) throws IOException {
        // A missing or blank name is rejected up front because the file name is derived from it.
        if (structure == null || structure.getName() == null || structure.getName().isBlank()) {
            throw new IOException("Invalid structure.");
        }
        ResourceLocation id = StructureIds.parse(structure.getName());
        // Binary writing is left to ChalkBinaryCodec at the path from getChalkFile.
        ChalkBinaryCodec.write(getChalkFile(id), structure);
    }

    /** Exporte via McStructureExporter dans le dossier mcstructures. */
    public static void exportMcStructure(ChalkStructure structure) throws IOException {
        if (structure == null || structure.getName() == null || structure.getName().isBlank()) {
            throw new IOException("Invalid structure.");
        }
        // Writes into mcstructures under a name from toMcStructureFileName, a folder that
        // importStructure never reads.
        ResourceLocation id = StructureIds.parse(structure.getName());
        McStructureExporter.export(structure, getMcStructureFile(id));
    }

    /** Export JSON legacy. */
    public static void exportLegacyJson(ChalkStructure structure) throws IOException {
        // Writes the JSON form to the file chosen by getStructureFile.
        exportStructureJson(structure);
    }

    /** @deprecated Utiliser {@link #exportChalk}. */
    @Deprecated
    public static void exportStructure(ChalkStructure structure) throws IOException {
        exportChalk(structure);
    }

    private static void exportStructureJson(ChalkStructure structure) throws IOException {
        if (structure == null || structure.getName() == null || structure.getName().isBlank()) {
            throw new IOException("Invalid structure.");
        }

        ResourceLocation id = StructureIds.parse(structure.getName());
        Path file = getStructureFile(id);
        // Files.newBufferedWriter creates or truncates the file. try-with-resources then closes
        // the JsonWriter and the raw writer in reverse order.
        try (Writer rawWriter = Files.newBufferedWriter(file);
             JsonWriter writer = new JsonWriter(rawWriter)) {
            writer.setIndent("  ");
            writer.beginObject();
            writer.name("id").value(id.toString());
            // id and name both carry the full parsed id, so a reader gets the same value from
            // either.
            writer.name("name").value(id.toString());
            writer.name("sizeX").value(structure.getSizeX());
            writer.name("sizeY").value(structure.getSizeY());
            writer.name("sizeZ").value(structure.getSizeZ());
            // Optional metadata fields go between the sizes and the blocks array, and only those
            // that are set are written.
            writeMetadata(writer, structure.getMetadata());
            writer.name("blocks");
            writer.beginArray();
            List<ChalkStructureBlock> structureBlocks = structure.getBlocks();
            if (structureBlocks != null) {
                for (ChalkStructureBlock block : structureBlocks) {
                    // Entries without a position or block id are dropped silently, so the file can
                    // hold fewer blocks than the list.
                    if (block == null || block.relativePos() == null ||
                        block.blockId() == null) {
                        continue;
                    }
                    writer.beginObject();
                    writer.name("x").value(block.relativePos().getX());
                    writer.name("y").value(block.relativePos().getY());
                    writer.name("z").value(block.relativePos().getZ());
                    writer.name("blockId").value(block.blockId().toString());
                    writer.name("blockStateString")
                            .value(block.blockStateString() == null ? "" : block.blockStateString());
                    writer.endObject();
                }
            }
            writer.endArray();
            writer.endObject();
        }
    }

    /**
     * Candidates are tried in order, and the first non-null result wins: current .chalk name,
     * legacy .chalk name, current JSON name, legacy JSON name, then the raw lower-cased input with
     * .chalk and then .json. Returns null when none exist or parse.
     */
    public static ChalkStructure importStructure(String nameOrId) throws IOException {
        ResourceLocation id = StructureIds.parse(nameOrId);
        Path folder = getStructuresFolder();

        ChalkStructure structure = importFromFile(getChalkFile(id));
        if (structure != null) {
            return structure;
        }
        structure = importFromFile(folder.resolve(StructureIds.toLegacyChalkFileName(id)));
        if (structure != null) {
            return structure;
        }
        structure = importFromFile(getStructureFile(id));
        if (structure != null) {
            return structure;
        }
        structure = importFromFile(folder.resolve(StructureIds.toLegacyFileName(id)));
        if (structure != null) {
            return structure;
        }
        // The raw input is used directly as a file name, so it goes through resolveInFolder, which
        // refuses names that lead outside the folder.
        Path rawChalk = resolveInFolder(folder, nameOrId.toLowerCase() + ".chalk");
        if (rawChalk != null) {
            structure = importFromFile(rawChalk);
            if (structure != null) {
                return structure;
            }
        }
        Path rawJson = resolveInFolder(folder, nameOrId.toLowerCase() + ".json");
        return rawJson == null ? null : importFromFile(rawJson);
    }

    /**
     * Normalizes base/fileName and returns it only when it still lies inside the folder and is not
     * the folder itself. For example, ../x.chalk normalizes to magicalchalk/x.chalk, which lies
     * outside structures, so the result is null.
     */
    private static Path resolveInFolder(Path folder, String fileName) {
        Path base = folder.toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        return resolved.startsWith(base) && !resolved.equals(base) ? resolved : null;
    }

    public static ChalkStructure importFromFile(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        // Binary detection comes first; after that only a .json ending is parsed, and any other
        // existing file yields null.
        if (ChalkBinaryCodec.isChalkFile(file)) {
            return ChalkBinaryCodec.read(file);
        }
        if (file.toString().endsWith(".json")) {
            try (Reader reader = Files.newBufferedReader(file)) {
                return importFromReader(reader);
            }
        }
        return null;
    }

    public static ChalkStructure importFromReader(Reader reader) {
        // Gson returns null for empty input, which gives null here rather than an exception.
        JsonObject root = GSON.fromJson(reader, JsonObject.class);
        if (root == null) {
            return null;
        }

        // Accepte "id" ou, à défaut, "name"
        String idString = root.has("id") ? root.get("id").getAsString() : root.get("name").getAsString();
        
        ChalkStructure structure = new ChalkStructure();
        // The stored name is normalized through StructureIds, the same as on export.
        structure.setName(StructureIds.parse(idString).toString());
        // Sizes, and per block x, y, z and blockId, are required: a missing member makes get
        // return null, and the call chained on it then throws.
        structure.setSizeX(root.get("sizeX").getAsInt());
        structure.setSizeY(root.get("sizeY").getAsInt());
        structure.setSizeZ(root.get("sizeZ").getAsInt());

        JsonArray blocksArray = root.getAsJsonArray("blocks");
        List<ChalkStructureBlock> blocks = new ArrayList<>();

        if (blocksArray != null) {
            for (int i = 0; i < blocksArray.size(); i++) {
                // Each array element must be an object; getAsJsonObject throws otherwise.
                JsonObject obj = blocksArray.get(i).getAsJsonObject();
                BlockPos pos = new BlockPos(
                        obj.get("x").getAsInt(),
                        obj.get("y").getAsInt(),
                        obj.get("z").getAsInt()
                );
                ResourceLocation blockId = ResourceLocation.parse(obj.get("blockId").getAsString());
                // blockStateString is optional and defaults to empty text.
                String state = obj.has("blockStateString") ? obj.get("blockStateString").getAsString() : "";

                blocks.add(new ChalkStructureBlock(pos, blockId, state));
            }
        }

        structure.setBlocks(blocks);
        // Metadata is read from the same root object that holds the sizes and blocks.
        structure.setMetadata(ChalkStructureMetadata.fromJson(root));
        return structure;
    }

    /**
     * Writes nothing unless hasRichData is true. Inside, each field appears only when it is
     * non-blank, true or positive, so a reader must treat an absent key as the unset value.
     */
    private static void writeMetadata(JsonWriter writer, ChalkStructureMetadata meta) throws IOException {
        if (meta == null || !meta.hasRichData()) {
            return;
        }
        if (meta.getDisplayName() != null && !meta.getDisplayName().isBlank()) {
            writer.name("displayName").value(meta.getDisplayName());
        }
        if (meta.getDescription() != null && !meta.getDescription().isBlank()) {
            writer.name("description").value(meta.getDescription());
        }
        if (meta.getDimension() != null && !meta.getDimension().isBlank()) {
            writer.name("dimension").value(meta.getDimension());
        }
        if (meta.getTier() != null && !meta.getTier().isBlank()) {
            writer.name("tier").value(meta.getTier());
        }
        if (meta.isShowcase()) {
            writer.name("showcase").value(true);
        }
        if (!meta.getTags().isEmpty()) {
            writer.name("tags");
            writer.beginArray();
            for (String tag : meta.getTags()) {
                writer.value(tag);
            }
            writer.endArray();
        }
        if (!meta.getSuggestedBiomes().isEmpty()) {
            writer.name("suggestedBiomes");
            writer.beginArray();
            for (String biome : meta.getSuggestedBiomes()) {
                writer.value(biome);
            }
            writer.endArray();
        }
        // Once isMegabuild is true the object is always opened, so it is written as {} when every
        // count is zero or negative and the scale note is blank.
        if (meta.isMegabuild()) {
            writer.name("megabuild");
            writer.beginObject();
            if (meta.getMegabuildFootprintX() > 0) {
                writer.name("footprintX").value(meta.getMegabuildFootprintX());
            }
            if (meta.getMegabuildFootprintZ() > 0) {
                writer.name("footprintZ").value(meta.getMegabuildFootprintZ());
            }
            if (meta.getMegabuildMaxHeight() > 0) {
                writer.name("maxHeight").value(meta.getMegabuildMaxHeight());
            }
            if (meta.getMegabuildCentralRadius() > 0) {
                writer.name("centralRadius").value(meta.getMegabuildCentralRadius());
            }
            if (meta.getMegabuildTotalBlocks() > 0) {
                writer.name("totalBlocks").value(meta.getMegabuildTotalBlocks());
            }
            if (meta.getMegabuildTowers() > 0) {
                writer.name("towers").value(meta.getMegabuildTowers());
            }
            if (meta.getMegabuildFloatingIslands() > 0) {
                writer.name("floatingIslands").value(meta.getMegabuildFloatingIslands());
            }
            if (meta.getMegabuildBridgesKm() > 0) {
                writer.name("bridgesKm").value(meta.getMegabuildBridgesKm());
            }
            if (meta.getMegabuildScaleNote() != null && !meta.getMegabuildScaleNote().isBlank()) {
                writer.name("scaleNote").value(meta.getMegabuildScaleNote());
            }
            writer.endObject();
        }
        if (!meta.getMaterials().isEmpty()) {
            writer.name("materials");
            writer.beginObject();
            // Materials become one object with a member per map entry, in the map's iteration
            // order.
            for (var entry : meta.getMaterials().entrySet()) {
                writer.name(entry.getKey()).value(entry.getValue());
            }
            writer.endObject();
        }
        if (!meta.getSections().isEmpty()) {
            writer.name("sections");
            writer.beginArray();
            for (ChalkStructureMetadata.Section section : meta.getSections()) {
                writer.beginObject();
                // Every section yields an object, which is empty when none of its fields are set.
                if (section.id != null && !section.id.isBlank()) {
                    writer.name("id").value(section.id);
                }
                if (section.name != null && !section.name.isBlank()) {
                    writer.name("name").value(section.name);
                }
                if (section.radius > 0) {
                    writer.name("radius").value(section.radius);
                }
                if (section.height > 0) {
                    writer.name("height").value(section.height);
                }
                if (section.count > 0) {
                    writer.name("count").value(section.count);
                }
                if (section.diameter > 0) {
                    writer.name("diameter").value(section.diameter);
                }
                writer.endObject();
            }
            writer.endArray();
        }
    }

    /** Supprime les exports JSON/chalk correspondant à cet ID (pas les fichiers mcstructure). */
    public static boolean deleteExportedStructure(String nameOrId) throws IOException {
        // Uses non-short-circuit |= so every candidate is tried even after one succeeds; returns
        // true when at least one file was removed.
        ResourceLocation id = StructureIds.parse(nameOrId);
        Path folder = getStructuresFolder();
        boolean deleted = false;
        deleted |= Files.deleteIfExists(getChalkFile(id));
        deleted |= Files.deleteIfExists(getStructureFile(id));
        deleted |= Files.deleteIfExists(folder.resolve(StructureIds.toLegacyChalkFileName(id)));
        deleted |= Files.deleteIfExists(folder.resolve(StructureIds.toLegacyFileName(id)));
        // The raw-name candidates mirror the last two steps of importStructure, with the same
        // folder check.
        Path rawChalk = resolveInFolder(folder, nameOrId.toLowerCase() + ".chalk");
        if (rawChalk != null) {
            deleted |= Files.deleteIfExists(rawChalk);
        }
        Path rawJson = resolveInFolder(folder, nameOrId.toLowerCase() + ".json");
        if (rawJson != null) {
            deleted |= Files.deleteIfExists(rawJson);
        }
        return deleted;
    }
}
