// Stand-in for Minecraft (not the real thing): only what Magical Chalk calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's constructor, which takes a registry key, this one takes a registry name, the
 * default id and a callback that it hands to the superclass.
 */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String name, String defaultKey, java.util.function.BiConsumer<T, ResourceLocation> onRegister) {
        super(name, onRegister);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return super.getOptional(id);
    }
}
