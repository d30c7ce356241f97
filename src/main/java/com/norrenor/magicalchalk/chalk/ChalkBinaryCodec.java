/*
 * Reads and writes structures in a versioned big-endian binary layout. The layout is: magic,
 * version, a flag byte, a reserved short, the structure id and three size ints; then a
 * length-prefixed UTF-8 JSON metadata block; then a palette of distinct id-plus-state strings;
 * then a length-prefixed block section, gzipped when its flag is set. write builds the palette
 * while buffering block records in memory, then emits the palette before the compressed blocks.
 * read parses the same fields in the same order, and readSummary stops after the block count.
 */
package com.norrenor.magicalchalk.chalk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norrenor.magicalchalk.api.StructureIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Versioned binary {@code .chalk} format (gzip block section + metadata JSON).
 * Full in-game blocks + optional embedded metadata (display name, description, megabuild, …).
 */
public final class ChalkBinaryCodec {

    /**
     * Read as a big-endian int from the first four bytes. read and readSummary throw when it
     * differs.
     */
    public static final int MAGIC = 0x314C4843;
    /**
     * Both readers accept only this exact version byte and throw for any other value.
     */
    public static final byte VERSION = 1;
    /**
     * Flag bits share one byte. write always sets FLAG_GZIP_BLOCKS and adds FLAG_METADATA only for
     * a non-empty JSON block, so its files carry flags 2 or 3.
     */
    public static final byte FLAG_METADATA = 1;
    public static final byte FLAG_GZIP_BLOCKS = 1 << 1;

    /**
     * Joins block id and state inside a palette key. parsePaletteEntry splits on the first
     * occurrence, so any later separators stay in the state part.
     */
    private static final char PALETTE_SEP = '\u001E'; // file-local only
    private static final Gson GSON = new Gson();

    private ChalkBinaryCodec() {
    }

    /**
     * A path ending in .chalk is accepted without being opened. Any other existing file is opened
     * and accepted only if its first four bytes equal MAGIC. A missing file, or one shorter than
     * four bytes, returns false.
     */
    public static boolean isChalkFile(Path file) throws IOException {
        if (!Files.exists(file)) {
            return false;
        }
        if (file.toString().endsWith(".chalk")) {
            return true;
        }
        try (InputStream in = Files.newInputStream(file)) {
            byte[] magic = in.readNBytes(4);
            if (magic.length < 4) {
                return false;
            }
            // Big-endian, matching DataOutputStream.writeInt in write()
            int v = ((magic[0] & 0xFF) << 24) | ((magic[1] & 0xFF) << 16) | ((magic[2] & 0xFF) << 8) | (magic[3] & 0xFF);
            return v == MAGIC;
        }
    }

    /**
     * A null structure or a blank name is rejected before any directory or file is created. Parent
     * directories are made before the stream overload writes the contents.
     */
    public static void write(Path path, ChalkStructure structure) throws IOException {
        if (structure == null || structure.getName() == null || structure.getName().isBlank()) {
            throw new IOException("Invalid structure.");
        }
        Files.createDirectories(path.getParent());
        try (OutputStream raw = Files.newOutputStream(path); DataOutputStream out = new DataOutputStream(raw)) {
            write(out, structure);
        }
    }

