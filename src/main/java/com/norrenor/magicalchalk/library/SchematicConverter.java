/*
 * Turns a schematic file into a ChalkStructure, choosing a parser by file extension and by probing
 * the NBT root. Files that end in .litematic, or whose root holds both Regions and Version, go to
 * LitematicConverter and its result is returned as is. Sponge .schem and vanilla .nbt files are
 * parsed here into a block list that leaves out air and entries that do not resolve. Only those
 * two paths then set the structure's name from outputName and export it through ChalkShareManager.
 */
package com.norrenor.magicalchalk.library;

import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class SchematicConverter {
    private SchematicConverter() {}

    /**
     * The extension test runs first, so a .litematic file is never read here. The probe catches
     * Litematica data saved under another extension, such as a .nbt file whose root has Regions
     * and Version. For .schem and .nbt files the root is read twice, once for the probe and once
     * by the parser.
     */
    public static ChalkStructure convertFile(Path input, String outputName) throws IOException {
        String lower = input.getFileName().toString().toLowerCase();
        if (lower.endsWith(".litematic")) {
            return LitematicConverter.convertFile(input, outputName);
        }
        CompoundTag probe = readRoot(input);
        if (probe.contains("Regions") && probe.contains("Version")) {
            return LitematicConverter.convertFile(input, outputName);
        }
        ChalkStructure structure = lower.endsWith(".schem") ? readSpongeSchematic(input)
                : lower.endsWith(".nbt") ? readVanillaStructureNbt(input)
                : null;
        if (structure == null) {
            throw new IOException("Unsupported format. Use .litematic (Litematica/Forgematica), .schem or .nbt");
        }
        // The stored name is the string form of the parsed identifier, not outputName exactly as
        // passed in.
        structure.setName(StructureIds.parse(outputName).toString());
        ChalkShareManager.exportStructure(structure);
        return structure;
    }

    private static CompoundTag readRoot(Path path) throws IOException {
        return NbtFileReader.readRoot(path);
    }

    private static ChalkStructure readSpongeSchematic(Path path) throws IOException {
        CompoundTag root = readRoot(path);
        // Version 3 files wrap every field in a Schematic compound, while older files keep the
        // fields at the root.
        CompoundTag tag = root.contains("Schematic", Tag.TAG_COMPOUND) ? root.getCompound("Schematic") : root;
        int width = tag.getShort("Width");
        int height = tag.getShort("Height");
        int length = tag.getShort("Length");
        // The volume caps how many indices get decoded. For example, a 2×3×4 schematic has 24
        // entries.
        int volume = width * height * length;
        // Version 3 nests the palette and the block data (named Data) in a Blocks compound.
        CompoundTag blocksTag = tag.contains("Blocks", Tag.TAG_COMPOUND) ? tag.getCompound("Blocks") : tag;
        Map<Integer, String> palette = new HashMap<>();
        if (blocksTag.contains("Palette", Tag.TAG_COMPOUND)) {
            CompoundTag paletteTag = blocksTag.getCompound("Palette");
            // The file maps each state string to an index, so the map is inverted here to look up
            // state strings by index.
            for (String state : paletteTag.getAllKeys()) {
                palette.put(paletteTag.getInt(state), state);
            }
        }
        // If there is no Blocks compound, blocksTag is tag itself and the key is BlockData. Inside
        // a Blocks compound the key is Data.
        byte[] blockData = blocksTag.getByteArray(blocksTag == tag ? "BlockData" : "Data");
        List<Integer> indices = decodeVarIntBlockData(blockData, volume);
        List<ChalkStructureBlock> blocks = new ArrayList<>();
        for (int i = 0; i < indices.size() && i < volume; i++) {
            String stateString = palette.get(indices.get(i));
            if (stateString == null) {
                continue;
            }
            // Indices run x fastest, then z, then y. With width 2 and length 3, i=7 gives x=1,
            // z=(7/2)%3=0 and y=7/6=1.
            int x = i % width;
            int z = (i / width) % length;
            int y = i / (width * length);
            BlockState state = stateFromString(stateString);
            if (state == null || state.isAir()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            blocks.add(new ChalkStructureBlock(new BlockPos(x, y, z), id, state.toString()));
        }
        ChalkStructure structure = new ChalkStructure();
        structure.setSizeX(width);
        structure.setSizeY(height);
        structure.setSizeZ(length);
        structure.setBlocks(blocks);
        return structure;
    }

    /**
     * Each entry is a varint made of 7-bit groups, lowest first, where a set high bit means
     * another byte follows. For example, bytes 0x81 0x01 decode to 1 | (1<<7) = 129. A varint cut
     * off at the end of the array is still added with its partial value. Null data gives an empty
     * list.
     */
    private static List<Integer> decodeVarIntBlockData(byte[] data, int maxEntries) {
        List<Integer> out = new ArrayList<>(maxEntries);
        if (data == null) {
            return out;
        }
        int i = 0;
        while (i < data.length && out.size() < maxEntries) {
            int value = 0;
            int shift = 0;
            while (i < data.length) {
                int b = data[i++] & 0xFF;
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    break;
                }
                shift += 7;
            }
            out.add(value);
        }
        return out;
    }

    private static ChalkStructure readVanillaStructureNbt(Path path) throws IOException {
        CompoundTag root = readRoot(path);
        ListTag sizeList = root.getList("size", Tag.TAG_INT);
        int sizeX = sizeList.getInt(0);
        int sizeY = sizeList.getInt(1);
        int sizeZ = sizeList.getInt(2);
        ListTag palette = root.getList("palette", Tag.TAG_COMPOUND);
        Map<Integer, BlockState> paletteMap = new HashMap<>();
        // Palette position i is the index that block entries refer to in their state field.
        for (int i = 0; i < palette.size(); i++) {
            // Entries are {Name, Properties}, as in a Litematica palette.
            paletteMap.put(i, LitematicConverter.blockStateFromTag(palette.getCompound(i)));
        }
        ListTag blockList = root.getList("blocks", Tag.TAG_COMPOUND);
        List<ChalkStructureBlock> blocks = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.getCompound(i);
            ListTag posTag = b.getList("pos", Tag.TAG_INT);
            BlockPos pos = new BlockPos(posTag.getInt(0), posTag.getInt(1), posTag.getInt(2));
            // A state index with no palette entry falls back to air, so the block is skipped.
            BlockState state = paletteMap.getOrDefault(b.getInt("state"), Blocks.AIR.defaultBlockState());
            if (state == null || state.isAir()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            blocks.add(new ChalkStructureBlock(pos, id, state.toString()));
        }
        ChalkStructure structure = new ChalkStructure();
        structure.setSizeX(sizeX);
        structure.setSizeY(sizeY);
        structure.setSizeZ(sizeZ);
        structure.setBlocks(blocks);
        return structure;
    }

    /**
     * Splits raw at the first '[' unless the bracket is at position 0, then adds the minecraft
     * namespace if it is missing. For example, "stone[snowy=false]" becomes id minecraft:stone
     * with the text "minecraft:stone[snowy=false]". The state is then rebuilt by restoreState from
     * a temporary block at the origin. Null or blank input returns null.
     */
    public static BlockState stateFromString(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String idPart = raw;
        String props = "";
        int bracket = raw.indexOf('[');
        if (bracket > 0) {
            idPart = raw.substring(0, bracket);
            props = raw.substring(bracket);
        }
        if (!idPart.contains(":")) {
            idPart = "minecraft:" + idPart;
        }
        ResourceLocation id = ResourceLocation.parse(idPart);
        return ChalkPlacementService.restoreState(
                new ChalkStructureBlock(BlockPos.ZERO, id, idPart + props)
        );
    }
}
