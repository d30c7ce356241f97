/*
 * Keeps per-player undo and redo history of block edits. A caller runs begin, then record for each
 * changed block, then commit, which pushes the step onto the undo stack (at most 32 steps) and
 * empties the redo stack. undo writes the before states in reverse order and moves the step to
 * redo; redo writes the after states in forward order and moves it back. All three maps are keyed
 * by the ServerPlayer object.
 */
package com.norrenor.magicalchalk.builder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BuilderEditHistory {
    /**
     * When a commit pushes the stack past this size, the oldest step is dropped, so the 33rd
     * commit removes the first.
     */
    private static final int MAX_STEPS = 32;

    private record BlockChange(BlockPos pos, BlockState before, BlockState after) {
    }

    private record EditStep(List<BlockChange> changes) {
    }

    private static final Map<ServerPlayer, Deque<EditStep>> UNDO = new HashMap<>();
    private static final Map<ServerPlayer, Deque<EditStep>> REDO = new HashMap<>();
    /**
     * Holds the step being built between begin and commit.
     */
    private static final Map<ServerPlayer, EditStep> CURRENT = new HashMap<>();

    private BuilderEditHistory() {
    }

    public static void begin(ServerPlayer player) {
        CURRENT.put(player, new EditStep(new ArrayList<>()));
    }

    public static void record(ServerPlayer player, BlockPos pos, BlockState before, BlockState after) {
        // Changes where the state stays the same are not recorded.
        if (before.equals(after)) {
            return;
        }
        // A record call without a begin creates the step on demand.
        EditStep step = CURRENT.computeIfAbsent(player, p -> new EditStep(new ArrayList<>()));
        step.changes().add(new BlockChange(pos.immutable(), before, after));
    }

    public static void commit(ServerPlayer player) {
        EditStep step = CURRENT.remove(player);
        // An empty or missing step is dropped without touching either stack, so an edit that
        // changed nothing keeps the redo history.
        if (step == null || step.changes().isEmpty()) {
            return;
        }
        Deque<EditStep> undo = UNDO.computeIfAbsent(player, p -> new ArrayDeque<>());
        undo.addLast(step);
        while (undo.size() > MAX_STEPS) {
            undo.removeFirst();
        }
        // Any new committed edit makes the old redo steps unreachable.
        REDO.computeIfAbsent(player, p -> new ArrayDeque<>()).clear();
    }

    /**
     * Drops the step in progress without adding it to history.
     */
    public static void discard(ServerPlayer player) {
        CURRENT.remove(player);
    }

    public static boolean undo(ServerPlayer player) {
        Deque<EditStep> undo = UNDO.get(player);
        if (undo == null || undo.isEmpty()) {
            return false;
        }
        EditStep step = undo.removeLast();
        ServerLevel level = player.serverLevel();
        List<BlockChange> changes = new ArrayList<>(step.changes());
        // Reverse order makes the earliest before state win when one position was changed twice.
        // For stone to dirt, then dirt to glass, this writes dirt and then stone.
        for (int i = changes.size() - 1; i >= 0; i--) {
            BlockChange change = changes.get(i);
            // Unloaded positions are skipped, but the whole step still moves to the redo stack.
            if (level.isLoaded(change.pos())) {
                level.setBlock(change.pos(), change.before(), Block.UPDATE_ALL);
            }
        }
        REDO.computeIfAbsent(player, p -> new ArrayDeque<>()).addLast(step);
        return true;
    }

    public static boolean redo(ServerPlayer player) {
        Deque<EditStep> redo = REDO.get(player);
        if (redo == null || redo.isEmpty()) {
            return false;
        }
        EditStep step = redo.removeLast();
        ServerLevel level = player.serverLevel();
        // Forward order makes the last after state win for a position that was changed more than
        // once.
        for (BlockChange change : step.changes()) {
            if (level.isLoaded(change.pos())) {
                level.setBlock(change.pos(), change.after(), Block.UPDATE_ALL);
            }
        }
        UNDO.computeIfAbsent(player, p -> new ArrayDeque<>()).addLast(step);
        return true;
    }

    /**
     * Removes the player's undo, redo and in-progress history.
     */
    public static void clear(ServerPlayer player) {
        UNDO.remove(player);
        REDO.remove(player);
        CURRENT.remove(player);
    }
}
