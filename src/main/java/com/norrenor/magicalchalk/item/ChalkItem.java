/*
 * Lets a player mark a selection box by clicking two blocks, keeping the progress in the player's
 * selection attachment. ensureSelecting starts a fresh selection at the first corner when none is
 * in progress; each click then records a corner and advances the stage, writes the data back,
 * syncs the preview and reports the position. Once both corners are set, further clicks only
 * report that the selection is complete.
 */
package com.norrenor.magicalchalk.item;

import com.norrenor.magicalchalk.chalk.ChalkAttachments;
import com.norrenor.magicalchalk.chalk.ChalkSelectionData;
import com.norrenor.magicalchalk.chalk.ChalkSelectionService;
import com.norrenor.magicalchalk.chalk.ChalkSelectionStage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class ChalkItem extends Item {
    public ChalkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client-side call just reports success; the server-side call does all the work.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }

        ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
        // This must run before the switch so that a player who wasn't selecting starts at
        // WAITING_CORNER_1.
        ensureSelecting(data, player);

        BlockPos clickedPos = context.getClickedPos();
        switch (data.getStage()) {
            case WAITING_CORNER_1 -> {
                data.setCornerA(clickedPos);
                data.setStage(ChalkSelectionStage.WAITING_CORNER_2);
                // The mutated data is written back before syncing, so the attachment and the
                // preview agree.
                player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
                ChalkSelectionService.syncPreview(player, data);
                player.sendSystemMessage(Component.translatable("magicalchalk.chalk.corner1", format(clickedPos)));
            }
            case WAITING_CORNER_2 -> {
                data.setCornerB(clickedPos);
                data.setStage(ChalkSelectionStage.COMPLETE);
                player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
                ChalkSelectionService.syncPreview(player, data);
                player.sendSystemMessage(Component.translatable("magicalchalk.chalk.corner2", format(clickedPos)));
                player.sendSystemMessage(Component.translatable("magicalchalk.chalk.selection_done"));
            }
            // The corners stay unchanged here; the click only resends the completion message.
            case COMPLETE -> {
                player.sendSystemMessage(Component.translatable("magicalchalk.chalk.selection_complete"));
            }
            // Any other stage counts as a first click: corner A is recorded and the stage jumps
            // straight to waiting for corner 2.
            default -> {
                data.setSelecting(true);
                data.setCornerA(clickedPos);
                data.setStage(ChalkSelectionStage.WAITING_CORNER_2);
                player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
                ChalkSelectionService.syncPreview(player, data);
                player.sendSystemMessage(Component.translatable("magicalchalk.chalk.corner1", format(clickedPos)));
            }
        }
        return InteractionResult.SUCCESS;
    }

    private static void ensureSelecting(ChalkSelectionData data, ServerPlayer player) {
        if (!data.isSelecting()) {
            data.setSelecting(true);
            data.setStage(ChalkSelectionStage.WAITING_CORNER_1);
            player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
        }
    }

    private static String format(BlockPos pos) {
        // Gives space-separated coordinates, e.g. "10 64 -5".
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
