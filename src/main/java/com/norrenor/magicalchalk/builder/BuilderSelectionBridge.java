package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.chalk.ChalkAttachments;
import com.norrenor.magicalchalk.chalk.ChalkSelectionData;
import com.norrenor.magicalchalk.chalk.ChalkSelectionStage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Links the builder's SELECTION tool to the clipboard and to the chalk selection used by
 * /chalk magic create.
 */
public final class BuilderSelectionBridge {
    private BuilderSelectionBridge() {
    }

    /**
     * Stores the box, copies it into the clipboard (which also syncs the paste preview) and tells
     * the player the box and the number of blocks copied.
     */
    public static void applySelection(ServerPlayer player, BlockPos a, BlockPos b) {
        BuilderPlayerState.setSelection(player, a, b);
        BlockPos min = BuilderPlayerState.getSelectionMin(player);
        BlockPos max = BuilderPlayerState.getSelectionMax(player);
        BuilderClipboard.copyRegion(player, min, max);
        int copied = BuilderClipboard.getBlocks(player).size();
        player.sendSystemMessage(Component.literal("Selection " + min.toShortString() + " -> "
                + max.toShortString() + " (" + copied + " blocks copied)."));
    }

    /**
     * False when there is no builder selection. Otherwise the chalk selection takes its corners,
     * is marked COMPLETE and is written back to the player.
     */
    public static boolean tryImportBuilderSelection(ServerPlayer player, ChalkSelectionData data) {
        if (data == null || !BuilderPlayerState.hasSelection(player)) {
            return false;
        }
        data.setCornerA(BuilderPlayerState.getSelectionMin(player));
        data.setCornerB(BuilderPlayerState.getSelectionMax(player));
        data.setStage(ChalkSelectionStage.COMPLETE);
        player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
        return true;
    }
}
