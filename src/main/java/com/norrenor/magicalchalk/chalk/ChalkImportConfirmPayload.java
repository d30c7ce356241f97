/*
 * A network payload carrying a single import name, registered under
 * magicalchalk:chalk_import_confirm.
 */
package com.norrenor.magicalchalk.chalk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChalkImportConfirmPayload(String importName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChalkImportConfirmPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "chalk_import_confirm"));

    /**
     * A null name is written as an empty string, so the decoded payload never holds null. A null
     * sent in arrives as "".
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChalkImportConfirmPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeUtf(payload.importName() == null ? "" : payload.importName()),
                    buf -> new ChalkImportConfirmPayload(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
