/*
 * Places a saved structure at an origin with one of four Y-axis rotations. placeStructure hands
 * anything larger than 512 in volume or block count to ChalkPlacementQueue. Smaller structures are
 * cleared and built in the same call, inside one undo step that BuilderEditHistory begins there
 * and placeImmediate commits. rotate, destroyObstacleAt, placeBlockReplacing and restoreState are
 * shared with the queue, so both paths use the same positions, clearing and states. restoreState
 * rebuilds a BlockState from a registry id and a "[key=value,…]" property string.
 */
package com.norrenor.magicalchalk.chalk;

import com.norrenor.magicalchalk.builder.BuilderEditHistory;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public final class ChalkPlacementService {
    /** Seuil volume/blocs au-dessus duquel on utilise la queue progressive. */
    public static final int ASYNC_THRESHOLD = 512;

    private ChalkPlacementService() {
    }

    /**
     * Rotates about the origin around the Y axis and keeps Y unchanged. For example, CLOCKWISE_90
     * maps (2, 0, 1) to (-1, 0, 2), and CLOCKWISE_180 maps it to (-2, 0, -1).
     */
    public static BlockPos rotate(BlockPos pos, Rotation rotation) {
        return switch (rotation) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
            case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
        };
    }

    /** Rotation déduite de la direction opposée à celle où regarde le joueur. */
    public static Rotation getPlacementRotation(Player player) {
        // A player facing north gives SOUTH here and so CLOCKWISE_180. A player facing south gives
        // NORTH and Rotation.NONE. Any non-horizontal direction falls back to NONE.
        Direction facingTowardPlayer = player.getDirection().getOpposite();
        return switch (facingTowardPlayer) {
            case NORTH -> Rotation.NONE;
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    public static void placeStructure(ServerPlayer player, BlockPos origin, ChalkStructure structure, Rotation rotation) {
        if (structure == null || structure.getBlocks() == null || structure.getBlocks().isEmpty()) {
            return;
        }
        // Either test alone sends the structure to the queue. A 10×10×10 box has volume 1000, so
        // it is queued even if it holds only 50 blocks.
        if (structureVolume(structure) > ASYNC_THRESHOLD || structure.getBlocks().size() > ASYNC_THRESHOLD) {
            ChalkPlacementQueue.enqueue(player, origin, structure, rotation);
            return;
        }
        Level level = player.serverLevel();
        // Clearing comes first, so the whole bounding box is emptied, including positions the
        // structure leaves empty. It is recorded in the same history step as the placement, so
        // undo restores what was cleared.
        BuilderEditHistory.begin(player);
        clearStructureVolume(level, origin, structure, rotation, player);
        // placeImmediate ends by committing the history step begun above, and clearStructureVolume
        // does not commit. The clearing must therefore run first for its records to land in that
        // step.
        placeImmediate(player, origin, structure, rotation);
    }

    /**
     * Each axis is clamped to at least 1 before multiplying, so a 0×5×3 structure counts as 15.
     */
    public static int structureVolume(ChalkStructure structure) {
        return Math.max(1, structure.getSizeX())
                * Math.max(1, structure.getSizeY())
                * Math.max(1, structure.getSizeZ());
    }

    /** Supprime tout ce qui occupe le volume ciblé (fluides, blocs), enregistré dans l'historique du joueur. */
    public static void clearStructureVolume(Level level, BlockPos origin, ChalkStructure structure, Rotation rotation,
                                            ServerPlayer player) {
        // Walks the same clamped box and rotation as the queue's clear phase. Positions outside
        // the build height or in unloaded chunks are skipped and not recorded.
        int sx = Math.max(1, structure.getSizeX());
        int sy = Math.max(1, structure.getSizeY());
        int sz = Math.max(1, structure.getSizeZ());
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    BlockPos rotatedRelative = rotate(new BlockPos(x, y, z), rotation);
                    BlockPos finalPos = origin.offset(rotatedRelative);
                    if (finalPos.getY() < level.getMinBuildHeight() || finalPos.getY() >= level.getMaxBuildHeight()) {
                        continue;
                    }
                    if (!level.isLoaded(finalPos)) {
                        continue;
                    }
                    // The after-state is read back from the level, not assumed to be air. A record
                    // is made even when the cell was already air and nothing changed.
                    BlockState before = level.getBlockState(finalPos);
                    destroyObstacleAt(level, finalPos);
                    BuilderEditHistory.record(player, finalPos, before, level.getBlockState(finalPos));
                }
            }
        }
    }

    /**
     * Air is left untouched. removeBlock can leave a fluid behind, for example the water from a
     * waterlogged block, so any non-air result is then forced to air.
     */
    static void destroyObstacleAt(Level level, BlockPos pos) {
        BlockState current = level.getBlockState(pos);
        if (current.isAir()) {
            return;
        }
        level.removeBlock(pos, false);
        if (!level.getBlockState(pos).isAir()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Clearing first means the new state is set on an empty cell rather than directly over the old
     * block.
     */
    static void placeBlockReplacing(Level level, BlockPos finalPos, BlockState state) {
        destroyObstacleAt(level, finalPos);
        level.setBlock(finalPos, state, Block.UPDATE_ALL);
    }

    /**
     * Every change is recorded in the step placeStructure began, and committed here.
     */
    static void placeImmediate(ServerPlayer player, BlockPos origin, ChalkStructure structure, Rotation rotation) {
        ServerLevel level = player.serverLevel();
        for (ChalkStructureBlock entry : structure.getBlocks()) {
            BlockPos rotatedRelative = rotate(entry.relativePos(), rotation);
            BlockPos finalPos = origin.offset(rotatedRelative);
            BlockState state = restoreState(entry);
            // Null or air states are skipped, so those cells keep whatever the box clearing left.
            if (state == null || state.isAir()) {
                continue;
            }
            try {
                // A rotation failure is swallowed and the unrotated state is placed.
                state = state.rotate(level, finalPos, rotation);
            } catch (Exception ignored) {
            }
            if (finalPos.getY() < level.getMinBuildHeight() || finalPos.getY() >= level.getMaxBuildHeight()) {
                continue;
            }
            // Read before clearing; what the box clearing removed is already in the step.
            BlockState before = level.getBlockState(finalPos);
            placeBlockReplacing(level, finalPos, state);
            // The after-state recorded is the state that was requested, not one read back from the
            // level.
            BuilderEditHistory.record(player, finalPos, before, state);
        }
        BuilderEditHistory.commit(player);
    }

    /**
     * Callers skip both a null result and an air state. Properties the block does not define, or
     * values it cannot parse, are ignored one by one. For example,
     * "minecraft:oak_stairs[facing=east,half=top]" applies facing and half to the stairs' default
     * state.
     */
    public static BlockState restoreState(ChalkStructureBlock entry) {
        Block block = BuiltInRegistries.BLOCK.get(entry.blockId());
        if (block == null) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        String raw = entry.blockStateString();
        // With no property string, the block's default state is returned.
        if (raw == null || raw.isBlank()) {
            return state;
        }
        Map<String, String> props = parseProperties(raw);
        StateDefinition<Block, BlockState> definition = block.getStateDefinition();
        for (Map.Entry<String, String> prop : props.entrySet()) {
            Property<?> property = definition.getProperty(prop.getKey());
            if (property == null) {
                continue;
            }
            state = applyProperty(state, property, prop.getValue());
        }
        return state;
    }

    private static Map<String, String> parseProperties(String raw) {
        Map<String, String> map = new HashMap<>();
        // The first '[' and the last ']' bound the properties. A string with no brackets, such as
        // "minecraft:stone", yields an empty map and so the default state.
        int start = raw.indexOf('[');
        int end = raw.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return map;
        }
        String inside = raw.substring(start + 1, end).trim();
        if (inside.isEmpty()) {
            return map;
        }
        // Pieces without '=' are dropped. The limit of 2 keeps any further '=' in the value. A
        // repeated key keeps its last value.
        for (String entry : inside.split(",")) {
            String[] kv = entry.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0].trim(), kv[1].trim());
            }
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState applyProperty(BlockState state, Property<?> property, String value) {
        // The raw cast binds the wildcard to a concrete type parameter so getValue and setValue
        // can type-check together.
        return applyPropertyTyped(state, (Property) property, value);
    }

    private static <T extends Comparable<T>> BlockState applyPropertyTyped(
            BlockState state,
            Property<T> property,
            String value
    ) {
        // getValue parses the text into the property's value type. An empty result leaves the
        // state unchanged.
        return property.getValue(value)
                .map(v -> state.setValue(property, v))
                .orElse(state);
    }
}
