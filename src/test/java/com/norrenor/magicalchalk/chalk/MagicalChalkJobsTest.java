/*
 * Tests listing, binding and placing saved structures with the magical chalk, in one shared game
 * set up once by start(). /magicalchalk lists or binds by name and "info" only prints. Using the
 * bound chalk places the structure where the ghost preview shows it, turned to the player's
 * facing. A placement above the size threshold runs through a queue over ticks. Results are read
 * from the chat log, the client's hand and render lists, and the block states in the level.
 */
package com.norrenor.magicalchalk.chalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.StandInClient;
import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5-J8: listing, binding and placing saved structures with the magical chalk. */
class MagicalChalkJobsTest {
    @TempDir
    static Path dir;
    static StandInLauncher game;
    /**
     * The list reply captured before anything is saved, since later tests always see the two saved
     * structures.
     */
    static String emptyList;

    /** Saves "tiny" (a north stairs and a stone, 2x1x2) and "big" (600 stone, 10x6x10). */
    @BeforeAll
    static void start() {
        game = StandInLauncher.start(dir, true);
        game.run("/magicalchalk");
        // The empty-list reply is read before the setblocks and saves change the list.
        emptyList = lastChat(1).getFirst();
        game.run("setblock 10 -60 10 minecraft:oak_stairs[facing=north,half=bottom]");
        game.run("setblock 11 -60 10 minecraft:stone");
        // The selection covers 10..11 on x and z at y -60, a 2x1x2 box of which only the stairs
        // and the stone are blocks.
        select("10 -60 10", "11 -60 11", "tiny");
        game.run("fill 20 -60 20 29 -55 29 minecraft:stone");
        // The fill makes a solid 10x6x10 stone box, so all 600 cells are saved.
        select("20 -60 20", "29 -55 29", "big");
    }

    private static void select(String a, String b, String name) {
        game.run("/chalk");
        game.run("use " + a + " up");
        game.run("use " + b + " up");
        game.run("/chalk magic create " + name);
    }

    /**
     * Returns a view of the last n chat lines, in order; it throws if the log holds fewer than n.
     */
    private static List<String> lastChat(int n) {
        List<String> chat = game.player().chatLog;
        return chat.subList(chat.size() - n, chat.size());
    }

    private static String block(int x, int y, int z) {
        return game.level().getBlockState(new BlockPos(x, y, z)).toString();
    }

    @Test
    void listShowsSavedStructuresSorted() { // J5
        assertEquals("No saved structures.", emptyList);
        game.run("/magicalchalk");
        // Entries come sorted by id, so big is listed before tiny, each with its block count.
        assertEquals(List.of("Saved structures:", "- magicalchalk:big (magicalchalk:big) \u2014 600 blocs",
                "- magicalchalk:tiny (magicalchalk:tiny) \u2014 2 blocs"), lastChat(3));
    }

    @Test
    void bindGivesMagicalChalkWithTooltip() { // J6
        game.run("/magicalchalk tiny");
        assertEquals(List.of("=== magicalchalk:tiny ===", "ID: magicalchalk:tiny", "Maquette JSON: 2 blocs | 2 x 1 x 2",
                "Magical chalk ready: right-click to place the structure."), lastChat(4));
        List<String> hand = List.of("hand: magicalchalk:magical_chalk x1", "name: Magical Chalk - magicalchalk:tiny",
                "tooltip: Structure: magicalchalk:tiny", "tooltip: Size: 2 x 1 x 2", "tooltip: Blocks: 2",
                "tooltip: Right-click to place");
        assertEquals(hand, StandInClient.hand());

        game.run("/magicalchalk nope");
        // An unknown name only prints the error and leaves the bound chalk in hand unchanged.
        assertEquals(List.of("Structure 'nope' not found."), lastChat(1));
        assertEquals(hand, StandInClient.hand());
    }

