/*
 * Keeps a process-wide map from a structure's storage key to the biome ids it may appear in. bind
 * fills the map, and getBindings and matches read it. Keys go through StructureIds.storageKey, so
 * ids differing only by case share one entry. A structure with no list, or an empty list, matches
 * every biome.
 */
package com.norrenor.magicalchalk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Associates a structure with one or more biome registry ids. Empty bindings mean any biome.
 */
public final class BiomeBindingRegistry {
    private static final Map<String, List<ResourceLocation>> BINDINGS = new LinkedHashMap<>();

    private BiomeBindingRegistry() {
    }

    public static void bind(final ResourceLocation structureId, final ResourceLocation biomeId) {
        if (structureId == null || biomeId == null) {
            return;
        }
        // Null ids are ignored above. Repeats are dropped below, so binding magicalchalk:circle to
        // minecraft:plains twice leaves one entry.
        BINDINGS.computeIfAbsent(StructureIds.storageKey(structureId), key -> new ArrayList<>());
        final List<ResourceLocation> list = BINDINGS.get(StructureIds.storageKey(structureId));
        if (!list.contains(biomeId)) {
            list.add(biomeId);
        }
    }

    public static void bind(final ResourceLocation structureId, final Iterable<ResourceLocation> biomeIds) {
        if (biomeIds == null) {
            return;
        }
        for (final ResourceLocation biomeId : biomeIds) {
            bind(structureId, biomeId);
        }
    }

    public static List<ResourceLocation> getBindings(final ResourceLocation structureId) {
        if (structureId == null) {
            return List.of();
        }
        // Returns a read-only view of the live list, so later binds show through it. Unbound
        // structures get an empty list.
        return Collections.unmodifiableList(BINDINGS.getOrDefault(StructureIds.storageKey(structureId), List.of()));
    }

    public static boolean matches(final ResourceLocation structureId, final Holder<Biome> biome, final ResourceLocation biomeKey) {
        // Only biomeKey is compared. For example, bindings [minecraft:desert] with key
        // minecraft:plains give false, while no bindings give true.
        final List<ResourceLocation> allowed = BINDINGS.get(StructureIds.storageKey(structureId));
        if (allowed == null || allowed.isEmpty()) {
            return true;
        }
        return allowed.contains(biomeKey);
    }

    public static void clear() {
        BINDINGS.clear();
    }
}
