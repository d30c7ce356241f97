/*
 * Event handed to listeners by MagicalChalkAPI.fireRegisterEvent. Its methods forward to the
 * public API with the event's server, so registered structures are also written to world data.
 */
package com.norrenor.magicalchalk.api.event;

import com.norrenor.magicalchalk.api.MagicalChalkAPI;
import com.norrenor.magicalchalk.chalk.ChalkStructure;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Posted by {@link com.norrenor.magicalchalk.api.MagicalChalkAPI#fireRegisterEvent}.
 * Handlers register structures and biome bindings here.
 */
public class RegisterMagicalChalkStructuresEvent extends Event {
    private final MinecraftServer server;
    private int biomeBindingCount;

    public RegisterMagicalChalkStructuresEvent(final MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void registerStructure(final ResourceLocation id, final ChalkStructure structure) {
        MagicalChalkAPI.registerStructure(server, id, structure);
    }

    public void bindBiome(final ResourceLocation structureId, final ResourceLocation biomeId) {
        MagicalChalkAPI.bindBiome(structureId, biomeId);
        // Counts calls, not stored bindings, so null or repeated pairs that bind ignores still
        // raise the count.
        biomeBindingCount++;
    }

    public int getBiomeBindingCount() {
        return biomeBindingCount;
    }
}
