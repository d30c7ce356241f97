/*
 * Recognizes litematic files, checks the root tag's shape before conversion, and suggests a
 * structure name. The suggested name is the metadata Name unless it is missing or generic, and
 * otherwise the file name without its extension. A missing Metadata compound reads as empty, so
 * describeSource and suggestStructureName fall back to their defaults.
 */
package com.norrenor.magicalchalk.library;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Litematica / Forgematica {@code .litematic} helpers.
 */
public final class LitematicFormat {
    public static final String FILE_EXTENSION = ".litematic";
    /**
     * Names are compared after trimming and lower-casing. Any name starting with "unnamed" also
     * counts as generic, so "  Unnamed 2" is generic.
     */
    private static final Set<String> GENERIC_NAMES = Set.of(
            "", "unnamed", "converted structure", "converted structure ");

    private LitematicFormat() {
    }

    private static boolean isGenericName(String name) {
        if (name == null) {
            return true;
        }
        String trimmed = name.trim().toLowerCase(Locale.ROOT);
        return GENERIC_NAMES.contains(trimmed) || trimmed.startsWith("unnamed");
    }

    public static boolean isLitematicFile(Path path) {
        // The extension match ignores case, so "House.LITEMATIC" counts.
        return path != null && path.getFileName().toString().toLowerCase().endsWith(FILE_EXTENSION);
    }

    /**
     * The checks run in order: non-empty root, a Regions key, a non-empty Regions compound, then a
     * Version of at least 1. A Regions key of another type reads as empty and fails the third
     * check.
     */
    public static void validateRoot(CompoundTag root) throws IOException {
        if (root == null || root.isEmpty()) {
            throw new IOException("Empty litematic file.");
        }
        if (!root.contains("Regions")) {
            throw new IOException(
                    "Not a litematic file (missing Regions). Use .litematic from Litematica or Forgematica.");
        }
        if (root.getCompound("Regions").isEmpty()) {
            throw new IOException("Litematic file has no regions.");
        }
        if (!root.contains("Version")) {
            throw new IOException("Not a litematic file (missing Version tag).");
        }
        int version = root.getInt("Version");
        if (version < 1) {
            throw new IOException("Unsupported litematic version: " + version);
        }
    }

    public static String describeSource(CompoundTag root) {
        CompoundTag meta = root.getCompound("Metadata");
        if (meta.contains("Software")) {
            return meta.getString("Software");
        }
        return "Litematica/Forgematica";
    }

    public static String suggestStructureName(CompoundTag root, Path input) {
        CompoundTag meta = root.getCompound("Metadata");
        String metaName = meta.getString("Name");
        // A missing Name reads as "", which counts as generic, so the file name is used.
        if (!isGenericName(metaName)) {
            return metaName.trim();
        }
        return nameFromPath(input);
    }

    /**
     * Reads the file itself, for callers that do not yet have the root tag.
     */
    public static String suggestStructureName(Path input) throws IOException {
        CompoundTag root = NbtFileReader.readRoot(input);
        return suggestStructureName(root, input);
    }

    /**
     * "castle.litematic" gives "castle" and "a.b.nbt" gives "a.b". ".hidden" stays whole because
     * its only dot is at position 0.
     */
    public static String nameFromPath(Path path) {
        String fileName = path.getFileName().toString();
        if (fileName.toLowerCase().endsWith(FILE_EXTENSION)) {
            return fileName.substring(0, fileName.length() - FILE_EXTENSION.length());
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

}
