// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Looks registry entries up by id (stand-in: by ResourceLocation instead of the game's ResourceKey). */
public interface HolderGetter<T> {
    Optional<Holder<T>> get(ResourceLocation id);
}
