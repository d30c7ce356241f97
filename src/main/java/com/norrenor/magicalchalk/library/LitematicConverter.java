/*
 * Reads a litematic NBT file and merges all its regions into one ChalkStructure whose block
 * positions are relative to the combined minimum corner. readRegion turns each region's Position
 * and Size into a min corner and a positive size, loads its palette and unpacks its block-state
 * indices into a LitematicaBitArray. The union of the region boxes gives the structure size.
 * collectBlocks then walks every cell, dropping air and indices outside the palette. The result is
 * named through StructureIds and handed to ChalkShareManager.exportStructure before it is
 * returned.
 */
package com.norrenor.magicalchalk.library;

import com.norrenor.magicalchalk.MagicalChalk;
import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.chalk.ChalkShareManager;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Converts .litematic (Litematica / Forgematica) files to {@link ChalkStructure}.
 */
public final class LitematicConverter {
    private LitematicConverter() {
    }

    /**
     * A null or blank outputName falls back to the metadata name or the file name. Throws
     * IOException when the root is invalid or when no region yields block data.
     */
    public static ChalkStructure convertFile(Path input, String outputName) throws IOException {
        CompoundTag root = NbtFileReader.readRoot(input);
        LitematicFormat.validateRoot(root);

        String structureName = (outputName != null && !outputName.isBlank())
                ? outputName
                : LitematicFormat.suggestStructureName(root, input);

        MagicalChalk.LOGGER.info("[MagicalChalk] Converting litematic ({}, v{}) -> {}",
                LitematicFormat.describeSource(root),
                root.getInt("Version"),
                structureName);

        CompoundTag regions = root.getCompound("Regions");
        List<RegionData> regionList = new ArrayList<>();
        BlockPos globalMin = null;
        BlockPos globalMax = null;

        // Empty region tags, regions without Position or Size, and regions without a BlockStates
        // array are skipped. An empty palette or a BlockStates array that is too short throws and
        // aborts the whole conversion.
        for (String regionName : regions.getAllKeys()) {
            CompoundTag regionTag = regions.getCompound(regionName);
            if (regionTag.isEmpty()) {
                continue;
            }
            RegionData region = readRegion(regionTag);
            if (region == null) {
                continue;
            }
            regionList.add(region);
            globalMin = minCorner(globalMin, region.min());
            globalMax = maxCorner(globalMax, region.max());
        }

        // Reached when every region was skipped.
        if (regionList.isEmpty() || globalMin == null || globalMax == null) {
            throw new IOException("No valid regions with block data (Litematica/Forgematica format).");
        }

        // The bounds are inclusive, so min (0,0,0) and max (4,2,1) give a size of 5×3×2.
        int sizeX = globalMax.getX() - globalMin.getX() + 1;
        int sizeY = globalMax.getY() - globalMin.getY() + 1;
        int sizeZ = globalMax.getZ() - globalMin.getZ() + 1;

        // Blocks from all regions go into one list without deduplication, so overlapping regions
        // add two entries at the same relative position.
        List<ChalkStructureBlock> blocks = new ArrayList<>();
        for (RegionData region : regionList) {
            collectBlocks(region, globalMin, blocks);
        }

        ChalkStructure structure = new ChalkStructure();
        structure.setSizeX(sizeX);
        structure.setSizeY(sizeY);
        structure.setSizeZ(sizeZ);
        structure.setBlocks(blocks);
        structure.setName(StructureIds.parse(structureName).toString());
        ChalkShareManager.exportStructure(structure);
        return structure;
    }

    /**
     * Returns null to skip a region with missing or unusable data, and throws on corrupt data.
     */
    private static RegionData readRegion(CompoundTag regionTag) throws IOException {
        BlockPos regionPos = readRegionVec(regionTag, "Position");
        BlockPos regionSize = readRegionVec(regionTag, "Size");
        if (regionPos == null || regionSize == null) {
            return null;
        }

        // A negative Size runs the region backwards from Position. For Position (10,64,5) and Size
        // (-3,2,4), the end offset is (-2,1,3) and the end is (8,65,8). That gives min (8,64,5),
        // max (10,65,8) and size (3,2,4).
        BlockPos posEndRel = relativeEndFromAreaSize(regionSize);
        BlockPos regionMin = minCorner(regionPos, posEndRel.offset(regionPos));
        BlockPos regionMax = maxCorner(regionPos, posEndRel.offset(regionPos));
        BlockPos size = regionMax.subtract(regionMin).offset(1, 1, 1);

        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0) {
            return null;
        }

