/*
 * Static entry point for other mods. It forwards to StructureRegistry, BiomeBindingRegistry,
 * StructureBootstrap and the overworld's ChalkStructureSavedData. Registering takes a server so
 * the structure is also persisted, while biome bindings live only in memory.
 */
package com.norrenor.magicalchalk.api;

import com.norrenor.magicalchalk.MagicalChalk;
import com.norrenor.magicalchalk.api.event.RegisterMagicalChalkStructuresEvent;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureSavedData;
import com.norrenor.magicalchalk.init.StructureBootstrap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Public API for other mods.
 */
public final class MagicalChalkAPI {
    private MagicalChalkAPI() {
    }

    public static void registerStructure(final MinecraftServer server, final ResourceLocation id, final ChalkStructure structure) {
        StructureRegistry.register(server, id, structure);
    }

    public static void bindBiome(final ResourceLocation structureId, final ResourceLocation biomeId) {
        BiomeBindingRegistry.bind(structureId, biomeId);
    }

    /**
     * Each id is bound separately, so null entries are skipped and repeats are dropped by
     * BiomeBindingRegistry.bind.
     */
    public static void bindBiomes(final ResourceLocation structureId, final ResourceLocation... biomeIds) {
        for (final ResourceLocation biomeId : biomeIds) {
            BiomeBindingRegistry.bind(structureId, biomeId);
        }
    }

    /**
     * Checks the in-memory index first, then falls back to the overworld's saved data, looked up
     * by id.toString().
     */
    public static ChalkStructure getStructure(final MinecraftServer server, final ResourceLocation id) {
        final ChalkStructure cached = StructureRegistry.get(id);
        if (cached != null) {
            return cached;
        }
        return ChalkStructureSavedData.get(server.overworld().getDataStorage()).getStructure(id.toString());
    }

    public static void reload(final MinecraftServer server) {
        StructureBootstrap.loadAll(server);
    }

    /**
     * The bus dispatches synchronously, so handlers have run before the log line. The structure
     * count covers the whole registry, not just this event's additions.
     */
    public static void fireRegisterEvent(final MinecraftServer server) {
        final RegisterMagicalChalkStructuresEvent event = new RegisterMagicalChalkStructuresEvent(server);
        NeoForge.EVENT_BUS.post(event);
        MagicalChalk.LOGGER.info("[MagicalChalk] API register event: {} structures, {} biome bindings",
                StructureRegistry.keys().size(), event.getBiomeBindingCount());
    }
}
