/*
 * Payload with no fields. Its unit codec writes no bytes and decodes to one shared instance, so
 * receiving the clear_builder_clipboard_preview type is the entire message.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearBuilderClipboardPreviewPayload() implements CustomPacketPayload {

    public static final Type<ClearBuilderClipboardPreviewPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "clear_builder_clipboard_preview"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearBuilderClipboardPreviewPayload> STREAM_CODEC = StreamCodec.unit(
            new ClearBuilderClipboardPreviewPayload()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