        List<BlockState> palette = readPalette(regionTag);
        if (palette.isEmpty()) {
            throw new IOException("Empty BlockStatePalette in litematic region.");
        }

        // The product is computed in long so it cannot wrap. The cap keeps every cell index within
        // int range for collectBlocks.
        long volume = (long) size.getX() * size.getY() * size.getZ();
        if (volume > Integer.MAX_VALUE) {
            throw new IOException("Litematic region too large: " + size.toShortString());
        }
        // This is the bit width of the highest palette index, never below 2. A palette of 5 gives
        // index 4, which needs 3 bits; palettes of 1 or 2 entries give 2 bits.
        int bitsPerEntry = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));

        // A null result means the BlockStates tag is absent or of another type, and the region is
        // skipped.
        LitematicaBitArray bitArray = readBlockStates(regionTag, bitsPerEntry, volume);
        if (bitArray == null) {
            return null;
        }

        return new RegionData(regionMin, size, bitArray, palette);
    }

    private static LitematicaBitArray readBlockStates(CompoundTag regionTag, int bitsPerEntry, long volume)
            throws IOException {
        // Packed form: volume 100 at 3 bits is 300 bits, which needs (300+63)/64 = 5 longs.
        if (regionTag.contains("BlockStates", Tag.TAG_LONG_ARRAY)) {
            long[] states = regionTag.getLongArray("BlockStates");
            long requiredLongs = (volume * bitsPerEntry + 63L) / 64L;
            if (states.length < requiredLongs) {
                throw new IOException("BlockStates array too short for litematic region size.");
            }
            return new LitematicaBitArray(bitsPerEntry, volume, states);
        }
        // VarInt form: each entry takes at least one byte, so fewer bytes than cells cannot hold
        // every entry.
        if (regionTag.contains("BlockStates", Tag.TAG_BYTE_ARRAY)) {
            byte[] states = regionTag.getByteArray("BlockStates");
            if (states.length < volume) {
                throw new IOException("BlockStates data too short for litematic region size.");
            }
            return LitematicaBitArray.fromVarIntBytes(bitsPerEntry, volume, states);
        }
        return null;
    }

    /**
     * A palette index is its position in the returned list. A missing BlockStatePalette reads as
     * an empty compound, so the result is empty and readRegion throws.
     */
    private static List<BlockState> readPalette(CompoundTag regionTag) {
        List<BlockState> palette = new ArrayList<>();
        if (regionTag.contains("BlockStatePalette", Tag.TAG_LIST)) {
            ListTag list = regionTag.getList("BlockStatePalette", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                palette.add(blockStateFromTag(list.getCompound(i)));
            }
            return palette;
        }

        CompoundTag paletteTag = regionTag.getCompound("BlockStatePalette");
        List<String> keys = new ArrayList<>(paletteTag.getAllKeys());
        // Keys are sorted numerically so that "10" follows "9". A key that is not an integer makes
        // parseInt throw NumberFormatException, and gaps in the numbering shift the later entries
        // down.
        keys.sort((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
        for (String key : keys) {
            palette.add(blockStateFromTag(paletteTag.getCompound(key)));
        }
        return palette;
    }

    private static void collectBlocks(RegionData region, BlockPos globalMin, List<ChalkStructureBlock> blocks) {
        int sizeX = region.size().getX();
        int sizeY = region.size().getY();
        int sizeZ = region.size().getZ();
        // Cells are stored y-major, then z, then x. For size (3,2,4), cell x=1, y=1, z=2 has index
        // 1·12 + 2·3 + 1 = 19.
        int layer = sizeX * sizeZ;

        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    int index = y * layer + z * sizeX + x;
                    int paletteId = region.bitArray().getAt(index);
                    // Stored values can exceed the palette when the bit width allows more values
                    // than there are entries. Such cells are skipped.
                    if (paletteId < 0 || paletteId >= region.palette().size()) {
                        continue;
                    }
                    BlockState state = region.palette().get(paletteId);
                    // Air cells, including palette entries that fell back to air, are left out of
                    // the structure.
                    if (state == null || state.isAir()) {
                        continue;
                    }
                    BlockPos worldPos = region.min().offset(x, y, z);
                    BlockPos relative = worldPos.subtract(globalMin);
                    ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // The full state is kept as its string form next to the registry id.
                    blocks.add(new ChalkStructureBlock(relative, blockId, state.toString()));
                }
            }
        }
    }

    /**
     * Tries the vanilla reader first; any exception falls through to the string path. That path
     * rebuilds the state as text, so Name minecraft:oak_stairs with Properties facing=north
     * becomes "minecraft:oak_stairs[facing=north]". If SchematicConverter cannot parse the text,
     * the result is air, which collectBlocks drops.
     */
    static BlockState blockStateFromTag(CompoundTag entry) {
        try {
            return NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry);
        } catch (Exception ignored) {
        }

        String name = entry.getString("Name");
        if (entry.contains("Properties", Tag.TAG_COMPOUND)) {
            StringBuilder props = new StringBuilder("[");
            CompoundTag properties = entry.getCompound("Properties");
            boolean first = true;
            for (String prop : properties.getAllKeys()) {
                if (!first) {
                    props.append(',');
                }
                props.append(prop).append('=').append(properties.getString(prop));
                first = false;
            }
            props.append(']');
            name = name + props;
        }

        BlockState fallback = SchematicConverter.stateFromString(name);
        return fallback != null ? fallback : Blocks.AIR.defaultBlockState();
    }

    /**
     * Accepts a compound holding at least one of x, y or z. Any missing coordinate reads as 0.
     */
    private static BlockPos readBlockPos(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        if (!tag.contains("x") && !tag.contains("y") && !tag.contains("z")) {
            return null;
        }
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    /**
     * Tries the compound form {x,y,z} first. A key holding a list reads as an empty compound, so
     * control falls through to the int-list form, which needs at least 3 entries.
     */
    private static BlockPos readRegionVec(CompoundTag regionTag, String name) {
        BlockPos fromCompound = readBlockPos(regionTag.getCompound(name));
        if (fromCompound != null) {
            return fromCompound;
        }
        if (regionTag.contains(name, Tag.TAG_LIST)) {
            ListTag list = regionTag.getList(name, Tag.TAG_INT);
            if (list.size() >= 3) {
                return new BlockPos(list.getInt(0), list.getInt(1), list.getInt(2));
            }
        }
        return null;
    }

    /** Relative end corner from litematic area Size (negative size means reversed axis). */
    private static BlockPos relativeEndFromAreaSize(BlockPos size) {
        // Positive sizes end at size−1 and negative sizes at size+1: 4 gives 3, -3 gives -2, and 0
        // gives -1.
        int endX = size.getX() >= 0 ? size.getX() - 1 : size.getX() + 1;
        int endY = size.getY() >= 0 ? size.getY() - 1 : size.getY() + 1;
        int endZ = size.getZ() >= 0 ? size.getZ() - 1 : size.getZ() + 1;
        return new BlockPos(endX, endY, endZ);
    }

    /**
     * A null argument returns the other one, so convertFile can start its running bounds from
     * null.
     */
    private static BlockPos minCorner(BlockPos a, BlockPos b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new BlockPos(
                Math.min(a.getX(), b.getX()),
                Math.min(a.getY(), b.getY()),
                Math.min(a.getZ(), b.getZ())
        );
    }

    private static BlockPos maxCorner(BlockPos a, BlockPos b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new BlockPos(
                Math.max(a.getX(), b.getX()),
                Math.max(a.getY(), b.getY()),
                Math.max(a.getZ(), b.getZ())
        );
    }

    /**
     * min is the lowest corner, and size is positive on every axis; max() is the inclusive
     * opposite corner.
     */
    private record RegionData(BlockPos min, BlockPos size, LitematicaBitArray bitArray,
                              List<BlockState> palette) {
        BlockPos max() {
            return min.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        }
    }
}
