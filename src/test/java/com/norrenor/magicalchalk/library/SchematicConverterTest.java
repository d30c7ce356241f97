/*
 * Writes .litematic, Sponge .schem and vanilla .nbt files as compressed NBT and converts each with
 * SchematicConverter.convertFile. The tests then compare names, sizes and the blocks keyed by
 * position. The helpers build palette entries, Litematica regions with bit-packed indices, int
 * vectors and list blocks. pack() mirrors the bit layout the converter is expected to read, so a
 * change in either one moves blocks in the litematic test.
 */
package com.norrenor.magicalchalk.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** .litematic, Sponge .schem and vanilla .nbt files written here, converted through SchematicConverter. */
class SchematicConverterTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void gameDir() {
        // Converted structures are also exported under the config folder.
        System.setProperty("magicalchalk.gameDir", dir.resolve("game").toString());
    }

    @Test
    void litematicRegionsArePlacedFromTheirMinCorner() throws IOException {
        // Region A: 3x2x4 from the origin, five palette entries so indices take 3 bits and entry 21
        // spans two longs. Index = y*12 + z*3 + x.
        int[] a = new int[24];
        a[0] = 1;   // (0,0,0) stone
        a[5] = 2;   // (2,0,1) log
        a[21] = 3;  // (0,1,3) stairs
        // The fifth palette entry, a second stone, is what pushes the index width to 3 bits.
        CompoundTag regionA = region(0, 0, 0, 3, 2, 4, 3, a,
                state("minecraft:air", null), state("minecraft:stone", null),
                state("minecraft:oak_log", Map.of("axis", "x")),
                state("minecraft:oak_stairs", Map.of("facing", "east", "half", "top")),
                state("minecraft:stone", null));
        // Region B: negative size, so it spans x 4..5 and index 0 is at x 4.
        CompoundTag regionB = region(5, 0, 0, -2, 1, 1, 2, new int[] {1, 0},
                state("minecraft:air", null), state("minecraft:stone", null));
        CompoundTag regions = new CompoundTag();
        regions.put("A", regionA);
        regions.put("B", regionB);
        CompoundTag meta = new CompoundTag();
        meta.putString("Name", "Keep");
        CompoundTag root = new CompoundTag();
        root.putInt("Version", 6);
        root.put("Metadata", meta);
        root.put("Regions", regions);

        ChalkStructure s = SchematicConverter.convertFile(write("keep.litematic", root), null);

        assertEquals("magicalchalk:keep", s.getName(), "named after the litematic's metadata");
        // Region A covers x 0..2 and region B covers x 4..5, so the combined x size is 6, while y
        // and z come from region A.
        assertEquals(List.of(6, 2, 4), List.of(s.getSizeX(), s.getSizeY(), s.getSizeZ()));
        Map<String, String> blocks = byPos(s);
        // Only the non-air cells count: three from region A and one from region B.
        assertEquals(4, blocks.size());
        assertEquals("minecraft:stone", blocks.get("0, 0, 0").split(" ")[0]);
        assertEquals("minecraft:stone", blocks.get("4, 0, 0").split(" ")[0]);
        assertTrue(blocks.get("2, 0, 1").matches("minecraft:oak_log .*axis=x.*"), blocks.get("2, 0, 1"));
        assertTrue(blocks.get("0, 1, 3").matches("minecraft:oak_stairs .*facing=east.*"), blocks.get("0, 1, 3"));
        assertTrue(blocks.get("0, 1, 3").contains("half=top"));
    }

    @Test
    void spongeSchematicIsReadXThenZThenY() throws IOException {
        CompoundTag palette = new CompoundTag();
        palette.putInt("minecraft:air", 0);
        palette.putInt("minecraft:stone", 1);
        palette.putInt("minecraft:oak_log[axis=x]", 200);
        CompoundTag root = new CompoundTag();
        root.putInt("Version", 2);
        root.putShort("Width", (short) 2);
        root.putShort("Height", (short) 2);
        root.putShort("Length", (short) 2);
        root.put("Palette", palette);
        // Entries 0..7 as VarInts; 200 takes two bytes. Entry 5 is x=1, z=0, y=1.
        root.putByteArray("BlockData", new byte[] {1, 0, 0, 0, 0, (byte) 0xC8, 0x01, 0, 0});

        ChalkStructure s = SchematicConverter.convertFile(write("hut.schem", root), "Hut");

        assertEquals("magicalchalk:hut", s.getName());
        assertEquals(List.of(2, 2, 2), List.of(s.getSizeX(), s.getSizeY(), s.getSizeZ()));
        Map<String, String> blocks = byPos(s);
        assertEquals(2, blocks.size());
        assertEquals("minecraft:stone", blocks.get("0, 0, 0").split(" ")[0]);
        assertTrue(blocks.get("1, 1, 0").matches("minecraft:oak_log .*axis=x.*"), blocks.get("1, 1, 0"));
        // Conversion also exports a .chalk file under the game folder set in gameDir().
        assertTrue(Files.exists(ChalkShareManager.getChalkFile(s.getName())), "exported as .chalk");

        // Version 3: the palette and the data, named Data, nested in Blocks under Schematic.
        CompoundTag nested = new CompoundTag();
        nested.put("Palette", palette);
        nested.putByteArray("Data", root.getByteArray("BlockData"));
        root.remove("Palette");
        root.remove("BlockData");
        root.putInt("Version", 3);
        root.put("Blocks", nested);
        CompoundTag v3 = new CompoundTag();
        v3.put("Schematic", root);
        // The same palette and bytes nested in the version 3 layout must give the same blocks.
        assertEquals(blocks, byPos(SchematicConverter.convertFile(write("hut3.schem", v3), "Hut3")));
    }

    @Test
    void vanillaStructureNbtUsesPaletteListIndices() throws IOException {
        ListTag palette = new ListTag();
        palette.add(state("minecraft:stone", null));
        palette.add(state("minecraft:oak_log", Map.of("axis", "x")));
        ListTag blockList = new ListTag();
        blockList.add(block(0, 0, 0, 0));
        blockList.add(block(2, 0, 0, 1));
        CompoundTag root = new CompoundTag();
        root.put("size", ints(3, 1, 1));
        root.put("palette", palette);
        root.put("blocks", blockList);

        ChalkStructure s = SchematicConverter.convertFile(write("pillar.nbt", root), "pillar");

        assertEquals(List.of(3, 1, 1), List.of(s.getSizeX(), s.getSizeY(), s.getSizeZ()));
        Map<String, String> blocks = byPos(s);
        assertEquals(2, blocks.size());
        assertEquals("minecraft:stone", blocks.get("0, 0, 0").split(" ")[0]);
        // The state string is the block's text followed by its properties in brackets.
        assertEquals("minecraft:oak_log Block{minecraft:oak_log}[axis=x]", blocks.get("2, 0, 0"));
    }

    /** "x, y, z" -> "blockId stateString". */
    private static Map<String, String> byPos(ChalkStructure s) {
        // A TreeMap keeps the positions in order, and a repeated position keeps only its last
        // block.
        Map<String, String> out = new TreeMap<>();
        for (ChalkStructureBlock b : s.getBlocks()) {
            out.put(b.relativePos().toShortString(), b.blockId() + " " + b.blockStateString());
        }
        return out;
    }

    private static Path write(String name, CompoundTag root) throws IOException {
        Path file = dir.resolve(name);
        // NbtIo.writeCompressed writes gzip-compressed NBT, the form all three formats are read
        // from.
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(root, out);
        }
        return file;
    }

    private static CompoundTag state(String name, Map<String, String> properties) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        // A null map leaves out the Properties tag, as for blocks without properties.
        if (properties != null) {
            CompoundTag props = new CompoundTag();
            properties.forEach(props::putString);
            tag.put("Properties", props);
        }
        return tag;
    }

    private static CompoundTag region(int px, int py, int pz, int sx, int sy, int sz, int bits, int[] indices,
                                      CompoundTag... palette) {
        ListTag paletteList = new ListTag();
        for (CompoundTag p : palette) {
            paletteList.add(p);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Position", vec(px, py, pz));
        tag.put("Size", vec(sx, sy, sz));
        tag.put("BlockStatePalette", paletteList);
        tag.putLongArray("BlockStates", pack(bits, indices));
        return tag;
    }

    /** Litematica packing: entry i takes bits [i*bits, (i+1)*bits) of the long array, spanning longs. */
    private static long[] pack(int bits, int[] values) {
        // Rounds up to whole longs: 24 entries of 3 bits need 72 bits, which is 2 longs, and
        // region B's 2 entries of 2 bits fit in 1.
        long[] out = new long[(values.length * bits + 63) / 64];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < bits; b++) {
                if ((values[i] >> b & 1) != 0) {
                    // p is the bit's absolute index: p >> 6 picks the long and p & 63 the bit
                    // within it, so one entry may cross into the next long.
                    long p = (long) i * bits + b;
                    out[(int) (p >> 6)] |= 1L << (p & 63);
                }
            }
        }
        return out;
    }

    private static CompoundTag vec(int x, int y, int z) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", x);
        tag.putInt("y", y);
        tag.putInt("z", z);
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) {
            list.add(IntTag.valueOf(v));
        }
        return list;
    }

    private static CompoundTag block(int x, int y, int z, int state) {
        CompoundTag tag = new CompoundTag();
        // pos is a three-int list, and state indexes the palette list, not a name.
        tag.put("pos", ints(x, y, z));
        tag.putInt("state", state);
        return tag;
    }
}
