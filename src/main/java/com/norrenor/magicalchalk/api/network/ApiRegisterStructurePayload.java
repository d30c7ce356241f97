/*
 * Network payload carrying one structure id as a raw string under the channel
 * magicalchalk:api_register_structure. It sends only the id, not the structure's contents.
 */
package com.norrenor.magicalchalk.api.network;

import com.norrenor.magicalchalk.MagicalChalk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ApiRegisterStructurePayload(String structureId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ApiRegisterStructurePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MagicalChalk.MODID, "api_register_structure"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ApiRegisterStructurePayload> STREAM_CODEC =
            StreamCodec.of(ApiRegisterStructurePayload::write, ApiRegisterStructurePayload::read);

    /**
     * The codec writes and reads exactly one UTF string, so both sides must agree on this
     * single-field layout.
     */
    private static void write(final RegistryFriendlyByteBuf buffer, final ApiRegisterStructurePayload payload) {
        buffer.writeUtf(payload.structureId());
    }

    private static ApiRegisterStructurePayload read(final RegistryFriendlyByteBuf buffer) {
        return new ApiRegisterStructurePayload(buffer.readUtf());
    }

    /**
     * The returned TYPE is what the network layer uses to pick this payload's codec on arrival.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
