/*
 * Server-to-client packet telling the client whether builder mode is on, which tool ordinal is
 * selected and which block id is chosen.
 */
package com.norrenor.magicalchalk.builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuilderModeSyncPayload(boolean active, int toolOrdinal, String blockId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BuilderModeSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("magicalchalk", "builder_mode_sync"));

    /**
     * Fields are written as boolean, VarInt and UTF string and read back in that order, so reader
     * and writer must change together. A null block id is written as minecraft:stone.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuilderModeSyncPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBoolean(p.active());
        buf.writeVarInt(p.toolOrdinal());
        buf.writeUtf(p.blockId() == null ? "minecraft:stone" : p.blockId());
    }, buf -> new BuilderModeSyncPayload(buf.readBoolean(), buf.readVarInt(), buf.readUtf()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
