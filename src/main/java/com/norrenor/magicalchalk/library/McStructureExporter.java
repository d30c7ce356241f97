/*
 * Writes a ChalkStructure as a vanilla structure template, compressed with gzip. It builds a
 * palette without duplicate states, a block list pointing into that palette, the size, an empty
 * entity list and the current data version. Palette indices are assigned in order of first
 * occurrence.
 */
package com.norrenor.magicalchalk.library;

import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkStructure;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes vanilla {@code .nbt} structure files ({@code StructureTemplate}) from {@link ChalkStructure}.
 */
public final class McStructureExporter {
    private McStructureExporter() {
    }

    /**
     * Throws IOException for a null structure or block list. Individual unusable blocks are
     * skipped.
     */
    public static void export(ChalkStructure structure, Path output) throws IOException {
        if (structure == null || structure.getBlocks() == null) {
            throw new IOException("Invalid structure.");
        }

        ListTag palette = new ListTag();
        Map<String, Integer> paletteIndex = new LinkedHashMap<>();
        ListTag blocks = new ListTag();

        for (ChalkStructureBlock block : structure.getBlocks()) {
            if (block == null || block.relativePos() == null || block.blockId() == null) {
                continue;
            }
            BlockState state = ChalkPlacementService.restoreState(block);
            // Blocks whose state cannot be restored, and air, are left out of the file.
            if (state == null || state.isAir()) {
                continue;
            }

            String key = state.toString();
            // The palette entry is added inside the lambda, so its list position always equals the
            // stored index. States A, B, A give palette [A, B] and block indices 0, 1, 0.
            int index = paletteIndex.computeIfAbsent(key, ignored -> {
                int next = palette.size();
                palette.add(NbtUtils.writeBlockState(state));
                return next;
            });

            BlockPos pos = block.relativePos();
            ListTag posTag = new ListTag();
            posTag.add(IntTag.valueOf(pos.getX()));
            posTag.add(IntTag.valueOf(pos.getY()));
            posTag.add(IntTag.valueOf(pos.getZ()));

            CompoundTag blockTag = new CompoundTag();
            blockTag.put("pos", posTag);
            blockTag.putInt("state", index);
            blocks.add(blockTag);
        }

        // The size comes from the structure's fields, not from the written block positions.
        ListTag size = new ListTag();
        size.add(IntTag.valueOf(structure.getSizeX()));
        size.add(IntTag.valueOf(structure.getSizeY()));
        size.add(IntTag.valueOf(structure.getSizeZ()));

        CompoundTag root = new CompoundTag();
        root.put("size", size);
        root.put("palette", palette);
        root.put("blocks", blocks);
        root.put("entities", new ListTag());
        // Without a DataVersion the game takes the file for ancient data and upgrades it.
        NbtUtils.addCurrentDataVersion(root);

        // A bare file name has no parent, so no directories are created for it.
        if (output.getParent() != null) {
            Files.createDirectories(output.getParent());
        }

        // With default options, an existing file at output is truncated and overwritten.
        try (OutputStream out = Files.newOutputStream(output)) {
            NbtIo.writeCompressed(root, out);
        }
    }
}
