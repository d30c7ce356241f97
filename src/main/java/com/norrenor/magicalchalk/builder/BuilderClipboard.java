/*
 * Keeps one in-memory clipboard per player. copyRegion scans an inclusive box and stores each
 * non-air block as an offset from the min corner, with its block id and state text, then refreshes
 * the client preview. paste rebuilds each state through ChalkPlacementService.restoreState and
 * places it at origin plus offset, all inside one BuilderEditHistory step so a single undo reverts
 * it. Entries are keyed by the ServerPlayer object and last until clear removes them.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.chalk.ChalkPlacementService;
import com.norrenor.magicalchalk.chalk.ChalkStructureBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BuilderClipboard {
    private BuilderClipboard() {
    }

    public static boolean hasClipboard(ServerPlayer player) {
        List<ClipboardBlock> clip = CLIPBOARDS.get(player);
        return clip != null && !clip.isEmpty();
    }

    public record ClipboardBlock(BlockPos relative, ResourceLocation blockId, String blockStateString) {
    }

    /**
     * Maps each player object to its copied blocks. Replaced whole by each copyRegion call and
     * removed by clear.
     */
    private static final Map<ServerPlayer, List<ClipboardBlock>> CLIPBOARDS = new HashMap<>();

    /**
     * Expects min to be at most max on each axis; otherwise the loops run zero times and the
     * clipboard is left empty. For example, min (0,0,0) and max (1,1,1) scans 8 positions.
     */
    public static void copyRegion(ServerPlayer player, BlockPos min, BlockPos max) {
        ServerLevel level = player.serverLevel();
        List<ClipboardBlock> blocks = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // Offsets are measured from min, so they are never negative;
                    // BuilderClipboardSync depends on this to work out the preview size.
                    blocks.add(new ClipboardBlock(pos.subtract(min), id, state.toString()));
                }
            }
        }
        CLIPBOARDS.put(player, blocks);
        BuilderClipboardSync.syncTo(player);
    }

    /**
     * Returns the stored list itself, or an empty list when the player has no clipboard.
     */
    public static List<ClipboardBlock> getBlocks(ServerPlayer player) {
        List<ClipboardBlock> clip = CLIPBOARDS.get(player);
        return clip == null ? List.of() : clip;
    }

    public static int paste(ServerPlayer player, BlockPos origin) {
        List<ClipboardBlock> clip = CLIPBOARDS.get(player);
        if (clip == null || clip.isEmpty()) {
            return 0;
        }
        ServerLevel level = player.serverLevel();
        BuilderEditHistory.begin(player);
        int placed = 0;
        for (ClipboardBlock entry : clip) {
            // The world position is origin plus offset: origin (10,64,10) with offset (1,0,2)
            // gives (11,64,12).
            BlockPos worldPos = origin.offset(entry.relative());
            if (!level.isLoaded(worldPos)) {
                continue;
            }
            BlockState state = ChalkPlacementService.restoreState(
                    new ChalkStructureBlock(entry.relative(), entry.blockId(), entry.blockStateString()));
            // Entries whose state cannot be rebuilt, or that rebuild to air, are skipped.
            if (state == null || state.isAir()) {
                continue;
            }
            BlockState before = level.getBlockState(worldPos);
            // Only placements where setBlock succeeds are recorded and counted.
            if (level.setBlock(worldPos, state, Block.UPDATE_ALL)) {
                BuilderEditHistory.record(player, worldPos, before, state);
                placed++;
            }
        }
        BuilderEditHistory.commit(player);
        return placed;
    }

    /**
     * Removes the stored blocks and tells the client to drop its preview.
     */
    public static void clear(ServerPlayer player) {
        CLIPBOARDS.remove(player);
        BuilderClipboardSync.clear(player);
    }
}
