/*
 * A dataless custom network payload told apart only by its type id,
 * magicalchalk:clear_chalk_preview; its unit codec writes no bytes and decodes to the one shared
 * instance.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearChalkPreviewPayload() implements CustomPacketPayload {

    public static final Type<ClearChalkPreviewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "clear_chalk_preview")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearChalkPreviewPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearChalkPreviewPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
