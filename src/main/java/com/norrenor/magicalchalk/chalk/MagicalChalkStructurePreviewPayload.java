/*
 * Server-to-client packet carrying a structure's name, sizes, preview mode and a list of preview
 * blocks. write emits the fields in a fixed order and read consumes them in that same order, so
 * both must change together. Nulls are replaced on write, so a decoded payload always has a
 * non-null name, block ids and state strings.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MagicalChalkStructurePreviewPayload(
    String structureName,
    int sizeX,
    int sizeY,
    int sizeZ,
    int previewMode,
    List<ClientPreviewBlock> blocks
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MagicalChalkStructurePreviewPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("magicalchalk", "magical_chalk_structure_preview")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, MagicalChalkStructurePreviewPayload> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> write(buf, payload),
        MagicalChalkStructurePreviewPayload::read
    );

    /**
     * Convenience form that fills previewMode with the SURFACE ordinal.
     */
    public MagicalChalkStructurePreviewPayload(String structureName, int sizeX, int sizeY, int sizeZ, List<ClientPreviewBlock> blocks) {
        this(structureName, sizeX, sizeY, sizeZ, StructurePreviewSampler.MagicalChalkPreviewMode.SURFACE.ordinal(), blocks);
    }

    /**
     * The mode travels as an enum ordinal. A negative value or one past the last constant falls
     * back to SURFACE instead of throwing.
     */
    public StructurePreviewSampler.MagicalChalkPreviewMode mode() {
        StructurePreviewSampler.MagicalChalkPreviewMode[] values = StructurePreviewSampler.MagicalChalkPreviewMode.values();
        if (previewMode < 0 || previewMode >= values.length) {
            return StructurePreviewSampler.MagicalChalkPreviewMode.SURFACE;
        }
        return values[previewMode];
    }

    private static void write(RegistryFriendlyByteBuf buf, MagicalChalkStructurePreviewPayload payload) {
        buf.writeUtf(payload.structureName == null ? "" : payload.structureName);
        // Sizes go out as fixed four-byte ints, while the mode and the block count use var-ints.
        buf.writeInt(payload.sizeX);
        buf.writeInt(payload.sizeY);
        buf.writeInt(payload.sizeZ);
        buf.writeVarInt(payload.previewMode);

        // A null list is sent as a count of 0, so read always rebuilds a list, possibly empty.
        List<ClientPreviewBlock> blocks = payload.blocks == null ? List.of() : payload.blocks;
        buf.writeVarInt(blocks.size());
        for (ClientPreviewBlock block : blocks) {
            buf.writeBlockPos(block.relativePos());
            // A null block id goes out as "minecraft:air" and a null state string as an empty
            // string.
            buf.writeUtf(block.blockId() == null ? "minecraft:air" : block.blockId());
            buf.writeUtf(block.blockStateString() == null ? "" : block.blockStateString());
        }
    }

    private static MagicalChalkStructurePreviewPayload read(RegistryFriendlyByteBuf buf) {
        String name = buf.readUtf();
        int sx = buf.readInt();
        int sy = buf.readInt();
        int sz = buf.readInt();
        int mode = buf.readVarInt();
        int count = buf.readVarInt();
        List<ClientPreviewBlock> blocks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            blocks.add(new ClientPreviewBlock(
                buf.readBlockPos(),
                buf.readUtf(),
                buf.readUtf()
            ));
        }
        return new MagicalChalkStructurePreviewPayload(name, sx, sy, sz, mode, blocks);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
