/*
 * Network payload that carries one selected block id as a single UTF string. TYPE names the
 * payload, and STREAM_CODEC writes the string and reads it back into a new record.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the selected block id; a null id is written as an empty string.
 */
public record BuilderSelectBlockPayload(String blockId) implements CustomPacketPayload {

    public static final Type<BuilderSelectBlockPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_select_block"));

    /**
     * Decoding never produces null. A payload built with a null id therefore arrives on the other
     * side holding an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderSelectBlockPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.blockId() == null ? "" : p.blockId()),
            buf -> new BuilderSelectBlockPayload(buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
