/*
 * Binds the mod's two built-in structures to the biomes they belong in when the structure
 * registration event fires. The class is an event bus subscriber on the game bus, so its static
 * handler is registered automatically with no manual call.
 */
package com.norrenor.magicalchalk.init;

import com.norrenor.magicalchalk.api.event.RegisterMagicalChalkStructuresEvent;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "magicalchalk", bus = EventBusSubscriber.Bus.GAME)
public final class MagicalChalkBuiltinStructures {
    private static final ResourceLocation ETERNAL_END_FORTRESS = ResourceLocation.fromNamespaceAndPath(
            "magicalchalk",
            "eternal_end_fortress"
    );
    private static final ResourceLocation FANTASY_EPIC_HUB = ResourceLocation.fromNamespaceAndPath(
            "magicalchalk",
            "fantasy_epic_hub"
    );

    private MagicalChalkBuiltinStructures() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterMagicalChalkStructuresEvent event) {
        // The end fortress gets four End biomes, one bindBiome call per biome and structure pair.
        event.bindBiome(ETERNAL_END_FORTRESS, ResourceLocation.parse("minecraft:the_end"));
        event.bindBiome(ETERNAL_END_FORTRESS, ResourceLocation.parse("minecraft:end_highlands"));
        event.bindBiome(ETERNAL_END_FORTRESS, ResourceLocation.parse("minecraft:end_midlands"));
        event.bindBiome(ETERNAL_END_FORTRESS, ResourceLocation.parse("minecraft:small_end_islands"));

        // The hub gets five overworld biomes. Adding a biome means adding one more bindBiome call
        // with that biome's id.
        event.bindBiome(FANTASY_EPIC_HUB, ResourceLocation.parse("minecraft:plains"));
        event.bindBiome(FANTASY_EPIC_HUB, ResourceLocation.parse("minecraft:meadow"));
        event.bindBiome(FANTASY_EPIC_HUB, ResourceLocation.parse("minecraft:sunflower_plains"));
        event.bindBiome(FANTASY_EPIC_HUB, ResourceLocation.parse("minecraft:flower_forest"));
        event.bindBiome(FANTASY_EPIC_HUB, ResourceLocation.parse("minecraft:cherry_grove"));
    }
}
