/*
 * Server-to-client packet describing a box between two corner positions plus a list of marker
 * positions. write sends min, max, a var-int count and then each marker, and read mirrors that
 * order.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShowChalkPreviewPayload(BlockPos min, BlockPos max, List<BlockPos> markers) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShowChalkPreviewPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "show_chalk_preview")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ShowChalkPreviewPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> write(buf, payload),
            ShowChalkPreviewPayload::read
    );

    private static void write(RegistryFriendlyByteBuf buf, ShowChalkPreviewPayload payload) {
        buf.writeBlockPos(payload.min());
        buf.writeBlockPos(payload.max());
        // A null marker list is sent as a count of 0, so the receiver always gets a list.
        List<BlockPos> markers = payload.markers() == null ? List.of() : payload.markers();
        buf.writeVarInt(markers.size());
        for (BlockPos pos : markers) {
            buf.writeBlockPos(pos);
        }
    }

    /**
     * Reads in exactly the order write used, so any change to one side must be matched in the
     * other.
     */
    private static ShowChalkPreviewPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos min = buf.readBlockPos();
        BlockPos max = buf.readBlockPos();
        int count = buf.readVarInt();
        List<BlockPos> markers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            markers.add(buf.readBlockPos());
        }
        return new ShowChalkPreviewPayload(min, max, markers);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
