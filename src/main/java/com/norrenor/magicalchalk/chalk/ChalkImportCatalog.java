/*
 * Scans the structures folder and turns each .chalk or .json file into an ImportStructureEntry
 * summary for an import list. Binary files are summarised through ChalkBinaryCodec's header
 * reader. JSON files are parsed whole and their id, sizes, metadata and block array are read. Both
 * kinds share the fallback from an empty metadata display name to the name derived from the
 * structure id. listImportableFiles drives summarize once per matching file and sorts what
 * survives.
 */
package com.norrenor.magicalchalk.chalk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.magicalchalk.api.StructureIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class ChalkImportCatalog {
    private ChalkImportCatalog() {
    }

    /**
     * Lists .chalk and .json files in the structures folder, sorted by file name ignoring case. A
     * file whose summary throws (an IOException, or malformed JSON) or returns null is skipped
     * silently, so one unreadable file does not hide the others.
     */
    public static List<ImportStructureEntry> listImportableFiles() throws IOException {
        // An IOException from listing the folder itself propagates to the caller, unlike failures
        // on single files, which are swallowed below.
        Path folder = ChalkShareManager.getStructuresFolder();
        List<ImportStructureEntry> entries = new ArrayList<>();
        // The stream returned by Files.list holds an open directory handle, so it is closed by the
        // try-with-resources once every file has been visited.
        try (var stream = Files.list(folder)) {
            stream
                    .filter(Files::isRegularFile)
                    .filter(p -> {
                        String lower = p.getFileName().toString().toLowerCase(Locale.ROOT);
                        return lower.endsWith(".chalk") || lower.endsWith(".json");
                    })
                    .forEach(path -> {
                        try {
                            ImportStructureEntry summary = summarize(path);
                            if (summary != null) {
                                entries.add(summary);
                            }
                        } catch (IOException | RuntimeException ignored) {
                        }
                    });
        }
        entries.sort(Comparator.comparing(ImportStructureEntry::fileName, String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    /**
     * Returns null for a missing file or one that neither branch accepts. Parse or read failures
     * are thrown rather than turned into null.
     */
    public static ImportStructureEntry summarize(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        String fileName = file.getFileName().toString();
        String lower = fileName.toLowerCase(Locale.ROOT);
        // File size and modification time come from the file system, independent of the file's
        // contents, and are carried into the entry for both formats.
        long size = Files.size(file);
        long modified = Files.getLastModifiedTime(file).toMillis();

        // Asking the codec as well as checking the extension means a binary file it recognises is
        // summarised as chalk even if it is named .json.
        if (lower.endsWith(".chalk") || ChalkBinaryCodec.isChalkFile(file)) {
            ChalkBinaryCodec.FileSummary summary = ChalkBinaryCodec.readSummary(file);
            ResourceLocation id = StructureIds.parse(summary.structureId());
            String importName = StructureIds.displayName(id);
            String display = summary.metadata().getDisplayName();
            if (display == null || display.isBlank()) {
                display = importName;
            }
            // The structure id is passed on exactly as stored in the file, while the import name
            // comes from the parsed ResourceLocation.
            return new ImportStructureEntry(
                    fileName,
                    importName,
                    "chalk",
                    summary.structureId(),
                    display,
                    summary.sizeX(),
                    summary.sizeY(),
                    summary.sizeZ(),
                    summary.blockCount(),
                    size,
                    modified
            );
        }

        if (lower.endsWith(".json")) {
            JsonObject root;
            try (BufferedReader reader = Files.newBufferedReader(file)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            // The id comes from "id", then "name", then the file name without its extension. For
            // example, a tower.json with neither key gets the id "tower".
            String idStr = root.has("id") ? root.get("id").getAsString()
                    : root.has("name") ? root.get("name").getAsString()
                    : stem(fileName);
            ResourceLocation id = StructureIds.parse(idStr);
            String importName = StructureIds.displayName(id);
            // A missing size key gives 0 for that axis. No other check is made here.
            int sx = root.has("sizeX") ? root.get("sizeX").getAsInt() : 0;
            int sy = root.has("sizeY") ? root.get("sizeY").getAsInt() : 0;
            int sz = root.has("sizeZ") ? root.get("sizeZ").getAsInt() : 0;
            var meta = ChalkStructureMetadata.fromJson(root);
            // The metadata total is preferred. Only when it is zero or negative is the length of a
            // "blocks" array used instead. Without such an array the non-positive value is kept.
            long blocks = meta.getMegabuildTotalBlocks();
            if (blocks <= 0 && root.has("blocks") && root.get("blocks").isJsonArray()) {
                blocks = root.getAsJsonArray("blocks").size();
            }
            String display = meta.getDisplayName();
            if (display == null || display.isBlank()) {
                display = importName;
            }
            // Unlike the chalk branch, the structure id here is the parsed ResourceLocation's
            // string form, not the raw text from the file.
            return new ImportStructureEntry(fileName, importName, "json", id.toString(), display, sx, sy, sz, blocks, size, modified);
        }

        // A file reaches this point only when it ends with neither extension and the codec does
        // not recognise it. Files from listImportableFiles have already been filtered to those
        // extensions.
        return null;
    }

    /**
     * Strips only the last extension: "a.b.json" gives "a.b". With dot > 0, a name such as ".json"
     * whose only dot is first is returned whole.
     */
    private static String stem(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
