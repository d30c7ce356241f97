/*
 * Network payload that carries a tool choice as an int ordinal, sent as one VarInt.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderSelectToolPayload(int toolOrdinal) implements CustomPacketPayload {

    public static final Type<BuilderSelectToolPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_select_tool"));

    /**
     * The codec does not range-check the ordinal. BuilderTool.fromOrdinal maps any value outside
     * the enum to SINGLE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderSelectToolPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.toolOrdinal()),
            buf -> new BuilderSelectToolPayload(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
