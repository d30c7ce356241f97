// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every resource under data/<namespace>/<path>/..., by id "<namespace>:<path>/...", each with the packs that provide it. */
    Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter);

    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
