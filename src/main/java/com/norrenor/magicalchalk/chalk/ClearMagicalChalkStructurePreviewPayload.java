/*
 * A second dataless custom network payload, identified only by the type id
 * magicalchalk:clear_magical_chalk_structure_preview; StreamCodec.unit writes nothing on encode
 * and returns the one instance built here on decode, so only the id travels.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearMagicalChalkStructurePreviewPayload() implements CustomPacketPayload {

    public static final Type<ClearMagicalChalkStructurePreviewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "clear_magical_chalk_structure_preview")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearMagicalChalkStructurePreviewPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearMagicalChalkStructurePreviewPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
