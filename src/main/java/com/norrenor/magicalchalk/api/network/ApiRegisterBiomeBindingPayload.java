/*
 * Network payload carrying a structure id and a biome id as raw strings under the channel
 * magicalchalk:api_bind_biome. Nothing here parses or checks them.
 */
package com.norrenor.magicalchalk.api.network;

import com.norrenor.magicalchalk.MagicalChalk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ApiRegisterBiomeBindingPayload(String structureId, String biomeId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ApiRegisterBiomeBindingPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MagicalChalk.MODID, "api_bind_biome"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApiRegisterBiomeBindingPayload> STREAM_CODEC =
            StreamCodec.of(ApiRegisterBiomeBindingPayload::write, ApiRegisterBiomeBindingPayload::read);

    /**
     * read must consume the fields in the order written here, structureId then biomeId, or the two
     * values swap.
     */
    private static void write(final RegistryFriendlyByteBuf buffer, final ApiRegisterBiomeBindingPayload payload) {
        buffer.writeUtf(payload.structureId());
        buffer.writeUtf(payload.biomeId());
    }

    private static ApiRegisterBiomeBindingPayload read(final RegistryFriendlyByteBuf buffer) {
        return new ApiRegisterBiomeBindingPayload(buffer.readUtf(), buffer.readUtf());
    }

    /**
     * Returning TYPE lets the network layer match this payload to its registered codec.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
