/*
 * Turns a player's clipboard into a preview payload and sends it to that player. An empty
 * clipboard sends the clear payload instead. Otherwise the box size is taken from the largest
 * offset on each axis plus one, each entry is adapted to the sampler's view interface, and
 * StructurePreviewSampler.sampleClipboard chooses which preview blocks are sent.
 */
package com.norrenor.magicalchalk.builder;

import com.norrenor.magicalchalk.chalk.ClientPreviewBlock;
import com.norrenor.magicalchalk.chalk.StructurePreviewSampler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BuilderClipboardSync {
    private BuilderClipboardSync() {
    }

    public static void syncTo(ServerPlayer player) {
        List<BuilderClipboard.ClipboardBlock> clip = BuilderClipboard.getBlocks(player);
        if (clip.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new ClearBuilderClipboardPreviewPayload());
            return;
        }

        // Starting from zero relies on offsets being non-negative, which keeps every size at least
        // 1. Offsets up to (2,0,4) give a 3 by 1 by 5 box.
        int maxX = 0;
        int maxY = 0;
        int maxZ = 0;
        for (BuilderClipboard.ClipboardBlock entry : clip) {
            maxX = Math.max(maxX, entry.relative().getX());
            maxY = Math.max(maxY, entry.relative().getY());
            maxZ = Math.max(maxZ, entry.relative().getZ());
        }

        List<StructurePreviewSampler.BuilderClipboardBlockView> views = new ArrayList<>(clip.size());
        for (BuilderClipboard.ClipboardBlock entry : clip) {
            // Each view reads straight from its clipboard entry, so the sampler sees the same
            // offset, id and state text.
            views.add(new StructurePreviewSampler.BuilderClipboardBlockView() {
                @Override
                public BlockPos relative() {
                    return entry.relative();
                }

                @Override
                public ResourceLocation blockId() {
                    return entry.blockId();
                }

                @Override
                public String blockStateString() {
                    return entry.blockStateString();
                }
            });
        }

        List<ClientPreviewBlock> preview = StructurePreviewSampler.sampleClipboard(views);
        PacketDistributor.sendToPlayer(player, new BuilderClipboardPreviewPayload(
                maxX + 1, maxY + 1, maxZ + 1, preview));
    }

    /**
     * Sends the clear payload whatever the clipboard holds.
     */
    public static void clear(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ClearBuilderClipboardPreviewPayload());
    }
}
