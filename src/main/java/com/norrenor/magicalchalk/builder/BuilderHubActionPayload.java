/*
 * Network payload holding two strings, an action and its data. Nulls are written as empty strings,
 * so a read payload never holds null.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderHubActionPayload(String action, String data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BuilderHubActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_hub_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderHubActionPayload> STREAM_CODEC =
            StreamCodec.of(BuilderHubActionPayload::write, BuilderHubActionPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, BuilderHubActionPayload payload) {
        buf.writeUtf(payload.action() == null ? "" : payload.action());
        buf.writeUtf(payload.data() == null ? "" : payload.data());
    }

    /**
     * Reads action and then data, in the same order that write uses.
     */
    private static BuilderHubActionPayload read(RegistryFriendlyByteBuf buf) {
        return new BuilderHubActionPayload(buf.readUtf(), buf.readUtf());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
