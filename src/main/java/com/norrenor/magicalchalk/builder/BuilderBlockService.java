/*
 * Handles the server side of builder mode: picking a tool or block, turning a click into block
 * edits, undo, redo and paste. A click enters useTool, which routes it by tool kind. Paste acts at
 * once, width/height tools gather three clicks, two-point tools gather two, and all other tools
 * apply at the clicked spot. Each path that edits blocks passes validateGeometry and then
 * applyPositions, which wraps the writes in a single BuilderEditHistory step. The pending point
 * and build stage are kept in BuilderPlayerState between clicks, so clicks must arrive in order;
 * an oversized shape or an error clears the pending point.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.MagicalChalk;
import com.norrenor.magicalchalk.compat.ChalkPermissions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BuilderBlockService {
    /**
     * Caps how many blocks one applyPositions call actually changes. Positions past the cap are
     * left alone, so a 5000-block shape changes at most 4096.
     */
    private static final int MAX_BLOCKS_PER_USE = 4096;
    /**
     * Rejects a whole shape before any block is touched. A list of 4097 to 65536 positions passes
     * this check but is still cut short by MAX_BLOCKS_PER_USE.
     */
    private static final int MAX_GEOMETRY_SIZE = 65536;

    private BuilderBlockService() {
    }

    /**
     * Does nothing outside builder mode. Choosing PASTE also pushes the clipboard preview, so the
     * client can show what will be pasted.
     */
    public static void selectTool(ServerPlayer player, BuilderTool tool) {
        if (!BuilderModeService.isActive(player)) {
            return;
        }
        BuilderPlayerState.setTool(player, tool);
        BuilderModeService.sync(player);
        if (tool == BuilderTool.PASTE) {
            BuilderClipboardSync.syncTo(player);
        }
        player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.tool_selected", tool.labelComponent()));
    }

    /**
     * Null or blank ids, and air, are ignored. Because of this, the block stored here is never
     * air.
     */
    public static void selectBlock(ServerPlayer player, String blockId) {
        if (!BuilderModeService.isActive(player) || blockId == null || blockId.isBlank()) {
            return;
        }
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == null || block == Blocks.AIR) {
            return;
        }
        BuilderPlayerState.setBlock(player, block);
        BuilderModeService.sync(player);
    }

    /**
     * Any exception from the click logic is logged and reported to the player. The pending click
     * state is cleared so the next click starts a fresh shape.
     */
    public static void useTool(ServerPlayer player, BlockPos target, boolean erase, BuilderPlacementMode mode) {
        try {
            useToolInternal(player, target, erase, mode);
        } catch (Exception e) {
            MagicalChalk.LOGGER.error("Builder tool error for {}", player.getGameProfile().getName(), e);
            BuilderPlayerState.clearPending(player);
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.error"));
        }
    }

    private static void useToolInternal(ServerPlayer player, BlockPos target, boolean erase, BuilderPlacementMode mode) {
        if (!BuilderModeService.isActive(player) || !ChalkPermissions.canBuilder(player)) {
            return;
        }
        if (target == null) {
            return;
        }

        // The erase flag overrides the selected tool for this click only; the tool stored in
        // player state is not changed.
        BuilderTool tool = erase ? BuilderTool.ERASE : BuilderPlayerState.getTool(player);
        Block block = BuilderPlayerState.getBlock(player);
        ServerLevel level = player.serverLevel();

        // Paste has no click staging: it places the clipboard with the clicked position as origin.
        if (tool == BuilderTool.PASTE) {
            if (!BuilderClipboard.hasClipboard(player)) {
                player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.clipboard_empty"));
                return;
            }
            int pasted = BuilderClipboard.paste(player, target);
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.pasted", pasted));
            return;
        }

        // Three clicks: anchor, then width point, then height point
        if (tool.usesWidthHeightClicks()) {
            // Stage 0 means no anchor yet, 1 means the anchor is stored, and any other value means
            // the width point is stored too.
            int stage = BuilderPlayerState.getBuildStage(player);
            if (stage == 0) {
                BuilderPlayerState.setPending(player, target);
                BuilderPlayerState.setBuildStage(player, 1);
                player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.sphere_center"));
                return;
            }
            if (stage == 1) {
                BlockPos anchor = BuilderPlayerState.getPending(player);
                // Stage 1 without a stored anchor treats this click as a new anchor instead of
                // failing.
                if (anchor == null) {
                    BuilderPlayerState.setPending(player, target);
                    BuilderPlayerState.setBuildStage(player, 1);
                    player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.sphere_center"));
                    return;
                }
                // The width point is flattened to the anchor's height, so only horizontal distance
                // counts. With anchor (0,64,0) and click (5,70,3), the width point is (5,64,3).
                BlockPos widthPt = new BlockPos(target.getX(), anchor.getY(), target.getZ());
                BuilderPlayerState.setWidthPoint(player, widthPt);
                BuilderPlayerState.setBuildStage(player, 2);
                player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.sphere_width"));
                return;
            }
            BlockPos anchor = BuilderPlayerState.getPending(player);
            BlockPos widthPt = BuilderPlayerState.getWidthPoint(player);
            // The height point keeps the anchor's X and Z, so only the vertical offset counts.
            // With anchor (0,64,0) and click (5,70,3), the height point is (0,70,0).
            BlockPos heightPt = new BlockPos(anchor.getX(), target.getY(), anchor.getZ());
            // Only SPHERE_WALL builds a hollow shape; every other width/height tool builds it
            // filled.
            boolean hollow = tool == BuilderTool.SPHERE_WALL;
            List<BlockPos> positions = BuilderGeometry.fromWidthHeight(tool, anchor, widthPt, heightPt, hollow, mode);
            // A rejected shape has its pending anchor cleared by validateGeometry, so the
            // three-click cycle starts over.
            if (!validateGeometry(player, positions)) {
                return;
            }
            // Pending state is cleared only after validation, just before blocks are written.
            BuilderPlayerState.clearPending(player);
            int changed = applyPositions(level, player, positions, block, erase);
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.blocks_changed",
                    tool.labelComponent(), changed, mode.labelComponent()));
            return;
        }

        // The first click stores point A and reports it; the second click uses the stored point
        // with the new target as point B.
        if (tool.needsSecondClick()) {
            if (!BuilderPlayerState.hasPending(player)) {
                BuilderPlayerState.setPending(player, target);
                player.sendSystemMessage(Component.translatable(
                        "magicalchalk.builder.msg.point_a", target.toShortString(), mode.labelComponent()));
                return;
            }
            BlockPos a = BuilderPlayerState.getPending(player);
            BlockPos b = target;
            // Selection-only tools pass the two corners to the selection bridge and change no
            // blocks.
            if (tool.isSelectionOnly()) {
                BuilderPlayerState.clearPending(player);
                BuilderSelectionBridge.applySelection(player, a, b);
                return;
            }
            List<BlockPos> positions = BuilderGeometry.between(tool, a, b, mode);
            if (!validateGeometry(player, positions)) {
                return;
            }
            BuilderPlayerState.clearPending(player);
            // Erasing happens either from the erase flag or because the selected tool is ERASE, so
            // the ERASE tool removes blocks even on a normal click.
            int changed = applyPositions(level, player, positions, block, erase || tool == BuilderTool.ERASE);
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.builder.msg.blocks_changed", tool.labelComponent(), changed, mode.labelComponent()));
            return;
        }

        // One-click tools build their shape around the target at once, with no staging and no chat
        // report.
        List<BlockPos> positions = BuilderGeometry.instant(tool, target);
        if (!validateGeometry(player, positions)) {
            return;
        }
        applyPositions(level, player, positions, block, erase);
    }

    /**
     * Checks only the number of positions. On failure it also clears the pending point, so an
     * oversized shape throws away the clicks gathered so far.
     */
    private static boolean validateGeometry(ServerPlayer player, List<BlockPos> positions) {
        if (positions.size() > MAX_GEOMETRY_SIZE) {
            BuilderPlayerState.clearPending(player);
            player.sendSystemMessage(Component.translatable(
                    "magicalchalk.builder.msg.zone_too_large", positions.size(), MAX_GEOMETRY_SIZE));
            return false;
        }
        return true;
    }

    /**
     * Reports whether BuilderEditHistory had a step to undo.
     */
    public static void undo(ServerPlayer player) {
        if (BuilderEditHistory.undo(player)) {
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.undo_done"));
        } else {
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.nothing_undo"));
        }
    }

    /**
     * Reports whether BuilderEditHistory had a step to redo.
     */
    public static void redo(ServerPlayer player) {
        if (BuilderEditHistory.redo(player)) {
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.redo_done"));
        } else {
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.nothing_redo"));
        }
    }

    /**
     * The paste origin comes from where the player is looking rather than from a clicked block.
     * The origin is computed before the clipboard is checked.
     */
    public static void pasteAtLook(ServerPlayer player) {
        BlockPos target = ServerPlacementHelper.getPlacementOrigin(player);
        if (!BuilderClipboard.hasClipboard(player)) {
            player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.clipboard_empty"));
            return;
        }
        int pasted = BuilderClipboard.paste(player, target);
        player.sendSystemMessage(Component.translatable("magicalchalk.builder.msg.pasted", pasted));
    }

    /**
     * Wraps all changes in one undo step. An empty list returns 0 without opening a step. Unloaded
     * positions are skipped. Block.UPDATE_ALL updates neighbours and sends the change to clients.
     */
    private static int applyPositions(ServerLevel level, ServerPlayer player, List<BlockPos> positions, Block block, boolean erase) {
        if (positions.isEmpty()) {
            return 0;
        }
        BuilderEditHistory.begin(player);
        int changed = 0;
        for (BlockPos pos : positions) {
            // The cap counts only blocks that actually changed, so skipped or unloaded positions
            // do not use it up.
            if (changed >= MAX_BLOCKS_PER_USE) {
                break;
            }
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState before = level.getBlockState(pos);
            if (erase) {
                // Erasing air is skipped, so it is neither counted nor recorded.
                if (!before.isAir()) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    BuilderEditHistory.record(player, pos, before, Blocks.AIR.defaultBlockState());
                    changed++;
                }
            } else {
                // The placed state is worked out for each position by BuilderPlacementState from
                // the player and the position, not taken from a fixed default state.
                BlockState state =
                        BuilderPlacementState.forPlayer(player, pos, block);
                // A setBlock call that returns false is not recorded and not counted.
                if (level.setBlock(pos, state, Block.UPDATE_ALL)) {
                    BuilderEditHistory.record(player, pos, before, state);
                    changed++;
                }
            }
        }
        // The step is committed even when nothing changed; commit drops empty steps, so no empty
        // undo entry is created.
        BuilderEditHistory.commit(player);
        return changed;
    }
}
