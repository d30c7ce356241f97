/*
 * Holds the client's static record of a Builder's Chalk session: active flag, tool, block id,
 * which picker panel is open, the partial build (pendingA, pendingWidth, buildStage) and a
 * vertical layer offset. applySync overwrites the active flag and tool from synced values. When it
 * reports the session inactive, it also closes the pickers, clears the build flow and layer, and
 * empties BuilderClipboardClientCache. Opening either picker closes the other. The block picker's
 * onOpen/onClose hooks run when its visibility changes, and isMovementFrozen reports whether any
 * panel is open. Changing the tool throws away any partial build.
 */
package com.norrenor.magicalchalk.client.builder;

import com.norrenor.magicalchalk.builder.BuilderTool;
import com.norrenor.magicalchalk.client.PlacementPreviewHelper;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Client session cache for the Builder's Chalk.
 */
public final class BuilderClientState {
    private static boolean builderActive;
    private static BuilderTool tool = BuilderTool.SINGLE;
    /**
     * Default block, kept until a non-blank id arrives through applySync or setBlockId.
     */
    private static String blockId = "minecraft:stone";
    private static boolean toolPickerVisible;
    private static boolean blockPickerVisible;
    private static BlockPos pendingA;
    private static BlockPos pendingWidth;
    /**
     * Never negative, because setBuildStage clamps it and clearBuildFlow sets it to 0.
     */
    private static int buildStage;
    /** Vertical offset applied to the placement reference position. */
    private static int layerOffset;

    public static int getLayerOffset() {
        return layerOffset;
    }

    public static void adjustLayer(int delta) {
        // Not bounded: two calls with +1 place the origin two blocks higher, until resetLayer
        // runs.
        layerOffset += delta;
    }

    public static void resetLayer() {
        layerOffset = 0;
    }

    /** Placement reference shifted by {@link #layerOffset}. */
    public static BlockPos placementOrigin(LocalPlayer player) {
        // Only y changes: an offset of -1 moves the reference one block down.
        return PlacementPreviewHelper.getPlacementOrigin(player).offset(0, layerOffset, 0);
    }

    private BuilderClientState() {
    }

    public static boolean isActive() {
        return builderActive;
    }

    public static void applySync(boolean active, int toolOrdinal, String syncedBlockId) {
        builderActive = active;
        tool = BuilderTool.fromOrdinal(toolOrdinal);
        // A null or blank synced id keeps the previous block instead of overwriting it.
        if (syncedBlockId != null && !syncedBlockId.isBlank()) {
            blockId = syncedBlockId;
        }
        if (!active) {
            closeAllPickers();
            clearBuildFlow();
            resetLayer();
            BuilderClipboardClientCache.clear();
        }
    }

    /** True while a Builder's Chalk picker panel is open. */
    public static boolean isMovementFrozen() {
        return builderActive && (toolPickerVisible || blockPickerVisible);
    }

    public static BlockPos getPendingA() {
        return pendingA;
    }

    public static void setPendingA(BlockPos pos) {
        // Storing immutable() means a mutable BlockPos the caller keeps changing cannot alter the
        // stored value.
        pendingA = pos == null ? null : pos.immutable();
    }

    public static void clearPendingA() {
        // Clears the whole build flow, including pendingWidth and buildStage, not just pendingA.
        clearBuildFlow();
    }

    public static int getBuildStage() {
        return buildStage;
    }

    public static void setBuildStage(int stage) {
        // setBuildStage(-1) stores 0.
        buildStage = Math.max(0, stage);
    }

    public static BlockPos getPendingWidth() {
        return pendingWidth;
    }

    public static void setPendingWidth(BlockPos pos) {
        pendingWidth = pos == null ? null : pos.immutable();
    }

    public static void clearBuildFlow() {
        pendingA = null;
        pendingWidth = null;
        buildStage = 0;
    }

    public static BuilderTool getTool() {
        return tool;
    }

    public static void setTool(BuilderTool value) {
        tool = value;
        clearBuildFlow();
    }

    public static String getBlockId() {
        return blockId;
    }

    public static Block getBlock() {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        // A null or air lookup result falls back to stone, so callers always get a real block.
        return block != null && block != Blocks.AIR
                ? block
                : Blocks.STONE;
    }

    public static void setBlockId(String id) {
        if (id != null && !id.isBlank()) {
            blockId = id;
        }
    }

    public static boolean isToolPickerVisible() {
        return toolPickerVisible;
    }

    public static void toggleToolPicker() {
        toolPickerVisible = !toolPickerVisible;
        if (toolPickerVisible) {
            // Opening the tool picker closes the block picker first, which also clears its search
            // query.
            closeBlockPicker();
            BuilderToolPickerOverlay.onOpen();
        }
    }

    public static void closeToolPicker() {
        toolPickerVisible = false;
    }

    public static boolean isBlockPickerVisible() {
        return blockPickerVisible;
    }

    public static void toggleBlockPicker() {
        blockPickerVisible = !blockPickerVisible;
        if (blockPickerVisible) {
            toolPickerVisible = false;
            BuilderBlockPickerOverlay.onOpen();
        } else {
            // Closing through the toggle also clears the block picker's query and focus.
            BuilderBlockPickerOverlay.onClose();
        }
    }

    public static void closeBlockPicker() {
        blockPickerVisible = false;
        BuilderBlockPickerOverlay.onClose();
    }

    /**
     * Only the block picker has an onClose hook to call here.
     */
    public static void closeAllPickers() {
        toolPickerVisible = false;
        blockPickerVisible = false;
        BuilderBlockPickerOverlay.onClose();
    }
}