    /**
     * The header comes first, but the palette is only complete after every block has been visited.
     * Block records are therefore buffered in blockRaw and appended after the palette. The stored
     * id is the form StructureIds.parse gives the name.
     */
    public static void write(DataOutputStream out, ChalkStructure structure) throws IOException {
        ResourceLocation id = StructureIds.parse(structure.getName());
        byte[] metaBytes = metadataToBytes(structure.getMetadata());
        byte flags = FLAG_GZIP_BLOCKS;
        if (metaBytes.length > 0) {
            flags |= FLAG_METADATA;
        }

        out.writeInt(MAGIC);
        out.writeByte(VERSION);
        out.writeByte(flags);
        out.writeShort(0);
        writeUtf8(out, id.toString());
        out.writeInt(structure.getSizeX());
        out.writeInt(structure.getSizeY());
        out.writeInt(structure.getSizeZ());
        out.writeInt(metaBytes.length);
        if (metaBytes.length > 0) {
            out.write(metaBytes);
        }

        List<String> palette = new ArrayList<>();
        // Maps each distinct key to its palette slot. computeIfAbsent appends a key the first time
        // it is seen, so slots follow first appearance: stone, dirt, stone gives palette [stone,
        // dirt] and indices 0, 1, 0.
        Map<String, Integer> paletteIndex = new LinkedHashMap<>();

        List<ChalkStructureBlock> blocks = structure.getBlocks() == null ? List.of() : structure.getBlocks();
        // Capacity assumes 16 bytes per block, enough for three 4-byte ints plus a varint index of
        // up to 4 bytes, with a floor of 256.
        ByteArrayOutputStream blockRaw = new ByteArrayOutputStream(Math.max(256, blocks.size() * 16));
        try (DataOutputStream bo = new DataOutputStream(blockRaw)) {
            // Entries without a position or block id are skipped below, so only the others count.
            bo.writeLong(blocks.stream()
                    .filter(b -> b != null && b.relativePos() != null && b.blockId() != null)
                    .count());
            for (ChalkStructureBlock block : blocks) {
                if (block == null || block.relativePos() == null || block.blockId() == null) {
                    continue;
                }
                String key = paletteKey(block.blockId(), block.blockStateString());
                int index = paletteIndex.computeIfAbsent(key, k -> {
                    palette.add(k);
                    return palette.size() - 1;
                });
                BlockPos p = block.relativePos();
                bo.writeInt(p.getX());
                bo.writeInt(p.getY());
                bo.writeInt(p.getZ());
                // Each record is x, y, z as 4-byte ints followed by the palette index as a varint;
                // read consumes exactly this order.
                writeVarInt(bo, index);
            }
        }

        // The palette's order defines the indices already written into the buffered records, so it
        // must be emitted unchanged.
        out.writeInt(palette.size());
        for (String entry : palette) {
            writeUtf8(out, entry);
        }

        // The section is always gzipped here, matching FLAG_GZIP_BLOCKS in flags, and its
        // compressed length is written first so readers know how many bytes to take.
        byte[] blockPayload = gzip(blockRaw.toByteArray());
        out.writeInt(blockPayload.length);
        out.write(blockPayload);
    }

    public static ChalkStructure read(Path path) throws IOException {
        try (InputStream raw = Files.newInputStream(path); DataInputStream in = new DataInputStream(raw)) {
            return read(in);
        }
    }

    /** Lightweight info-only read result (id, size, block count, metadata). */
    public record FileSummary(
            String structureId,
            int sizeX,
            int sizeY,
            int sizeZ,
            long blockCount,
            ChalkStructureMetadata metadata
    ) {
    }

    /**
     * Reads header and metadata, skips palette entries and reads only the block count.
     */
    public static FileSummary readSummary(Path path) throws IOException {
        try (InputStream raw = Files.newInputStream(path); DataInputStream in = new DataInputStream(raw)) {
            int magic = in.readInt();
            if (magic != MAGIC) {
                throw new IOException("Not a .chalk file (bad magic).");
            }
            byte version = in.readByte();
            if (version != VERSION) {
                throw new IOException("Unsupported .chalk version: " + version);
            }
            byte flags = in.readByte();
            in.readShort(); // reserved

            String name = readUtf8(in);
            int sx = in.readInt();
            int sy = in.readInt();
            int sz = in.readInt();
            int metaLen = in.readInt();
            ChalkStructureMetadata metadata = new ChalkStructureMetadata();
            // A zero length leaves default metadata; unlike read, this method never checks the
            // FLAG_METADATA bit.
            if (metaLen > 0) {
                metadata = metadataFromBytes(in.readNBytes(metaLen));
            }

            int paletteCount = in.readInt();
            for (int i = 0; i < paletteCount; i++) {
                readUtf8(in);
            }

            int compressedLen = in.readInt();
            byte[] compressed = in.readNBytes(compressedLen);
            long blockCount = 0L;
            // Only the leading 8-byte count is decompressed, and the stream closes without
            // inflating the rest of the section.
            if (compressedLen > 0) {
                try (InputStream rawIn = (flags & FLAG_GZIP_BLOCKS) != 0
                        ? new GZIPInputStream(new ByteArrayInputStream(compressed))
                        : new ByteArrayInputStream(compressed);
                     DataInputStream bi = new DataInputStream(rawIn)) {
                    blockCount = bi.readLong();
                }
            }
            // If the section reports no blocks, the megabuild total from metadata is reported
            // instead. For example, zero stored blocks with totalBlocks 500000 gives 500000.
            if (blockCount <= 0 && metadata.getMegabuildTotalBlocks() > 0) {
                blockCount = metadata.getMegabuildTotalBlocks();
            }
            return new FileSummary(
                    StructureIds.parse(name).toString(),
                    sx, sy, sz,
                    blockCount,
                    metadata
            );
        }
    }

