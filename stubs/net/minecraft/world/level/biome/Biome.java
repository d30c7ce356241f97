// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.world.level.biome;

/** A biome; the mod only passes holders of it around. */
public final class Biome {
}
