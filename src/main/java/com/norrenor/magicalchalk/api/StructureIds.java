/*
 * Turns user-typed names into namespaced ids and maps ids to .json, .chalk and .nbt file names,
 * plus legacy names that always carry the namespace. Ids in the default namespace drop the prefix
 * in current file names and in display names. Other namespaces are joined to the path with an
 * underscore.
 */
package com.norrenor.magicalchalk.api;

import com.norrenor.magicalchalk.MagicalChalk;

import net.minecraft.resources.ResourceLocation;

/**
 * Structure id rules:
 * - Plain name "circle" -> magicalchalk:circle
 * - "minecraft:stone" or "mymod:circle" -> explicit namespace
 * - Everything is stored as ResourceLocation.toString() (lowercase)
 * - Files: magicalchalk:circle -> circle.json or circle.chalk
 */
public final class StructureIds {
    private StructureIds() {
    }

    public static ResourceLocation parse(final String raw) {
        // Null or blank input falls back to magicalchalk:unnamed rather than failing.
        if (raw == null || raw.isBlank()) {
            return ResourceLocation.fromNamespaceAndPath(MagicalChalk.MODID, "unnamed");
        }
        // Trimming and lowercasing first turn " Circle " into magicalchalk:circle and
        // "MyMod:Circle" into mymod:circle. Characters a ResourceLocation rejects still make the
        // parse throw.
        final String trimmed = raw.trim().toLowerCase();
        if (trimmed.contains(":")) {
            return ResourceLocation.parse(trimmed);
        }
        return ResourceLocation.fromNamespaceAndPath(MagicalChalk.MODID, trimmed);
    }

    public static String storageKey(final ResourceLocation id) {
        return id.toString().toLowerCase();
    }

    public static String toFileName(final ResourceLocation id) {
        if (MagicalChalk.MODID.equals(id.getNamespace())) {
            return id.getPath() + ".json";
        }
        // For example, mymod:circle gives mymod_circle.json, while magicalchalk:circle gives
        // circle.json.
        return id.getNamespace() + "_" + id.getPath() + ".json";
    }

    public static String toChalkFileName(final ResourceLocation id) {
        if (MagicalChalk.MODID.equals(id.getNamespace())) {
            return id.getPath() + ".chalk";
        }
        return id.getNamespace() + "_" + id.getPath() + ".chalk";
    }

    /** Structure template file name (.nbt) for magicalchalk or third-party namespaces. */
    public static String toMcStructureFileName(final ResourceLocation id) {
        if (MagicalChalk.MODID.equals(id.getNamespace())) {
            return id.getPath() + ".nbt";
        }
        return id.getNamespace() + "_" + id.getPath() + ".nbt";
    }

    /** Legacy file name, always prefixed with the namespace. */
    public static String toLegacyFileName(final ResourceLocation id) {
        // Here magicalchalk:circle gives magicalchalk_circle.json, so one id can be matched
        // against namespace-prefixed files too.
        return id.getNamespace() + "_" + id.getPath() + ".json";
    }

    public static String toLegacyChalkFileName(final ResourceLocation id) {
        return id.getNamespace() + "_" + id.getPath() + ".chalk";
    }

    /** Human-readable name (strips magicalchalk:). */
    public static String displayName(final String fullId) {
        if (fullId == null || fullId.isBlank()) {
            return "unnamed";
        }
        // Unlike parse, this neither trims nor lowercases the input, and it treats a name without
        // a colon as belonging to magicalchalk.
        final ResourceLocation id = fullId.contains(":") ? ResourceLocation.parse(fullId)
                : ResourceLocation.fromNamespaceAndPath(MagicalChalk.MODID, fullId);
        return displayName(id);
    }

    public static String displayName(final ResourceLocation id) {
        if (MagicalChalk.MODID.equals(id.getNamespace())) {
            return id.getPath();
        }
        return id.toString();
    }
}
