/*
 * Turns a player's chalk selection into a saved structure and keeps the client preview in step
 * with it. getMin and getMax normalize the two corners into an inclusive box, which both the
 * preview packet and createStructure use. createStructure reads the selection attachment and falls
 * back to importing the builder selection when it is not complete. It then scans the box and
 * stores the result in the overworld's saved data and the structure index. Last, it clears the
 * preview, resets and writes back the selection, and clears the builder selection.
 */
package com.norrenor.magicalchalk.chalk;

import com.norrenor.magicalchalk.api.StructureIds;
import com.norrenor.magicalchalk.api.StructureRegistry;
import com.norrenor.magicalchalk.builder.BuilderPlayerState;
import com.norrenor.magicalchalk.builder.BuilderSelectionBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChalkSelectionService {
    private ChalkSelectionService() {
    }

    /**
     * Stage COMPLETE alone is not enough; both corners must also be set.
     */
    public static boolean isComplete(ChalkSelectionData data) {
        return data != null && data.getStage() == ChalkSelectionStage.COMPLETE && data.getCornerA() != null && data.getCornerB() != null;
    }

    /**
     * Takes the per-axis minimum of the two corners. For example, A=(5,70,-2) and B=(1,64,3) give
     * (1,64,-2), while getMax gives (5,70,3); both return null when either corner is missing.
     */
    public static BlockPos getMin(ChalkSelectionData data) {
        if (data == null || data.getCornerA() == null || data.getCornerB() == null) {
            return null;
        }
        BlockPos a = data.getCornerA();
        BlockPos b = data.getCornerB();
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    public static BlockPos getMax(ChalkSelectionData data) {
        if (data == null || data.getCornerA() == null || data.getCornerB() == null) {
            return null;
        }
        BlockPos a = data.getCornerA();
        BlockPos b = data.getCornerB();
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static void syncPreview(ServerPlayer player, ChalkSelectionData data) {
        if (data == null) {
            clearPreview(player);
            return;
        }

        List<BlockPos> markers = new ArrayList<>(2);
        if (data.getCornerA() != null) {
            markers.add(data.getCornerA());
        }
        if (data.getCornerB() != null) {
            markers.add(data.getCornerB());
        }

        // With only the first corner set, the preview is a one-block box at that corner.
        if (data.getCornerA() != null && data.getCornerB() == null) {
            BlockPos corner = data.getCornerA();
            send(player, corner, corner, markers);
            return;
        }

        BlockPos min = getMin(data);
        BlockPos max = getMax(data);
        // Without cornerA no packet is sent, so whatever preview the client had stays.
        if (min == null || max == null) {
            return;
        }

        send(player, min, max, markers);
    }

    private static void send(ServerPlayer player, BlockPos min, BlockPos max, List<BlockPos> markers) {
        PacketDistributor.sendToPlayer(player, new ShowChalkPreviewPayload(min, max, markers));
    }

    public static void clearPreview(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ClearChalkPreviewPayload());
    }

    public static int createStructure(ServerPlayer player, String name) {
        ChalkSelectionData data = player.getData(ChalkAttachments.CHALK_SELECTION.get());
        if (!isComplete(data)) {
            // The bridge gets the same data object. On success the code goes on without checking
            // isComplete again and relies on the null-bounds check below.
            if (!BuilderSelectionBridge.tryImportBuilderSelection(player, data)) {
                player.sendSystemMessage(Component.literal(
                        "Selection incomplete: utilise l'outil Selection du Studio (2 clics) ou la Craie."));
                return 0;
            }
        }

        BlockPos min = getMin(data);
        BlockPos max = getMax(data);
        if (min == null || max == null) {
            player.sendSystemMessage(Component.literal("Could not compute selection bounds."));
            return 0;
        }

        ChalkStructure structure = new ChalkStructure();
        String structureId = StructureIds.parse(name).toString();
        structure.setName(structureId);
        // Sizes are inclusive: min x 1 and max x 5 give sizeX 5.
        structure.setSizeX(max.getX() - min.getX() + 1);
        structure.setSizeY(max.getY() - min.getY() + 1);
        structure.setSizeZ(max.getZ() - min.getZ() + 1);

        List<ChalkStructureBlock> blocks = new ArrayList<>();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = player.serverLevel().getBlockState(pos);
                    // Air is skipped, so the list holds only non-air positions, each stored as an
                    // offset from min with its registry id and the state's toString text.
                    if (state.isAir()) {
                        continue;
                    }
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    blocks.add(new ChalkStructureBlock(pos.subtract(min), id, state.toString()));
                }
            }
        }
        structure.setBlocks(blocks);

        // The structure is always stored in the overworld's data storage, whatever dimension the
        // player is in.
        ChalkStructureSavedData saved = ChalkStructureSavedData.get(
                player.serverLevel().getServer().overworld().getDataStorage());
        saved.put(structure);
        StructureRegistry.indexLoaded(structure);

        clearPreview(player);
        data.resetSelection();
        // setData after the in-place reset writes the cleared selection back to the attachment;
        // selectedStructure is not cleared.
        player.setData(ChalkAttachments.CHALK_SELECTION.get(), data);
        BuilderPlayerState.clearSelection(player);

        player.sendSystemMessage(Component.literal("Structure '" + structureId + "' saved (" + blocks.size() + " blocks)."));
        // Returns 1 on success and 0 on each failure path above.
        return 1;
    }

}
