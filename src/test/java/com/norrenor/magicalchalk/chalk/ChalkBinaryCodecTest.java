/*
 * Tests the binary structure codec: a file round trip, rejection of corrupt input and reading an
 * index out of range of the palette. Good bytes come from the codec's own writer and are then
 * damaged at fixed offsets in the header. Offset 0 starts the magic int, offset 4 is the version
 * byte and offset 5 is the flags byte, as the hand-built file in handMade lays them out. handMade
 * writes a minimal file field by field, so that a single palette index can be set to any value.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChalkBinaryCodecTest {
    private static final ResourceLocation STONE = ResourceLocation.parse("minecraft:stone");
    private static final ResourceLocation STAIRS = ResourceLocation.parse("minecraft:oak_stairs");

    @TempDir
    Path dir;

    /**
     * A 2x3x1 structure with three blocks, two of them stone; the stairs carry a full state string
     * with properties.
     */
    private static ChalkStructure tower(ChalkStructureMetadata metadata) {
        ChalkStructure s = new ChalkStructure();
        s.setName("Tower");
        s.setSizeX(2);
        s.setSizeY(3);
        s.setSizeZ(1);
        s.setBlocks(new ArrayList<>(List.of(
                new ChalkStructureBlock(new BlockPos(0, 0, 0), STONE, "Block{minecraft:stone}"),
                new ChalkStructureBlock(new BlockPos(1, 2, 0), STAIRS, "Block{minecraft:oak_stairs}[facing=east,half=top]"),
                new ChalkStructureBlock(new BlockPos(1, 0, 0), STONE, "Block{minecraft:stone}"))));
        s.setMetadata(metadata);
        return s;
    }

    @Test
    void roundTripKeepsIdSizesBlocksAndMetadata() throws IOException {
        ChalkStructureMetadata meta = new ChalkStructureMetadata();
        meta.setDisplayName("Big Tower");
        Path file = dir.resolve("tower.dat");
        ChalkStructure written = tower(meta);
        // Entries with no position are not written, nor counted.
        written.getBlocks().add(null);
        written.getBlocks().add(new ChalkStructureBlock(null, STONE, ""));
        ChalkBinaryCodec.write(file, written);

        // The file is named .dat, so it is recognised by its leading magic and not by its
        // extension.
        assertTrue(ChalkBinaryCodec.isChalkFile(file), "recognised by its magic, whatever the extension");
        ChalkStructure back = ChalkBinaryCodec.read(file);
        // The plain name "Tower" is stored as the lowercased, namespaced id "magicalchalk:tower".
        assertEquals("magicalchalk:tower", back.getName());
        assertEquals(List.of(2, 3, 1), List.of(back.getSizeX(), back.getSizeY(), back.getSizeZ()));
        // List equality depends on order, so the blocks come back in the order they were written,
        // and without the two entries that had no position.
        assertEquals(tower(null).getBlocks(), back.getBlocks());
        assertEquals("Big Tower", back.getMetadata().getDisplayName());

        // The summary gives the id and block count; its count of 3 leaves out the skipped entries.
        ChalkBinaryCodec.FileSummary summary = ChalkBinaryCodec.readSummary(file);
        assertEquals("magicalchalk:tower", summary.structureId());
        assertEquals(3L, summary.blockCount());

        Path text = dir.resolve("notes.txt");
        Files.writeString(text, "hello");
        assertFalse(ChalkBinaryCodec.isChalkFile(text));
    }

    @Test
    void unnamedStructureIsNotWritten() {
        ChalkStructure s = tower(null);
        s.setName(" ");
        // A name that is only whitespace counts as unnamed, and write throws instead of producing
        // a file.
        assertThrows(IOException.class, () -> ChalkBinaryCodec.write(dir.resolve("x.chalk"), s));
    }

    @Test
    void corruptHeadersAreRejected() throws IOException {
        byte[] good = bytesOf(tower(null));
        assertEquals(3, read(good).getBlocks().size());

        byte[] badMagic = good.clone();
        badMagic[0] = 0;
        assertRejected(badMagic, "magic");

        byte[] badVersion = good.clone();
        // Any version byte other than the one the codec writes is rejected.
        badVersion[4] = 2;
        assertRejected(badVersion, "version");

        byte[] metadataFlagWithoutMetadata = good.clone();
        // Setting the metadata flag on a file written without metadata makes the reader expect a
        // metadata section that is not there.
        metadataFlagWithoutMetadata[5] |= ChalkBinaryCodec.FLAG_METADATA;
        assertRejected(metadataFlagWithoutMetadata, "metadata");

        // Dropping the last 8 bytes cuts into the block data, and the reader must report the file
        // as truncated.
        assertRejected(Arrays.copyOf(good, good.length - 8), "Truncated");
    }

    @Test
    void paletteIndexOutOfRangeIsRejected() throws IOException {
        // With a one-entry palette, index 0 is the only valid index, and it resolves to stone;
        // index 1 is one past the end.
        assertEquals(STONE, read(handMade(0)).getBlocks().getFirst().blockId());
        assertRejected(handMade(1), "Palette index");
    }

    /** A one-block file written field by field: one palette entry, the block pointing at index. */
    private static byte[] handMade(int index) throws IOException {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        // The block section is gzipped on its own: a long count of 1, the position 0,0,0 as three
        // ints, then the palette index as one byte, so this helper can only express indices from 0
        // to 255.
        try (DataOutputStream b = new DataOutputStream(new GZIPOutputStream(blocks))) {
            b.writeLong(1);
            b.writeInt(0);
            b.writeInt(0);
            b.writeInt(0);
            b.writeByte(index);
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        // The header follows: magic, version, the flag for gzipped blocks, a short 0 and the
        // length-prefixed id.
        out.writeInt(ChalkBinaryCodec.MAGIC);
        out.writeByte(ChalkBinaryCodec.VERSION);
        out.writeByte(ChalkBinaryCodec.FLAG_GZIP_BLOCKS);
        out.writeShort(0);
        utf(out, "magicalchalk:one");
        // Sizes of 1x1x1, then the ints 0 and 1, then the single palette entry: a block id and a
        // state string joined by one separator character.
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(1);
        utf(out, "minecraft:stone\u001EBlock{minecraft:stone}");
        // The gzipped block section is written as an int byte length followed by its bytes.
        out.writeInt(blocks.size());
        out.write(blocks.toByteArray());
        return raw.toByteArray();
    }

    /**
     * Writes the UTF-8 byte length as an int and then the bytes, so the length counts bytes and
     * not characters, unlike DataOutputStream.writeUTF.
     */
    private static void utf(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] bytesOf(ChalkStructure s) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Writes through the stream overload, so these tests never touch a file.
        ChalkBinaryCodec.write(new DataOutputStream(raw), s);
        return raw.toByteArray();
    }

    private static ChalkStructure read(byte[] bytes) throws IOException {
        return ChalkBinaryCodec.read(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    /**
     * Any IOException passes only if its message contains the given fragment, which ties each kind
     * of damage to its own error message.
     */
    private static void assertRejected(byte[] bytes, String messagePart) {
        IOException e = assertThrows(IOException.class, () -> read(bytes));
        assertTrue(e.getMessage().contains(messagePart), e.getMessage());
    }
}