    @Test
    void infoOnlyPrintsInfoLines() { // J7
        // /chalk first puts plain chalk in hand, so the hand check can show that info does not
        // bind or replace it.
        game.run("/chalk");
        game.run("/magicalchalk info big");
        assertEquals(List.of("=== magicalchalk:big ===", "ID: magicalchalk:big", "Maquette JSON: 600 blocs | 10 x 6 x 10"),
                lastChat(3));
        assertEquals("hand: magicalchalk:chalk x1", StandInClient.hand().getFirst());
        game.run("/magicalchalk info nope");
        assertEquals(List.of("Structure 'nope' not found."), lastChat(1));
    }

    @Test
    void useInTheAirPlacesTurnedToFacingWhereTheGhostIs() { // J8
        game.run("/magicalchalk tiny");
        // Facing east, looking up: no block aimed, so the origin is two blocks ahead, (2, -60, 0),
        // and the structure is turned a quarter counterclockwise.
        game.run("tp 0.5 -60 0.5 -90 -90");
        game.run("tick 5");
        List<String> ghost = StandInClient.render();
        // The stairs, saved facing north, face west after the quarter turn.
        assertTrue(ghost.contains("block 2 -60 0 Block{minecraft:oak_stairs}[facing=west,half=bottom]"), ghost.toString());
        // The stone, one block east of the stairs when saved, ends up one block north of the
        // stairs' new spot: relative +1 on x maps to -1 on z.
        assertTrue(ghost.contains("block 2 -60 -1 Block{minecraft:stone}"), ghost.toString());
        // The filled box outlines the turned 2x1x2 footprint from 2,-60,-1 to 4,-59,1.
        assertTrue(ghost.contains("filled box 2 -60 -1 to 4 -59 1 color 0.15 0.25 1.00 0.12"), ghost.toString());

        // Glass inside the footprint but in a cell the structure leaves empty shows that placement
        // clears obstacles.
        game.run("setblock 3 -60 0 minecraft:glass");
        game.run("use");
        assertEquals("Block{minecraft:oak_stairs}[facing=west,half=bottom]", block(2, -60, 0));
        assertEquals("Block{minecraft:stone}", block(2, -60, -1));
        assertEquals("Block{minecraft:air}", block(3, -60, 0));

        // Undo (Z in builder mode) restores what the placement cleared.
        for (String line : List.of("/builder", "key z", "tick", "key b", "tick")) {
            game.run(line);
        }
        assertEquals("Block{minecraft:glass}", block(3, -60, 0));
    }

    @Test
    void ghostIsSentAgainToAClientThatLogsBackIn() { // J8
        game.run("/magicalchalk tiny");
        game.run("tp 0.5 -60 0.5 -90 -90");
        game.run("tick 5");
        game.run("relog");
        MagicalChalkClientPreviewCache.clear(); // a fresh client holds no preview
        game.run("tick 5");
        // The stone of the ghost comes back after ticking, because the server sends the preview
        // again.
        assertTrue(StandInClient.render().contains("block 2 -60 -1 Block{minecraft:stone}"));
    }

    @Test
    void largeStructureIsPlacedOverTicks() { // J8, over 512 blocks: ChalkPlacementQueue
        game.run("/magicalchalk big");
        game.run("tp 0.5 -60 0.5 -90 -90");
        game.run("use");
        assertTrue(game.player().chatLog.contains(
                "Placement progressif: magicalchalk:big (600 blocs) \u2014 nettoyage du volume..."));
        // The top corner of the big structure is still air right after use, because the queue has
        // only started clearing the volume.
        assertEquals("Block{minecraft:air}", block(11, -55, -9));
        game.tick(2);
        assertEquals("Block{minecraft:stone}", block(11, -55, -9));
        // The final chat line reports that placement finished and that obstacles were removed.
        assertEquals(List.of("Placement termine: magicalchalk:big (obstacles supprimes)"), lastChat(1));
    }
}
