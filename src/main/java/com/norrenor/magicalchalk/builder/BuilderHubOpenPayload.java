/*
 * Server-to-client packet carrying the sorted structure names for the hub screen. The codec writes
 * a VarInt count followed by each name as a UTF string, and read consumes them in that same order,
 * so write and read must change together.
 */
package com.norrenor.magicalchalk.builder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderHubOpenPayload(List<String> structureNames) implements CustomPacketPayload {

    /**
     * Identifies this payload on the network as magicalchalk:builder_hub_open.
     */
    public static final CustomPacketPayload.Type<BuilderHubOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_hub_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderHubOpenPayload> STREAM_CODEC = StreamCodec.of(BuilderHubOpenPayload::write, BuilderHubOpenPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, BuilderHubOpenPayload payload) {
        // A null list is encoded as a count of zero, so the client decodes an empty list.
        List<String> names = payload.structureNames() == null ? List.of() : payload.structureNames();
        buf.writeVarInt(names.size());
        for (String name : names) {
            buf.writeUtf(name);
        }
    }

    private static BuilderHubOpenPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The decoded count sizes the list up front: three names on the wire give a list of three
        // in the order they were written.
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            names.add(buf.readUtf());
        }
        return new BuilderHubOpenPayload(names);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
