/*
 * Payload with no fields. Its unit codec writes no bytes and decodes every message to the same
 * shared instance, so the builder_toggle type alone is the whole message.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderTogglePayload() implements CustomPacketPayload {

    public static final Type<BuilderTogglePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_toggle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderTogglePayload> STREAM_CODEC = StreamCodec.unit(
            new BuilderTogglePayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
