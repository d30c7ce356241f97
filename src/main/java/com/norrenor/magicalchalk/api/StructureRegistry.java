/*
 * Holds the process-wide map from storage key to ChalkStructure that lookups check before world
 * storage. register stamps the id into the structure's name and, given a server, persists it.
 * indexLoaded files structures that are already named, and clearRuntimeCache empties the map
 * without touching saved data.
 */
package com.norrenor.magicalchalk.api;

import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * In-memory index of registered and loaded structures.
 * World storage is {@link ChalkStructureSavedData}.
 */
public final class StructureRegistry {
    private static final Map<String, ChalkStructure> REGISTERED = new LinkedHashMap<>();

    private StructureRegistry() {
    }

    public static void register(final ResourceLocation id, final ChalkStructure structure) {
        if (id == null || structure == null) {
            return;
        }
        // The passed structure is modified: its name becomes the full id, so saved data and
        // indexLoaded agree with this key.
        structure.setName(id.toString());
        REGISTERED.put(StructureIds.storageKey(id), structure);
    }

    public static void register(final MinecraftServer server, final ResourceLocation id, final ChalkStructure structure) {
        register(id, structure);
        if (server != null) {
            ChalkStructureSavedData.get(server.overworld().getDataStorage()).put(structure);
        }
    }

    public static ChalkStructure get(final ResourceLocation id) {
        return REGISTERED.get(StructureIds.storageKey(id));
    }

    public static Set<String> keys() {
        return Collections.unmodifiableSet(REGISTERED.keySet());
    }

    public static void clearRuntimeCache() {
        REGISTERED.clear();
    }

    public static void indexLoaded(final ChalkStructure structure) {
        if (structure == null || structure.getName() == null) {
            return;
        }
        // Names are run through parse, so a stored name "circle" is indexed as
        // magicalchalk:circle. A later entry with the same key replaces the earlier one.
        REGISTERED.put(StructureIds.storageKey(StructureIds.parse(structure.getName())), structure);
    }
}
