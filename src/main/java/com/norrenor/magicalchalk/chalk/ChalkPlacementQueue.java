/*
 * Spreads a large structure placement over server ticks. enqueue stores one entry per player. On
 * each post-tick, every entry spends up to 2500 steps, first clearing the rotated bounding box
 * position by position, then placing the structure's blocks in list order. An entry's clearIndex
 * and placeIndex carry progress between ticks. The entry is dropped when placing finishes, with a
 * message to the player, or when its player is no longer online. The static QUEUE is shared by
 * enqueue and tick.
 */
package com.norrenor.magicalchalk.chalk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Queue progressive : vide le volume par tranches en X, puis pose les blocs.
 */
@EventBusSubscriber(modid = "magicalchalk")
public final class ChalkPlacementQueue {
    /**
     * The budget is per entry, not global: with three players queued, up to 7500 positions can be
     * handled in one tick. Skipped positions also cost one step.
     */
    private static final int BLOCKS_PER_TICK = 2500;
    private static final List<QueueEntry> QUEUE = new ArrayList<>();

    private enum Phase {
        CLEAR,
        PLACE
    }

    private static final class QueueEntry {
        private final UUID playerId;
        private final ServerLevel level;
        private final BlockPos origin;
        private final ChalkStructure structure;
        private final Rotation rotation;
        /**
         * The product of the clamped sizes, as computed by ChalkPlacementService.structureVolume.
         * It is the number of clear indices to walk.
         */
        private final int clearVolume;
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;

        /**
         * Each entry starts in CLEAR with both indices at 0, and moves to PLACE only once every
         * clear index has been visited.
         */
        private Phase phase = Phase.CLEAR;
        private int clearIndex;
        private int placeIndex;

        private QueueEntry(UUID playerId, ServerLevel level, BlockPos origin, ChalkStructure structure, Rotation rotation,
                           int clearVolume) {
            this.playerId = playerId;
            this.level = level;
            this.origin = origin;
            this.structure = structure;
            this.rotation = rotation;
            this.clearVolume = clearVolume;
            // Clamping each axis to at least 1 keeps perLayer and sizeZ non-zero for the division
            // in relativeFromClearIndex, and keeps the clear walk matched to clearVolume.
            this.sizeX = Math.max(1, structure.getSizeX());
            this.sizeY = Math.max(1, structure.getSizeY());
            this.sizeZ = Math.max(1, structure.getSizeZ());
        }

        /**
         * Decodes the flat index with z fastest and x slowest. For a 4×3×5 box, perLayer is 15,
         * and index 37 gives x = 2, remainder 7, y = 1, z = 2, since 2·15 + 1·5 + 2 = 37.
         */
        private BlockPos relativeFromClearIndex() {
            int perLayer = sizeY * sizeZ;
            int x = clearIndex / perLayer;
            int rem = clearIndex % perLayer;
            int y = rem / sizeZ;
            int z = rem % sizeZ;
            return new BlockPos(x, y, z);
        }
    }

    private ChalkPlacementQueue() {
    }

    public static void enqueue(ServerPlayer player, BlockPos origin, ChalkStructure structure, Rotation rotation) {
        if (structure == null || structure.getBlocks() == null || structure.getBlocks().isEmpty()) {
            return;
        }
        // A new request replaces any pending entry for the same player. Blocks already cleared or
        // placed by the old entry stay as they are.
        QUEUE.removeIf(q -> q.playerId.equals(player.getUUID()));
        int volume = ChalkPlacementService.structureVolume(structure);
        // immutable() keeps the stored origin fixed even if the caller passed a mutable position
        // it later changes.
        QUEUE.add(new QueueEntry(player.getUUID(), player.serverLevel(), origin.immutable(), structure, rotation, volume));
        player.sendSystemMessage(Component.literal(
                "Placement progressif: " + StructureInfoFormatter.displayTitle(structure)
                        + " (" + StructureInfoFormatter.formatCount(structure.getBlocks().size()) + " blocs) — nettoyage du volume..."
        ));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        if (QUEUE.isEmpty()) {
            return;
        }
        // An explicit iterator lets finished or orphaned entries be removed with it.remove()
        // during the loop.
        Iterator<QueueEntry> it = QUEUE.iterator();
        while (it.hasNext()) {
            QueueEntry entry = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.playerId);
            // When the player is offline the entry is discarded at once, leaving the volume partly
            // cleared or partly built.
            if (player == null) {
                it.remove();
                continue;
            }
            // The level the placement was started in, even if the player has changed dimension since.
            ServerLevel level = entry.level;
            int budget = BLOCKS_PER_TICK;

            // The clear phase ends this entry's turn with continue, even with budget left. Placing
            // starts on the next tick at the earliest. With a volume of 6000, ticks 1–3 clear
            // 2500, 2500 and 1000 positions, and placing begins on tick 4.
            if (entry.phase == Phase.CLEAR) {
                while (entry.clearIndex < entry.clearVolume && budget > 0) {
                    BlockPos relative = entry.relativeFromClearIndex();
                    BlockPos rotatedRelative = ChalkPlacementService.rotate(relative, entry.rotation);
                    BlockPos finalPos = entry.origin.offset(rotatedRelative);
                    // Positions outside the build height or in unloaded chunks are still counted
                    // and passed over, not retried later.
                    if (finalPos.getY() >= level.getMinBuildHeight() && finalPos.getY() < level.getMaxBuildHeight()) {
                        if (level.isLoaded(finalPos)) {
                            ChalkPlacementService.destroyObstacleAt(level, finalPos);
                        }
                    }
                    entry.clearIndex++;
                    budget--;
                }
                if (entry.clearIndex >= entry.clearVolume) {
                    entry.phase = Phase.PLACE;
                }
                continue;
            }

            // placeIndex is advanced inside get, so a skipped block is never revisited.
            while (entry.placeIndex < entry.structure.getBlocks().size() && budget > 0) {
                ChalkStructureBlock block = entry.structure.getBlocks().get(entry.placeIndex++);
                BlockPos rotatedRelative = ChalkPlacementService.rotate(block.relativePos(), entry.rotation);
                BlockPos finalPos = entry.origin.offset(rotatedRelative);
                if (finalPos.getY() < level.getMinBuildHeight() || finalPos.getY() >= level.getMaxBuildHeight()) {
                    budget--;
                    continue;
                }
                BlockState state = ChalkPlacementService.restoreState(block);
                // Air and unresolvable states are skipped, leaving those cells as the clear phase
                // left them.
                if (state == null || state.isAir()) {
                    budget--;
                    continue;
                }
                try {
                    // If rotating the state throws, the unrotated state is placed instead.
                    state = state.rotate(level, finalPos, entry.rotation);
                } catch (Exception ignored) {
                }
                ChalkPlacementService.placeBlockReplacing(level, finalPos, state);
                budget--;
            }

            // Completion is reported only after the last block index has been consumed. The entry
            // is then removed, so no later tick touches it.
            if (entry.phase == Phase.PLACE && entry.placeIndex >= entry.structure.getBlocks().size()) {
                player.sendSystemMessage(Component.literal(
                        "Placement termine: " + StructureInfoFormatter.displayTitle(entry.structure) + " (obstacles supprimes)"
                ));
                it.remove();
            }
        }
    }
}