    /**
     * Parses the layout write produces, checking as it goes. Each of these raises an IOException:
     * a bad magic or version, FLAG_METADATA with an empty metadata block, a palette size outside 0
     * to 1,000,000, a negative section length or block count, or a palette index past the end.
     * Each record becomes a new ChalkStructureBlock at its decoded position, with id and state
     * copied from its palette entry.
     */
    public static ChalkStructure read(DataInputStream in) throws IOException {
        int magic = in.readInt();
        if (magic != MAGIC) {
            throw new IOException("Not a .chalk file (bad magic).");
        }
        byte version = in.readByte();
        if (version != VERSION) {
            throw new IOException("Unsupported .chalk version: " + version);
        }
        byte flags = in.readByte();
        in.readShort(); // reserved

        String name = readUtf8(in);
        int sx = in.readInt();
        int sy = in.readInt();
        int sz = in.readInt();

        int metaLen = in.readInt();
        ChalkStructureMetadata metadata = new ChalkStructureMetadata();
        if (metaLen > 0) {
            metadata = metadataFromBytes(in.readNBytes(metaLen));
        } else if ((flags & FLAG_METADATA) != 0) {
            throw new IOException("Corrupt .chalk metadata section.");
        }

        int paletteCount = in.readInt();
        if (paletteCount < 0 || paletteCount > 1_000_000) {
            throw new IOException("Invalid palette size: " + paletteCount);
        }
        List<ChalkStructureBlock> paletteBlocks = new ArrayList<>(paletteCount);
        for (int i = 0; i < paletteCount; i++) {
            String key = readUtf8(in);
            paletteBlocks.add(parsePaletteEntry(key));
        }

        int compressedLen = in.readInt();
        if (compressedLen < 0) {
            throw new IOException("Invalid compressed block section.");
        }
        byte[] compressed = in.readNBytes(compressedLen);
        // The flag decides whether the section is inflated or used as stored, so files with the
        // gzip bit clear are also readable.
        byte[] rawBlocks = (flags & FLAG_GZIP_BLOCKS) != 0 ? gunzip(compressed) : compressed;

        List<ChalkStructureBlock> blocks = new ArrayList<>();
        try (DataInputStream bi = new DataInputStream(new ByteArrayInputStream(rawBlocks))) {
            long blockCount = bi.readLong();
            if (blockCount < 0) {
                throw new IOException("Invalid block count.");
            }
            for (long i = 0; i < blockCount; i++) {
                int x = bi.readInt();
                int y = bi.readInt();
                int z = bi.readInt();
                int paletteIndex = readVarInt(bi);
                if (paletteIndex < 0 || paletteIndex >= paletteBlocks.size()) {
                    throw new IOException("Palette index out of range: " + paletteIndex);
                }
                ChalkStructureBlock tmpl = paletteBlocks.get(paletteIndex);
                blocks.add(new ChalkStructureBlock(new BlockPos(x, y, z), tmpl.blockId(), tmpl.blockStateString()));
            }
        }

        ChalkStructure structure = new ChalkStructure();
        structure.setName(StructureIds.parse(name).toString());
        structure.setSizeX(sx);
        structure.setSizeY(sy);
        structure.setSizeZ(sz);
        structure.setBlocks(blocks);
        structure.setMetadata(metadata);
        return structure;
    }

    /**
     * A null state becomes an empty suffix. A block with a null state and one with an empty state
     * therefore share one palette entry, and both read back with an empty state.
     */
    private static String paletteKey(ResourceLocation blockId, String stateString) {
        return blockId.toString() + PALETTE_SEP + (stateString == null ? "" : stateString);
    }

    /**
     * A key without the separator is read as a bare id with an empty state. Otherwise the text
     * before the first separator is the id and everything after it is the state.
     */
    private static ChalkStructureBlock parsePaletteEntry(String key) {
        int sep = key.indexOf(PALETTE_SEP);
        if (sep < 0) {
            return new ChalkStructureBlock(BlockPos.ZERO, ResourceLocation.parse(key), "");
        }
        String idPart = key.substring(0, sep);
        String statePart = key.substring(sep + 1);
        return new ChalkStructureBlock(BlockPos.ZERO, ResourceLocation.parse(idPart), statePart);
    }

