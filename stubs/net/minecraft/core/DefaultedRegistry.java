// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry that answers unknown ids with its default entry (e.g. air for blocks). */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
