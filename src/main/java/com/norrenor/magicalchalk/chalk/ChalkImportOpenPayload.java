/*
 * A network payload carrying a list of import entries under magicalchalk:chalk_import_open. write
 * sends the entry count, then each entry's fields in a fixed order, and read rebuilds the list in
 * the same order. Both sides must keep writeEntry and readEntry aligned field for field.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChalkImportOpenPayload(List<ImportStructureEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChalkImportOpenPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("magicalchalk", "chalk_import_open"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChalkImportOpenPayload> STREAM_CODEC =
            StreamCodec.of(ChalkImportOpenPayload::write, ChalkImportOpenPayload::read);

    /**
     * Five strings, then the three sizes as VarInt, then block count, file size and modification
     * time as VarLong. readEntry must consume exactly this sequence.
     */
    private static void writeEntry(RegistryFriendlyByteBuf buf, ImportStructureEntry e) {
        buf.writeUtf(e.fileName());
        buf.writeUtf(e.importName());
        buf.writeUtf(e.format());
        buf.writeUtf(e.structureId());
        buf.writeUtf(e.displayName());
        buf.writeVarInt(e.sizeX());
        buf.writeVarInt(e.sizeY());
        buf.writeVarInt(e.sizeZ());
        buf.writeVarLong(e.blockCount());
        buf.writeVarLong(e.fileSizeBytes());
        buf.writeVarLong(e.modifiedEpochMs());
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads follow the write order only
     * while the record's component order matches writeEntry.
     */
    private static ImportStructureEntry readEntry(RegistryFriendlyByteBuf buf) {
        return new ImportStructureEntry(
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readVarLong()
        );
    }

    private static void write(RegistryFriendlyByteBuf buf, ChalkImportOpenPayload payload) {
        // A null list is sent as a count of zero and arrives as an empty list.
        List<ImportStructureEntry> list = payload.entries() == null ? List.of() : payload.entries();
        buf.writeVarInt(list.size());
        for (ImportStructureEntry e : list) {
            writeEntry(buf, e);
        }
    }

    private static ChalkImportOpenPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The count read from the buffer sets the list's initial capacity, then exactly that many
        // entries are decoded.
        List<ImportStructureEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(readEntry(buf));
        }
        return new ChalkImportOpenPayload(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