    /**
     * Returns an empty array, which write treats as no metadata, unless hasRichData is true. Only
     * non-blank strings, a true showcase flag and positive megabuild numbers are written, so a
     * missing key means the default. The megabuild object is added whenever isMegabuild is true,
     * even if it ends up empty.
     */
    private static byte[] metadataToBytes(ChalkStructureMetadata m) {
        if (m == null || !m.hasRichData()) {
            return new byte[0];
        }
        JsonObject o = new JsonObject();
        if (m.getDisplayName() != null && !m.getDisplayName().isBlank()) {
            o.addProperty("displayName", m.getDisplayName());
        }
        if (m.getDescription() != null && !m.getDescription().isBlank()) {
            o.addProperty("description", m.getDescription());
        }
        if (m.getDimension() != null && !m.getDimension().isBlank()) {
            o.addProperty("dimension", m.getDimension());
        }
        if (m.getTier() != null && !m.getTier().isBlank()) {
            o.addProperty("tier", m.getTier());
        }
        if (m.isShowcase()) {
            o.addProperty("showcase", true);
        }
        if (m.isMegabuild()) {
            JsonObject mb = new JsonObject();
            if (m.getMegabuildFootprintX() > 0) {
                mb.addProperty("footprintX", m.getMegabuildFootprintX());
            }
            if (m.getMegabuildFootprintZ() > 0) {
                mb.addProperty("footprintZ", m.getMegabuildFootprintZ());
            }
            if (m.getMegabuildMaxHeight() > 0) {
                mb.addProperty("maxHeight", m.getMegabuildMaxHeight());
            }
            if (m.getMegabuildCentralRadius() > 0) {
                mb.addProperty("centralRadius", m.getMegabuildCentralRadius());
            }
            if (m.getMegabuildTotalBlocks() > 0) {
                mb.addProperty("totalBlocks", m.getMegabuildTotalBlocks());
            }
            if (m.getMegabuildTowers() > 0) {
                mb.addProperty("towers", m.getMegabuildTowers());
            }
            if (m.getMegabuildFloatingIslands() > 0) {
                mb.addProperty("floatingIslands", m.getMegabuildFloatingIslands());
            }
            if (m.getMegabuildBridgesKm() > 0) {
                mb.addProperty("bridgesKm", m.getMegabuildBridgesKm());
            }
            if (m.getMegabuildScaleNote() != null && !m.getMegabuildScaleNote().isBlank()) {
                mb.addProperty("scaleNote", m.getMegabuildScaleNote());
            }
            o.add("megabuild", mb);
        }
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Null or empty bytes, or JSON that parses to null, give default metadata. Malformed JSON lets
     * Gson's parse exception propagate.
     */
    private static ChalkStructureMetadata metadataFromBytes(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return new ChalkStructureMetadata();
        }
        String json = new String(raw, StandardCharsets.UTF_8);
        JsonObject o = GSON.fromJson(json, JsonObject.class);
        return o == null ? new ChalkStructureMetadata() : ChalkStructureMetadata.fromJson(o);
    }

    /**
     * A string is an int byte count followed by its UTF-8 bytes; null is written as length zero.
     */
    private static void writeUtf8(DataOutputStream out, String s) throws IOException {
        byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Negative lengths and lengths over 16,000,000 are rejected before any buffer is allocated.
     */
    private static String readUtf8(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0 || len > 16_000_000) {
            throw new IOException("Invalid UTF-8 length: " + len);
        }
        byte[] bytes = in.readNBytes(len);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Writes 7 bits per byte, low bits first, with the high bit set on every byte except the last;
     * 300 becomes 0xAC 0x02. The unsigned shift ensures a negative value ends after five bytes.
     */
    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        int v = value;
        while ((v & ~0x7F) != 0) {
            out.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.writeByte(v);
    }

    /**
     * Reverses writeVarInt by OR-ing each 7-bit group into place while the continuation bit is
     * set, then adding the final byte. A sixth continuation byte raises an IOException.
     */
    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        while (((b = in.read()) & 0x80) != 0) {
            value |= (b & 0x7F) << (shift * 7);
            shift++;
            if (shift > 5) {
                throw new IOException("VarInt too big.");
            }
        }
        return value | (b << (shift * 7));
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so toByteArray must run after the try
     * block.
     */
    private static byte[] gzip(byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(256, raw.length / 4));
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(raw);
        }
        return out.toByteArray();
    }

    /**
     * Inflates the whole section into memory. An EOFException from truncated data is rethrown as
     * an IOException with a clearer message; other gzip errors propagate unchanged.
     */
    private static byte[] gunzip(byte[] gz) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(256, gz.length * 2))) {
                in.transferTo(out);
                return out.toByteArray();
            }
        } catch (EOFException e) {
            throw new IOException("Truncated .chalk block section.", e);
        }
    }
}
