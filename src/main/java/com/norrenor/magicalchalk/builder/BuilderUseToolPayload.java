/*
 * Payload that reports a tool use at a block position: three coordinates, an erase flag and a
 * placement-mode ordinal. The codec sends them as VarInts and a boolean, and pos and mode rebuild
 * the typed values each time they are called.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderUseToolPayload(int x, int y, int z, boolean erase, int placementMode) implements CustomPacketPayload {

    public static final Type<BuilderUseToolPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_use_tool"));

    /**
     * The decoder must read fields in the same order the encoder writes them: x, y, z, erase, then
     * mode. Java evaluates constructor arguments left to right, which keeps the two sides aligned.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderUseToolPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.x());
                buf.writeVarInt(p.y());
                buf.writeVarInt(p.z());
                buf.writeBoolean(p.erase());
                buf.writeVarInt(p.placementMode());
            },
            buf -> new BuilderUseToolPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt())
    );

    public BlockPos pos() {
        return new BlockPos(x, y, z);
    }

    /**
     * The raw int from the wire is passed unchanged to BuilderPlacementMode.fromOrdinal, which
     * decides how unknown values are handled.
     */
    public BuilderPlacementMode mode() {
        return BuilderPlacementMode.fromOrdinal(placementMode);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
