/*
 * Carries the clipboard preview to a client: the size of the bounding box and a list of blocks,
 * each with a relative position, block id and state text. write and read must keep the same field
 * order, which is three ints, a varint count, and then position, id and state for each block.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.chalk.ClientPreviewBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderClipboardPreviewPayload(
        int sizeX,
        int sizeY,
        int sizeZ,
        List<ClientPreviewBlock> blocks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BuilderClipboardPreviewPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_clipboard_preview"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderClipboardPreviewPayload> STREAM_CODEC =
            StreamCodec.of(BuilderClipboardPreviewPayload::write, BuilderClipboardPreviewPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, BuilderClipboardPreviewPayload payload) {
        buf.writeInt(payload.sizeX);
        buf.writeInt(payload.sizeY);
        buf.writeInt(payload.sizeZ);
        // A null block list is sent as zero blocks.
        List<ClientPreviewBlock> blocks = payload.blocks == null ? List.of() : payload.blocks;
        buf.writeVarInt(blocks.size());
        for (ClientPreviewBlock block : blocks) {
            buf.writeBlockPos(block.relativePos());
            // A null id is sent as the air id and a null state as an empty string, so the reader
            // always gets non-null strings.
            buf.writeUtf(block.blockId() == null ? "minecraft:air" : block.blockId());
            buf.writeUtf(block.blockStateString() == null ? "" : block.blockStateString());
        }
    }

    private static BuilderClipboardPreviewPayload read(RegistryFriendlyByteBuf buf) {
        int sx = buf.readInt();
        int sy = buf.readInt();
        int sz = buf.readInt();
        int count = buf.readVarInt();
        // The count read from the buffer is used as the list's starting capacity.
        List<ClientPreviewBlock> blocks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            blocks.add(new ClientPreviewBlock(buf.readBlockPos(), buf.readUtf(), buf.readUtf()));
        }
        return new BuilderClipboardPreviewPayload(sx, sy, sz, blocks);
    }

    /**
     * Returns the fixed TYPE, whose id names this payload on the network.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
